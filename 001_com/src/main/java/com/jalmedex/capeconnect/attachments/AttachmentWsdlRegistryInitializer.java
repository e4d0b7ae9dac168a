/*
 * Gives CCWSDLFactoryImpl two registry entries for DIME attachment support, one for WSDL binding
 * input and one for binding output. Both map the DIME message QName to DIMEMessage, with
 * DIMEMessageSerializer passed in both of the last two positions.
 */
package com.jalmedex.capeconnect.attachments;

import com.jalmedex.capeconnect.attachments.dime.DIMEConstants;
import com.jalmedex.capeconnect.wsdl.CCWSDLFactoryImpl;

/**
 * Responsible for initializing the appropriate WSDL-related
 *  registry entries for attachment support.
 */
public class AttachmentWsdlRegistryInitializer
    implements CCWSDLFactoryImpl.RegistryInitializer
{
    private static final Class DIME_SERIALIZER_CLASS = 
        com.jalmedex.capeconnect.attachments.dime.wsdl.DIMEMessageSerializer.class;
            
    private static final Class DIME_MESSAGE_CLASS = 
        com.jalmedex.capeconnect.attachments.dime.wsdl.DIMEMessage.class;
    
    /**
     * Built once when the class loads; the two entries differ only in the binding element class.
     */
    private final static CCWSDLFactoryImpl.RegistryEntry[] REGISTRY_ENTRIES = {
            // DIME - WSDL Type and support classes
            new CCWSDLFactoryImpl.RegistryEntry(
                    javax.wsdl.BindingInput.class,
                    DIMEConstants.QNAME_DIME_MESSAGE,
                    DIME_MESSAGE_CLASS,
                    DIME_SERIALIZER_CLASS,
                    DIME_SERIALIZER_CLASS),

            new CCWSDLFactoryImpl.RegistryEntry
            		(javax.wsdl.BindingOutput.class,
                     DIMEConstants.QNAME_DIME_MESSAGE,
		              DIME_MESSAGE_CLASS,
		              DIME_SERIALIZER_CLASS,
		              DIME_SERIALIZER_CLASS)};
	
    /**
     * @see com.jalmedex.capeconnect.wsdl.CCWSDLFactoryImpl.RegistryInitializer#getRegistryEntries
     */
    public CCWSDLFactoryImpl.RegistryEntry[] getRegistryEntries()
    {
        // Returns the shared static array itself, so any change a caller makes to its slots shows
        // up in every later call.
        return REGISTRY_ENTRIES;
    }
}
