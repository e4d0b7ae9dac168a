package com.jalmedex.serialization.types;

import com.jalmedex.resource.CCResourceBundle;
import com.jalmedex.resource.ResourceKey;
import com.jalmedex.utils.exception.CCException;
import com.jalmedex.utils.resource.SimpleResourceBundle;

/**
 * Represents a serialization exception. 
 */
public class TypesException extends CCException {
    
	/**
	 * The resource bundle instance from the default bundle <code>SerializationException</code>.
	 */
	public static final CCResourceBundle BUNDLE = new SimpleResourceBundle ("SerializationException");
	
	/**
	 * Constructs with no message and title.
	 */
	public TypesException () {
		
	}

	/**
	 * Constructs with given resource key.
	 * @param messageKey indicating the cause of this exception.
	 * @see ResourceKey
	 */
	public TypesException (ResourceKey messageKey) {
		// The key is resolved against the bundle from getDefaultResourceBundle when the message is
		// formatted.
		super(messageKey);
	}
	
	/**
	 * Constructs with given resource key and message parameters.
	 * @param messageKey indicating the cause of this exception.
	 * @param messageParameters the parameters in the format message.
	 * @see ResourceKey
	 */
	public TypesException (ResourceKey messageKey, Object[] messageParameters) {
		// The parameters fill the placeholders of the message named by messageKey, in array order.
		super(messageKey, messageParameters);
	}
	
	/**
	 * Constructs with given resource key and nested exception.
	 * @param messageKey indicating the cause of this exception.
	 * @param throwable the nested exception thrown at the cause of this.
	 * @see ResourceKey
	 */
	public TypesException (ResourceKey messageKey, Throwable throwable) {
		// The nested throwable is passed to CCException with no message parameters.
		super(messageKey, throwable);
	}
	
	/**
	 * Constructs with all of the parameters.
	 * @param messageKey indicating the cause of this exception.
	 * @param messageParameters the parameters in the format message.
	 * @param nestedThrowable the nested exception thrown at the cause of this.
	 * @see ResourceKey
	 */
	public TypesException (ResourceKey messageKey, Object[] messageParameters, Throwable nestedThrowable) {
		super(messageKey, messageParameters, nestedThrowable);
	}
	
	/**
	 * Constructs with all of the parameters.
	 * @param messageKey indicating the cause of this exception.
	 * @param messageParameters the parameters in the format message.
	 * @param nestedThrowable the nested exception thrown at the cause of this.
	 * @param title descriptive title for exception
	 * @param number error number
	 * @see ResourceKey
	 */
	public TypesException (ResourceKey messageKey, Object[] messageParameters, Throwable nestedThrowable, String title, int number) {
		// Title and number are passed to CCException as they are. The other constructors do not
		// supply them.
		super(messageKey, messageParameters, nestedThrowable, title, number);
	}
	
	/**
	 * Gets the resource bundle to use if the formatted message isn't
	 * set.  This may be from a set of possible messages.
	 *
	 * @return	  the <code>TypesException.BUNDLE</code> bundle.
	 */
	protected CCResourceBundle getDefaultResourceBundle () {
		// Every key in this exception resolves against the SerializationException bundle.
		// JavaTypeFactory formats its extractor and provider error messages from the same bundle.
		// Subclasses can override this method to use their own bundle.
		return BUNDLE;
	}
}
