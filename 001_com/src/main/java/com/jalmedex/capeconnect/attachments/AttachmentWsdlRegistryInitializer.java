/*
 * Supplies CCWSDLFactoryImpl with two registry entries that tie the DIME message QName to the WSDL
 * BindingInput and BindingOutput elements. Both entries name DIMEMessage as the extension class
 * and DIMEMessageSerializer for both serializer slots. The Class constants and the entry array are
 * built once during class initialization, and getRegistryEntries returns that same array on every
 * call.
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
    /**
     * Static initializers run in textual order; the Class fields declared below have no
     * initializers, so they are still null here and loadClass always runs and caches its result in
     * the field. A missing class makes initialization fail with NoClassDefFoundError.
     */
    private static final Class DIME_SERIALIZER_CLASS = 
        AttachmentWsdlRegistryInitializer.dimeMessageSerializerClass == null
            ? (AttachmentWsdlRegistryInitializer.dimeMessageSerializerClass = loadClass("com.jalmedex.capeconnect.attachments.dime.wsdl.DIMEMessageSerializer"))
            : AttachmentWsdlRegistryInitializer.dimeMessageSerializerClass;
            
    private static final Class DIME_MESSAGE_CLASS = 
        AttachmentWsdlRegistryInitializer.dimeMessageClass == null
        	? (AttachmentWsdlRegistryInitializer.dimeMessageClass = loadClass("com.jalmedex.capeconnect.attachments.dime.wsdl.DIMEMessage"))
        	: AttachmentWsdlRegistryInitializer.dimeMessageClass;
    
    /**
     * The two entries differ only in the binding element class, input or output; the serializer
     * class is passed for both of the last two arguments.
     */
    private final static CCWSDLFactoryImpl.RegistryEntry[] REGISTRY_ENTRIES = {
            // DIME - WSDL Type and support classes
            new CCWSDLFactoryImpl.RegistryEntry(
                    AttachmentWsdlRegistryInitializer.bindingInputClass == null
                    		? (AttachmentWsdlRegistryInitializer.bindingInputClass = loadClass("javax.wsdl.BindingInput"))
                    		: AttachmentWsdlRegistryInitializer.bindingInputClass,
                    DIMEConstants.QNAME_DIME_MESSAGE,
                    DIME_MESSAGE_CLASS,
                    DIME_SERIALIZER_CLASS,
                    DIME_SERIALIZER_CLASS),

            new CCWSDLFactoryImpl.RegistryEntry
            		(AttachmentWsdlRegistryInitializer.bindingOutputClass == null
		                	? (AttachmentWsdlRegistryInitializer.bindingOutputClass = loadClass("javax.wsdl.BindingOutput"))
		                	: AttachmentWsdlRegistryInitializer.bindingOutputClass,
                     DIMEConstants.QNAME_DIME_MESSAGE,
		              DIME_MESSAGE_CLASS,
		              DIME_SERIALIZER_CLASS,
		              DIME_SERIALIZER_CLASS)};
	
	// ============= Static Variables ==================================
    static Class dimeMessageSerializerClass;
    
    /**
     * Assigned while DIME_MESSAGE_CLASS is initialized; because it has no initializer of its own,
     * that value is not overwritten afterwards.
     */
    static Class dimeMessageClass;
    
    static Class bindingInputClass;
    
    static Class bindingOutputClass;
    
    /**
     * @see com.jalmedex.capeconnect.wsdl.CCWSDLFactoryImpl.RegistryInitializer#getRegistryEntries
     */
    public CCWSDLFactoryImpl.RegistryEntry[] getRegistryEntries()
    {
        // Returns the shared array rather than a copy, so writing into its slots changes what
        // every later caller receives.
        return REGISTRY_ENTRIES;
    }


    /**
     * Class.forName() wrapper.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            // Turning the checked exception into an Error lets the static field initializers above
            // call loadClass directly.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
