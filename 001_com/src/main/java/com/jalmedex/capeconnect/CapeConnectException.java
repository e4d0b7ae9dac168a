package com.jalmedex.capeconnect;

import com.jalmedex.resource.CCResourceBundle;
import com.jalmedex.resource.ResourceKey;
import com.jalmedex.utils.exception.CCException;
import com.jalmedex.utils.resource.SimpleResourceBundle;

/**
 * Generic checked exception for a serious error condition within
 * the CapeConnect-System. This exception is most of the time not recoverable.
 */
public class CapeConnectException extends CCException {

    /**
     * Resource bundle containing descriptions for all error messages
     */
    public static final CCResourceBundle BUNDLE = new SimpleResourceBundle(
            "CapeConnectResourceBundle", CCException.BUNDLE);

    /**
     * Default constructor
     */
    public CapeConnectException() {
    }

    /**
     * Constructs a CapeConnectException with the
     * specified error message key.
     * @param messageKey Exception message key.
     */
    public CapeConnectException(final ResourceKey messageKey) {
        // The message key is passed to CCException unchanged, with no arguments or cause.
        super(messageKey);
    }

    /**
     * Constructs a CapeConnectException with the
     * specified error message key and arguments.
     * @param messageKey Exception message key.
     * @param messageParameters The error message arguments (this
     * argument allows the creation of an exception with a locale-dependent
     * error message).
     */
    public CapeConnectException(final ResourceKey messageKey,
            final Object[] messageParameters) {
        // The parameters fill the placeholders of the localized message for messageKey.
        super(messageKey, messageParameters);
    }

    /**
     * Constructs a CapeConnectException with the
     * specified message key and root cause.
     * @param messageKey Exception message key.
     * @param throwable The root cause of the exception.
     */
    public CapeConnectException(final ResourceKey messageKey, final Throwable throwable) {
        // Keeps the cause together with the message key.
        super(messageKey, throwable);
    }

    /**
     * Constructs a CapeConnectException with the
     * specified error message and root cause.
     * @see #CapeConnectException(ResourceKey, Object[])
     * @param messageKey Exception message key.
     * @param messageParameters The error message arguments (can be null in no arguments shall be passed).
     * @param throwable The root cause of the exception.
     */
    public CapeConnectException(final ResourceKey messageKey,
            final Object[] messageParameters, final Throwable throwable) {
        // messageParameters may be null when the message takes no arguments.
        super(messageKey, messageParameters, throwable);
    }

    /**
     * Constructs a CapeConnectException with the
     * specified error message and root cause.
     * @see #CapeConnectException(ResourceKey, Object[])
     * @param messageKey Exception message key.
     * @param messageParameters The error message arguments (can be null in no arguments shall be passed).
     * @param throwable The root cause of the exception.
     * @param title Title of the error.
     * @param errorNumber Number of the error.
     */
    public CapeConnectException(final ResourceKey messageKey,
            final Object[] messageParameters, final Throwable throwable,
            final String title, final int errorNumber) {
        // Title and error number are passed to the superclass unchanged.
        super(messageKey, messageParameters, throwable, title, errorNumber);
    }


    /**
     * Return the default resource bundle for the exception.Each
     * exception will implement this method
     * @return the default resource bundle for the exception.
     */
    public CCResourceBundle getDefaultResourceBundle() {
        // Returns the single shared BUNDLE, built once at class load with CCException.BUNDLE as
        // its second argument. Subclasses with their own messages override this method.
        return BUNDLE;
    }
}
