/*
 * Builds one shared type mapping that pairs XML schema type names from two namespaces with Java
 * classes. A static table of name and class pairs is fixed when the class initializes. The private
 * constructor gets a binding from a factory that is given the system schema manager and installs
 * it. It then registers every pair in table order through the inherited register method.
 * getInstance builds that object on its first call under the class lock and returns the same
 * object afterward; ProtectedAppsType and StringListType both map to String[].
 */
package com.jalmedex.capeconnect.config;

import com.jalmedex.serialization.CCTypeMapping;
import com.jalmedex.serialization.binding.CCTypeMappingBinding;
import com.jalmedex.serialization.binding.CCTypeMappingBindingFactory;
import com.jalmedex.xml.schema.som.SchemaManager;

import javax.xml.namespace.QName;

/**
 * The only constructor is private, so code outside this class gets an instance only through
 * getInstance.
 */
public class ConfigTypeMapping extends CCTypeMapping {
    /**
     * Every class here is resolved while this class initializes, in array order. A missing class
     * throws NoClassDefFoundError and fails initialization of the whole class, so getInstance can
     * never be reached.
     */
    private static final Entry[] MAPPINGS = {
        new Entry(new QName(ConfigConstants.NSURI_CAPECONNECT_XSD, "ServerType"),
                  com.jalmedex.capeconnect.config.server.ServerConfig.class
        ),
        new Entry(new QName(ConfigConstants.NSURI_CAPECONNECT_XSD, "ContainersType"),
                  com.jalmedex.capeconnect.config.server.container.ContainersType.class
        ),
        new Entry(new QName(ConfigConstants.NSURI_CAPECONNECT_XSD, "ContainerType"),
                  com.jalmedex.capeconnect.config.server.container.ContainerType.class
        ),
        new Entry(new QName(ConfigConstants.NSURI_CAPECONNECT_XSD, "ProtectedAppsType"),
                  String[].class
        ),
        new Entry(new QName(ConfigConstants.NSURI_CAPECONNECT_XSD, "InterceptorsType"),
                  com.jalmedex.capeconnect.config.server.container.InterceptorsType.class
        ),
        new Entry(new QName(ConfigConstants.NSURI_CAPECONNECT_XSD, "InterceptorType"),
                  com.jalmedex.capeconnect.config.server.container.InterceptorType.class
        ),
        new Entry(new QName(ConfigConstants.NSURI_CAPECONNECT_XSD, "InterceptorEnumType"),
                  com.jalmedex.capeconnect.config.server.container.InterceptorEnumType.class
        ),
        new Entry(new QName(ConfigConstants.NSURI_CAPECONNECT_XSD, "HooksType"),
                  com.jalmedex.capeconnect.config.server.hook.HooksType.class
        ),
        new Entry(new QName(ConfigConstants.NSURI_CAPECONNECT_XSD, "HookType"),
                  com.jalmedex.capeconnect.config.server.hook.HookType.class
        ),
        new Entry(new QName(ConfigConstants.NSURI_CAPECONNECT_XSD, "LibraryType"),
                  com.jalmedex.capeconnect.config.server.library.LibraryType.class
        ),
        new Entry(new QName(ConfigConstants.NSURI_CAPECONNECT_XSD, "LibraryRefType"),
                  com.jalmedex.capeconnect.config.server.library.LibraryRefType.class
        ),
        new Entry(new QName(ConfigConstants.NSURI_CAPECONNECT_XSD, "LibraryChoiceType"),
                  com.jalmedex.capeconnect.config.server.library.LibraryChoiceType.class
        ),
        new Entry(new QName(ConfigConstants.NSURI_CAPECONNECT_XSD, "LibraryEntryType"),
                  com.jalmedex.capeconnect.config.server.library.LibraryEntryType.class
        ),
        new Entry(new QName(ConfigConstants.NSURI_CAPECONNECT_XSD, "LibraryRegistryType"),
                  com.jalmedex.capeconnect.config.server.library.LibraryRegistryType.class
        ),
        new Entry(new QName(ConfigConstants.NSURI_CAPECONNECT_XSD, "ModulesType"),
                  com.jalmedex.capeconnect.config.server.module.ModulesType.class
        ),
        new Entry(new QName(ConfigConstants.NSURI_CAPECONNECT_XSD, "ModuleType"),
                  com.jalmedex.capeconnect.config.server.module.ModuleType.class
        ),
        new Entry(new QName(ConfigConstants.NSURI_CAPECONNECT_XSD, "RequestHandlerType"),
                  com.jalmedex.capeconnect.config.server.requesthandler.RequestHandlerType.class
        ),
        new Entry(new QName(ConfigConstants.NSURI_CAPECONNECT_XSD, "RequestHandlerRefType"),
                  com.jalmedex.capeconnect.config.server.requesthandler.RequestHandlerRefType.class
        ),
        new Entry(new QName(ConfigConstants.NSURI_CAPECONNECT_XSD, "RequestHandlerChoiceType"),
                  com.jalmedex.capeconnect.config.server.requesthandler.RequestHandlerChoiceType.class
        ),
        new Entry(new QName(ConfigConstants.NSURI_CAPECONNECT_XSD, "RequestHandlerEntryType"),
                  com.jalmedex.capeconnect.config.server.requesthandler.RequestHandlerEntryType.class
        ),
        new Entry(new QName(ConfigConstants.NSURI_CAPECONNECT_XSD, "RequestHandlerRegistryType"),
                  com.jalmedex.capeconnect.config.server.requesthandler.RequestHandlerRegistryType.class
        ),
        new Entry(new QName(ConfigConstants.NSURI_CAPECONNECT_XSD, "SessionManagerType"),
                  com.jalmedex.capeconnect.config.server.sessionmanager.SessionManagerType.class
        ),
        new Entry(new QName(ConfigConstants.NSURI_CAPECONNECT_XSD, "TargetManagerType"),
                  com.jalmedex.capeconnect.config.server.targetmanager.TargetManagerType.class
        ),
        new Entry(new QName(ConfigConstants.NSURI_CAPECONNECT_XSD, "TargetType"),
                  com.jalmedex.capeconnect.config.server.targetmanager.TargetType.class
        ),
        new Entry(new QName(ConfigConstants.NSURI_CAPECONNECT_XSD, "TransportManagerType"),
                  com.jalmedex.capeconnect.config.server.transportmanager.TransportManagerType.class
        ),
        new Entry(new QName(ConfigConstants.NSURI_CAPECONNECT_XSD, "TransportType"),
                  com.jalmedex.capeconnect.config.server.transportmanager.TransportType.class
        ),
        new Entry(new QName(ConfigConstants.NSURI_SERVLETENGINE_XSD, "ServletEngineType"),
                  com.jalmedex.capeconnect.config.server.module.servletengine.ServletEngineType.class
        ),
        new Entry(new QName(ConfigConstants.NSURI_SERVLETENGINE_XSD, "ListenerListType"),
                  com.jalmedex.capeconnect.config.server.module.servletengine.ListenerListType.class
        ),
        new Entry(new QName(ConfigConstants.NSURI_SERVLETENGINE_XSD, "ListenerType"),
                  com.jalmedex.capeconnect.config.server.module.servletengine.ListenerType.class
        ),
        new Entry(new QName(ConfigConstants.NSURI_SERVLETENGINE_XSD, "StringListType"),
                  String[].class
        ),
    };
    
    /**
     * Stays null until the first getInstance call completes; it is read and written only inside
     * the synchronized getInstance, so the class lock guards it.
     */
    private static ConfigTypeMapping instance;
    
    
    private ConfigTypeMapping() {
        try {
            // The binding is fetched and installed before any pair is registered; if getBinding or
            // setBinding throws, no pair is registered and the catch below rejects construction.
            CCTypeMappingBinding binding = CCTypeMappingBindingFactory.getBinding("",
                                                                                  SchemaManager.getSystemInstance(),
                                                                                  null);
            setBinding(binding);
            // Registration runs by index, so pairs are registered in the order of the MAPPINGS
            // array; an exception on any pair stops the loop, and because the constructor then
            // throws, the partly registered object is never assigned or returned.
            for(int i=0; i < MAPPINGS.length; i++) {
                // Each entry gives its class first and its XML type name second; the last two
                // arguments are null for every entry.
                register(MAPPINGS[i].getCls(), MAPPINGS[i].getXmlType(), null, null);
            }
        }
        catch(Exception e) {
            // Any failure becomes InternalError, which is unchecked, so getInstance declares no
            // exception. Only the cause's class name and message go into the text.
            throw new InternalError("failed to initialize configuration type mappings in "+ConfigTypeMapping.class.getName()+
                                    ": "+e.getClass().getName()+": "+e.getMessage());
        }
    }
    
    
    /**
     * Synchronizing on the class makes concurrent first calls build only one instance; every call
     * takes the lock, including calls made after creation.
     */
    public static synchronized ConfigTypeMapping getInstance() {
        if (instance == null) {
            // If the constructor throws InternalError, the error reaches the caller and instance
            // stays null, so the next call tries construction again.
            instance = new ConfigTypeMapping();
        }
        return instance;
    }
    
    
    /**
     * An immutable pair of an XML type name and a Java class, used only as a row of MAPPINGS; it
     * uses the raw Class type, so any class, array classes included, can be stored.
     */
    private static class Entry {
        private final QName xmlType;
        private final Class cls;
        
        
        /**
         * Stores both arguments without checks, so a null name or class reaches register
         * unchanged.
         */
        public Entry(QName xmlType, Class cls) {
            this.xmlType=xmlType;
            this.cls=cls;
        }
        
        
        /**
         * Returns the qualified schema type name, which is the second argument the constructor
         * passes to register.
         */
        public QName getXmlType() {
            return this.xmlType;
        }
        
        
        /**
         * Returns the class that is passed first to register, for example String[].class for
         * ProtectedAppsType.
         */
        public Class getCls() {
            return this.cls;
        }
    }
}
