package com.jalmedex.capeconnect.attachments.dime.wsdl;

import com.jalmedex.capeconnect.application.metadata.InputOutputInfo;
import com.jalmedex.capeconnect.application.metadata.MetaDataException;
import com.jalmedex.capeconnect.application.metadata.wsdl.DefaultExtensionHandler;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import javax.wsdl.Definition;
import javax.wsdl.extensions.ExtensibilityElement;

/**
 * Extension handler for <code>dime:message</code> extensibility elements
 * on binding operation input and output messages.
 **/
public class DIMEExtensionHandler extends DefaultExtensionHandler  {

	/**
	* Logger for logging warning messages
	*/	
	private static final Logger logger = LogControl.getLogger(DIMEExtensionHandler.class);

	/**
	* I18NHelper object for getting locale sensitive message keys 
	* from the resource bundle.
	*/ 
	private static final I18NHelper resources = I18NHelper.getInstance(DIMEExtensionHandler.class);

	/**
	 * Must equal DIMEMessageSerializer.NSURI_DIME, the namespace the dime:message element is read
	 * and written under.
	 */
	public static final String URI_WSDL11_DIME = "http://schemas.xmlsoap.org/ws/2002/04/dime/wsdl/";

	//
	// IO property and types
	//

	/**
	* internal property value for hinting whether or not a message is a DIME message
	*/
	public static final String DIME_TYPE = "dime";
	
	/**
	* Property name for the DIME layout declared on the binding operations
	* input and output messages, stored within the InputOutputInfo object.
	* @see com.jalmedex.capeconnect.application.metadata.InputOutputInfo#getProperty
	* @see com.jalmedex.capeconnect.application.metadata.InputOutputInfo#setProperty
	*/
	public static final String PROP_LAYOUT = "_dime_layout_";
	
	/**
	* Handle the extended features of the binding operation input and output messages.
	* @param aDef WSDL binding Definition object. 
	* @param anExtensibilityElement WSDL message extension
	* @param aInputOutputInfo object for holding input or output message metadata required for
	* 	messaging at runtime.
	* 
	* @return <b>true</b> if this handler processed the extension, <b>false</b> otherwise.
	*/
	public boolean handleBindingOpInOutExtension(Definition aDef, ExtensibilityElement anExtensibilityElement, InputOutputInfo aInputOutputInfo) throws MetaDataException {
		// target namespace supported is URI_WSDL11_DIME
		// e.g. <dime:message layout="http://schemas.xmlsoap.org/ws/2002/04/dime/open-layout" xmlns:dime="http://schemas.xmlsoap.org/ws/2002/04/dime/wsdl/" required="true"/>
			
		if (anExtensibilityElement instanceof DIMEMessage) {
			//A DIME extensibility element has been found.
			DIMEMessage dimeMessage = (DIMEMessage)anExtensibilityElement;
	
			// Marks the message as DIME and stores its layout under PROP_LAYOUT for runtime use.
			// The layout is never null when the element came from
			// DIMEMessageSerializer.unmarshall, which rejects a missing layout attribute.
			aInputOutputInfo.setMessageType(DIME_TYPE);
			aInputOutputInfo.setProperty(PROP_LAYOUT, dimeMessage.getLayout());
			return true;
		} else {
			// Any other extension type is only logged and declined by returning false. A null
			// element also reaches this branch, because instanceof is false for null.
			logger.warning(resources.msg("dimeexthandler.warn.unsupported.extelem", anExtensibilityElement.getElementType()));
		}
		
		return false;
	}
}
