/*
 * Supplies WSDL4J with the cape-connect readers, writers and definitions, and with an extension
 * registry enriched by optional extensions. Each new definition is a CCDefinitionImpl carrying its
 * own freshly built registry. The registry starts from the base WSDL4J entries. It then gets the
 * DIME message extension when the static block loaded its classes, followed by the entries of
 * every listed initializer class that can be loaded and instantiated. Optional classes that are
 * absent or fail are logged or skipped rather than aborting, so the registry holds whatever is
 * available.
 */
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

public class CCWSDLFactoryImpl extends WSDLFactoryImpl
{
    private static final Logger logger = LogControl.getLogger(CCWSDLFactoryImpl.class);

    /**
     * The DIME message element is registered under this namespace for both binding input and
     * binding output.
     */
    public static final String NSURI_DIME               = "http://schemas.xmlsoap.org/ws/2002/04/dime/wsdl/";
    public static final QName QNAME_DIME_MESSAGE        = new QName(NSURI_DIME, "message");

    /**
     * The RegistryInitializer classes asked for extension entries; one whose classes cannot be
     * loaded is skipped.
     */
    private static final String[] REGISTRY_INITIALIZERS = {
        "com.jalmedex.capeconnect.attachments.AttachmentWsdlRegistryInitializer",
        "com.jalmedex.capeconnect.soap.v12.metadata.Soap12WsdlRegistryInitializer"
    };

    /**
     * Both stay null when loading failed in the static block; newPopulatedExtensionRegistry checks
     * the serializer class to decide whether to register DIME at all.
     */
    private static Class DIME_SERIALIZER_CLASS;
    private static Class DIME_MESSAGE_CLASS;

    /**
     * Runs once when the class is initialized; catching Throwable keeps a missing class or linkage
     * error from failing the factory's own initialization.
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
                "com.jalmedex.capeconnect.attachments.dime.wsdl.DIMEMessageSerializer");
            DIME_MESSAGE_CLASS    = ClassUtils.loadClass(
                "com.jalmedex.capeconnect.attachments.dime.wsdl.DIMEMessage");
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
        return new CCWSDLReaderImpl(this);
    }

    public WSDLWriter newWSDLWriter()
    {
        return new CCWSDLWriterImpl();
    }

    public Definition newDefinition()
    {
        // CCWSDLReaderImpl casts each definition it reads to CCDefinitionImpl to attach processing
        // instructions, so definitions must come from here.
        Definition def = (Definition)new CCDefinitionImpl();
        def.setExtensionRegistry(newPopulatedExtensionRegistry());
        //
        //  Remove the default (blank) prefix.
        //
        def.getNamespaces().remove("");
        return def;
    }
    /**
     * Called for every new definition, so no two definitions share a registry.
     */
    public ExtensionRegistry newPopulatedExtensionRegistry()
    {
        ExtensionRegistry result = super.newPopulatedExtensionRegistry();

        if (DIME_SERIALIZER_CLASS != null)
        {
            try
            {
                // One instance serves as both serializer and deserializer for binding input and
                // output. Any failure in this block is swallowed without a log entry, and
                // registrations made before it stay in the registry.
                ExtensionSerializer s       = (ExtensionSerializer)DIME_SERIALIZER_CLASS.newInstance();
                result.registerSerializer(BindingInput.class,       QNAME_DIME_MESSAGE, s);
                result.registerDeserializer(BindingInput.class,     QNAME_DIME_MESSAGE, (ExtensionDeserializer) s);

                result.registerSerializer(BindingOutput.class,      QNAME_DIME_MESSAGE, s);
                result.registerDeserializer(BindingOutput.class,    QNAME_DIME_MESSAGE, (ExtensionDeserializer) s);

                // Maps the element to the DIMEMessage class so deserialized elements are instances
                // of it.
                result.mapExtensionTypes(BindingInput.class,  QNAME_DIME_MESSAGE, DIME_MESSAGE_CLASS);
                result.mapExtensionTypes(BindingOutput.class, QNAME_DIME_MESSAGE, DIME_MESSAGE_CLASS);
            }
            catch (Throwable t)
            {
            }
        }

        // Extensions supplied by the registry initializers whose classes are present.
        for (int i = 0; i < REGISTRY_INITIALIZERS.length; i++)
        {
            try
            {
                // Each initializer class is loaded and instantiated anew for every registry. Any
                // Throwable, whether the class is absent, of the wrong type, or an entry fails, is
                // logged at debug level. The loop then moves on to the next initializer, keeping
                // the entries already registered.
                RegistryInitializer init = (RegistryInitializer) ClassUtils.loadClass(REGISTRY_INITIALIZERS[i]).newInstance();
                RegistryEntry[] entries = init.getRegistryEntries();
                for (int j = 0; j < entries.length; j++)
                {
                    entries[j].register(result);
                }
            }
            catch (Throwable t)
            {
                logger.debug("WSDL registry initializer " + REGISTRY_INITIALIZERS[i] + " not used: " + t);
            }
        }

        return result;
    }

    /**
     * Supplies extension registry entries (for example the DIME or SOAP 1.2
     * binding extensions) to this factory.
     */
    public interface RegistryInitializer
    {
        /**
         * Entries are registered in array order; an exception from one entry stops the rest of
         * that array.
         */
        RegistryEntry[] getRegistryEntries();
    }

    /**
     * One WSDL extension: the parent type it appears in, its element name, the
     * class it is read into, and its serializer and deserializer classes.
     */
    public static class RegistryEntry
    {
        private final Class parentType;
        private final QName elementType;
        private final Class extensionType;
        private final Class serializerClass;
        private final Class deserializerClass;

        public RegistryEntry(Class parentType, QName elementType, Class extensionType,
                             Class serializerClass, Class deserializerClass)
        {
            this.parentType = parentType;
            this.elementType = elementType;
            this.extensionType = extensionType;
            this.serializerClass = serializerClass;
            this.deserializerClass = deserializerClass;
        }

        /**
         * Registers this extension's serializer, deserializer and type in the registry.
         */
        public void register(ExtensionRegistry aRegistry) throws InstantiationException, IllegalAccessException
        {
            // Creates new serializer and deserializer instances on each call through their no-arg
            // constructors; instantiation errors go to the caller.
            aRegistry.registerSerializer(parentType, elementType, (ExtensionSerializer) serializerClass.newInstance());
            aRegistry.registerDeserializer(parentType, elementType, (ExtensionDeserializer) deserializerClass.newInstance());
            aRegistry.mapExtensionTypes(parentType, elementType, extensionType);
        }
    }
}
