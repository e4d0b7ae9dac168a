package com.jalmedex.capeconnect.wsdl;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.ClassUtils;
import com.ibm.wsdl.factory.WSDLFactoryImpl;

import javax.wsdl.BindingInput;
import javax.wsdl.BindingOutput;
import javax.wsdl.Definition;
import javax.wsdl.extensions.ExtensionDeserializer;
import javax.wsdl.extensions.ExtensionRegistry;
import javax.wsdl.extensions.ExtensionSerializer;
import javax.wsdl.xml.WSDLReader;
import javax.wsdl.xml.WSDLWriter;
import javax.xml.namespace.QName;

/**
 * Factory whose readers, writers and definitions are the CC versions, with DIME message extensions
 * registered when their classes can be loaded.
 */
public class CCWSDLFactoryImpl extends WSDLFactoryImpl
{
    private static final Logger logger = LogControl.getLogger(CCWSDLFactoryImpl.class);

    public static final String NSURI_DIME               = "http://schemas.xmlsoap.org/ws/2002/04/dime/wsdl/";
    public static final QName QNAME_DIME_MESSAGE        = new QName(NSURI_DIME, "message");

    private static Class DIME_SERIALIZER_CLASS;
    private static Class DIME_MESSAGE_CLASS;

    /**
     * Throwable is caught so a missing class or linkage error only logs a warning. If the first
     * load fails, both classes stay null and DIME registration is skipped.
     */
    static
    {
        /*
         *  Dynamically load the DIME serializer classes if they are
         *  available; otherwise only a warning is logged.
         */
        try
        {
            DIME_SERIALIZER_CLASS = ClassUtils.loadClass(
                "com.jalmedex.capeconnect.application.metadata.wsdl.dime.DimeMessageSerializer");
            DIME_MESSAGE_CLASS    = ClassUtils.loadClass(
                "com.jalmedex.capeconnect.application.metadata.wsdl.dime.DimeMessage");
        }
        catch (Throwable t)
        {
            logger.warning("failed to load DIME serializer class: " + t.getMessage());
        }
    }

    public CCWSDLFactoryImpl()
    {
    }

    public WSDLReader newWSDLReader()
    {
        return new CCWSDLReaderImpl();
    }

    public WSDLWriter newWSDLWriter()
    {
        return new CCWSDLWriterImpl();
    }

    public Definition newDefinition()
    {
        // Definitions made here are CCDefinitionImpl, which the reader and writer cast to when
        // handling processing instructions.
        Definition def = (Definition)new CCDefinitionImpl();
        def.setExtensionRegistry(newPopulatedExtensionRegistry());
        //
        //  Remove the default (blank) prefix.
        //
        def.getNamespaces().remove("");
        return def;
    }
    public ExtensionRegistry newPopulatedExtensionRegistry()
    {
        ExtensionRegistry result = super.newPopulatedExtensionRegistry();

        if (DIME_SERIALIZER_CLASS != null)
        {
            try
            {
                // One instance serves as serializer and deserializer for both binding input and
                // output, so the loaded class must implement both interfaces.
                ExtensionSerializer s       = (ExtensionSerializer)DIME_SERIALIZER_CLASS.newInstance();
                result.registerSerializer(BindingInput.class,       QNAME_DIME_MESSAGE, s);
                result.registerDeserializer(BindingInput.class,     QNAME_DIME_MESSAGE, (ExtensionDeserializer) s);

                result.registerSerializer(BindingOutput.class,      QNAME_DIME_MESSAGE, s);
                result.registerDeserializer(BindingOutput.class,    QNAME_DIME_MESSAGE, (ExtensionDeserializer) s);

                result.mapExtensionTypes(BindingInput.class,  QNAME_DIME_MESSAGE, DIME_MESSAGE_CLASS);
                result.mapExtensionTypes(BindingOutput.class, QNAME_DIME_MESSAGE, DIME_MESSAGE_CLASS);
            }
            catch (Throwable t)
            {
            }
        }

        return result;
    }
}
