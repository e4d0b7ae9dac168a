/*
 * Maps configuration schema type names to the Java classes that represent them, on top of the
 * serialization library's type-mapping base class. A static table pairs each qualified type name
 * with a class resolved by name when this class is initialized, caching each resolved class in a
 * static field declared at the end of the class. The single instance is created on the first
 * getInstance call; it installs a binding obtained with the system schema manager and then
 * registers every table entry in order. A class that cannot be resolved stops class
 * initialization, while a failure in building the binding or in registering surfaces as an
 * InternalError.
 */
package com.jalmedex.capeconnect.config;

import com.jalmedex.serialization.CCTypeMapping;
import com.jalmedex.serialization.binding.CCTypeMappingBinding;
import com.jalmedex.serialization.binding.CCTypeMappingBindingFactory;
import com.jalmedex.xml.schema.som.SchemaManager;

import javax.xml.namespace.QName;

public class ConfigTypeMapping extends CCTypeMapping {
    /**
     * Built during static initialization in textual order: each entry checks its cache field,
     * which is still null unless an earlier entry filled it, and otherwise resolves the class by
     * name and stores it there. Of the 30 entries, 26 use the capeconnect namespace and 4 the
     * servletengine namespace; two map to String[], where ProtectedAppsType loads it and
     * StringListType finds the cache set and reuses the same Class object. An unresolvable name
     * makes loadClass throw NoClassDefFoundError, which as an Error propagates out of the
     * initializer and leaves the class unusable.
     */
    private static final Entry[] MAPPINGS = {
        new Entry(new QName(ConfigConstants.NSURI_CAPECONNECT_XSD, "ServerType"),
                  ConfigTypeMapping.serverConfigClass == null ? (ConfigTypeMapping.serverConfigClass = loadClass("com.jalmedex.capeconnect.config.server.ServerConfig")) : ConfigTypeMapping.serverConfigClass
        ),
        new Entry(new QName(ConfigConstants.NSURI_CAPECONNECT_XSD, "ContainersType"),
                  ConfigTypeMapping.containersTypeClass == null ? (ConfigTypeMapping.containersTypeClass = loadClass("com.jalmedex.capeconnect.config.server.container.ContainersType")) : ConfigTypeMapping.containersTypeClass
        ),
        new Entry(new QName(ConfigConstants.NSURI_CAPECONNECT_XSD, "ContainerType"),
                  ConfigTypeMapping.containerTypeClass == null ? (ConfigTypeMapping.containerTypeClass = loadClass("com.jalmedex.capeconnect.config.server.container.ContainerType")) : ConfigTypeMapping.containerTypeClass
        ),
        new Entry(new QName(ConfigConstants.NSURI_CAPECONNECT_XSD, "ProtectedAppsType"),
                  ConfigTypeMapping.stringArrayClass == null ? (ConfigTypeMapping.stringArrayClass = loadClass("[Ljava.lang.String;")) : ConfigTypeMapping.stringArrayClass
        ),
        new Entry(new QName(ConfigConstants.NSURI_CAPECONNECT_XSD, "InterceptorsType"),
                  ConfigTypeMapping.interceptorsTypeClass == null ? (ConfigTypeMapping.interceptorsTypeClass = loadClass("com.jalmedex.capeconnect.config.server.container.InterceptorsType")) : ConfigTypeMapping.interceptorsTypeClass
        ),
        new Entry(new QName(ConfigConstants.NSURI_CAPECONNECT_XSD, "InterceptorType"),
                  ConfigTypeMapping.interceptorTypeClass == null ? (ConfigTypeMapping.interceptorTypeClass = loadClass("com.jalmedex.capeconnect.config.server.container.InterceptorType")) : ConfigTypeMapping.interceptorTypeClass
        ),
        new Entry(new QName(ConfigConstants.NSURI_CAPECONNECT_XSD, "InterceptorEnumType"),
                  ConfigTypeMapping.interceptorEnumTypeClass == null ? (ConfigTypeMapping.interceptorEnumTypeClass = loadClass("com.jalmedex.capeconnect.config.server.container.InterceptorEnumType")) : ConfigTypeMapping.interceptorEnumTypeClass
        ),
        new Entry(new QName(ConfigConstants.NSURI_CAPECONNECT_XSD, "HooksType"),
                  ConfigTypeMapping.hooksTypeClass == null ? (ConfigTypeMapping.hooksTypeClass = loadClass("com.jalmedex.capeconnect.config.server.hook.HooksType")) : ConfigTypeMapping.hooksTypeClass
        ),
        new Entry(new QName(ConfigConstants.NSURI_CAPECONNECT_XSD, "HookType"),
                  ConfigTypeMapping.hookTypeClass == null ? (ConfigTypeMapping.hookTypeClass = loadClass("com.jalmedex.capeconnect.config.server.hook.HookType")) : ConfigTypeMapping.hookTypeClass
        ),
        new Entry(new QName(ConfigConstants.NSURI_CAPECONNECT_XSD, "LibraryType"),
                  ConfigTypeMapping.libraryTypeClass == null ? (ConfigTypeMapping.libraryTypeClass = loadClass("com.jalmedex.capeconnect.config.server.library.LibraryType")) : ConfigTypeMapping.libraryTypeClass
        ),
        new Entry(new QName(ConfigConstants.NSURI_CAPECONNECT_XSD, "LibraryRefType"),
                  ConfigTypeMapping.libraryRefTypeClass == null ? (ConfigTypeMapping.libraryRefTypeClass = loadClass("com.jalmedex.capeconnect.config.server.library.LibraryRefType")) : ConfigTypeMapping.libraryRefTypeClass
        ),
        new Entry(new QName(ConfigConstants.NSURI_CAPECONNECT_XSD, "LibraryChoiceType"),
                  ConfigTypeMapping.libraryChoiceTypeClass == null ? (ConfigTypeMapping.libraryChoiceTypeClass = loadClass("com.jalmedex.capeconnect.config.server.library.LibraryChoiceType")) : ConfigTypeMapping.libraryChoiceTypeClass
        ),
        new Entry(new QName(ConfigConstants.NSURI_CAPECONNECT_XSD, "LibraryEntryType"),
                  ConfigTypeMapping.libraryEntryTypeClass == null ? (ConfigTypeMapping.libraryEntryTypeClass = loadClass("com.jalmedex.capeconnect.config.server.library.LibraryEntryType")) : ConfigTypeMapping.libraryEntryTypeClass
        ),
        new Entry(new QName(ConfigConstants.NSURI_CAPECONNECT_XSD, "LibraryRegistryType"),
                  ConfigTypeMapping.libraryRegistryTypeClass == null ? (ConfigTypeMapping.libraryRegistryTypeClass = loadClass("com.jalmedex.capeconnect.config.server.library.LibraryRegistryType")) : ConfigTypeMapping.libraryRegistryTypeClass
        ),
        new Entry(new QName(ConfigConstants.NSURI_CAPECONNECT_XSD, "ModulesType"),
                  ConfigTypeMapping.modulesTypeClass == null ? (ConfigTypeMapping.modulesTypeClass = loadClass("com.jalmedex.capeconnect.config.server.module.ModulesType")) : ConfigTypeMapping.modulesTypeClass
        ),
        new Entry(new QName(ConfigConstants.NSURI_CAPECONNECT_XSD, "ModuleType"),
                  ConfigTypeMapping.moduleTypeClass == null ? (ConfigTypeMapping.moduleTypeClass = loadClass("com.jalmedex.capeconnect.config.server.module.ModuleType")) : ConfigTypeMapping.moduleTypeClass
        ),
        new Entry(new QName(ConfigConstants.NSURI_CAPECONNECT_XSD, "RequestHandlerType"),
                  ConfigTypeMapping.requestHandlerTypeClass == null ? (ConfigTypeMapping.requestHandlerTypeClass = loadClass("com.jalmedex.capeconnect.config.server.requesthandler.RequestHandlerType")) : ConfigTypeMapping.requestHandlerTypeClass
        ),
        new Entry(new QName(ConfigConstants.NSURI_CAPECONNECT_XSD, "RequestHandlerRefType"),
                  ConfigTypeMapping.requestHandlerRefTypeClass == null ? (ConfigTypeMapping.requestHandlerRefTypeClass = loadClass("com.jalmedex.capeconnect.config.server.requesthandler.RequestHandlerRefType")) : ConfigTypeMapping.requestHandlerRefTypeClass
        ),
        new Entry(new QName(ConfigConstants.NSURI_CAPECONNECT_XSD, "RequestHandlerChoiceType"),
                  ConfigTypeMapping.requestHandlerChoiceTypeClass == null ? (ConfigTypeMapping.requestHandlerChoiceTypeClass = loadClass("com.jalmedex.capeconnect.config.server.requesthandler.RequestHandlerChoiceType")) : ConfigTypeMapping.requestHandlerChoiceTypeClass
        ),
        new Entry(new QName(ConfigConstants.NSURI_CAPECONNECT_XSD, "RequestHandlerEntryType"),
                  ConfigTypeMapping.requestHandlerEntryTypeClass == null ? (ConfigTypeMapping.requestHandlerEntryTypeClass = loadClass("com.jalmedex.capeconnect.config.server.requesthandler.RequestHandlerEntryType")) : ConfigTypeMapping.requestHandlerEntryTypeClass
        ),
        new Entry(new QName(ConfigConstants.NSURI_CAPECONNECT_XSD, "RequestHandlerRegistryType"),
                  ConfigTypeMapping.requestHandlerRegistryTypeClass == null ? (ConfigTypeMapping.requestHandlerRegistryTypeClass = loadClass("com.jalmedex.capeconnect.config.server.requesthandler.RequestHandlerRegistryType")) : ConfigTypeMapping.requestHandlerRegistryTypeClass
        ),
        new Entry(new QName(ConfigConstants.NSURI_CAPECONNECT_XSD, "SessionManagerType"),
                  ConfigTypeMapping.sessionManagerTypeClass == null ? (ConfigTypeMapping.sessionManagerTypeClass = loadClass("com.jalmedex.capeconnect.config.server.sessionmanager.SessionManagerType")) : ConfigTypeMapping.sessionManagerTypeClass
        ),
        new Entry(new QName(ConfigConstants.NSURI_CAPECONNECT_XSD, "TargetManagerType"),
                  ConfigTypeMapping.targetManagerTypeClass == null ? (ConfigTypeMapping.targetManagerTypeClass = loadClass("com.jalmedex.capeconnect.config.server.targetmanager.TargetManagerType")) : ConfigTypeMapping.targetManagerTypeClass
        ),
        new Entry(new QName(ConfigConstants.NSURI_CAPECONNECT_XSD, "TargetType"),
                  ConfigTypeMapping.targetTypeClass == null ? (ConfigTypeMapping.targetTypeClass = loadClass("com.jalmedex.capeconnect.config.server.targetmanager.TargetType")) : ConfigTypeMapping.targetTypeClass
        ),
        new Entry(new QName(ConfigConstants.NSURI_CAPECONNECT_XSD, "TransportManagerType"),
                  ConfigTypeMapping.transportManagerTypeClass == null ? (ConfigTypeMapping.transportManagerTypeClass = loadClass("com.jalmedex.capeconnect.config.server.transportmanager.TransportManagerType")) : ConfigTypeMapping.transportManagerTypeClass
        ),
        new Entry(new QName(ConfigConstants.NSURI_CAPECONNECT_XSD, "TransportType"),
                  ConfigTypeMapping.transportTypeClass == null ? (ConfigTypeMapping.transportTypeClass = loadClass("com.jalmedex.capeconnect.config.server.transportmanager.TransportType")) : ConfigTypeMapping.transportTypeClass
        ),
        new Entry(new QName(ConfigConstants.NSURI_SERVLETENGINE_XSD, "ServletEngineType"),
                  ConfigTypeMapping.servletEngineTypeClass == null ? (ConfigTypeMapping.servletEngineTypeClass = loadClass("com.jalmedex.capeconnect.config.server.module.servletengine.ServletEngineType")) : ConfigTypeMapping.servletEngineTypeClass
        ),
        new Entry(new QName(ConfigConstants.NSURI_SERVLETENGINE_XSD, "ListenerListType"),
                  ConfigTypeMapping.listenerListTypeClass == null ? (ConfigTypeMapping.listenerListTypeClass = loadClass("com.jalmedex.capeconnect.config.server.module.servletengine.ListenerListType")) : ConfigTypeMapping.listenerListTypeClass
        ),
        new Entry(new QName(ConfigConstants.NSURI_SERVLETENGINE_XSD, "ListenerType"),
                  ConfigTypeMapping.listenerTypeClass == null ? (ConfigTypeMapping.listenerTypeClass = loadClass("com.jalmedex.capeconnect.config.server.module.servletengine.ListenerType")) : ConfigTypeMapping.listenerTypeClass
        ),
        new Entry(new QName(ConfigConstants.NSURI_SERVLETENGINE_XSD, "StringListType"),
                  ConfigTypeMapping.stringArrayClass == null ? (ConfigTypeMapping.stringArrayClass = loadClass("[Ljava.lang.String;")) : ConfigTypeMapping.stringArrayClass
        ),
    };
    
    /**
     * Read and written only inside the synchronized getInstance; stays null until a constructor
     * call completes.
     */
    private static ConfigTypeMapping instance;
    
    
    /**
     * Private, so getInstance is the only way to obtain the mapping. The catch below takes only
     * exceptions from the binding factory, setBinding or register; Errors pass through unchanged.
     */
    private ConfigTypeMapping() {
        try {
            // Requested with fixed arguments, so the binding of the single instance depends only
            // on the system schema manager as it stands at the first getInstance call.
            CCTypeMappingBinding binding = CCTypeMappingBindingFactory.getBinding("",
                                                                                  SchemaManager.getSystemInstance(),
                                                                                  null);
            setBinding(binding);
            // Registers in table order, so String[] is registered against ProtectedAppsType first
            // and StringListType second; the last two register arguments are null for every entry.
            // If one registration throws, the partly filled object is discarded because the
            // constructor throws and instance stays null.
            for(int i=0; i < MAPPINGS.length; i++) {
                register(MAPPINGS[i].getCls(), MAPPINGS[i].getXmlType(), null, null);
            }
        }
        catch(Exception e) {
            // The error carries only text, not the exception itself: for example "failed to
            // initialize configuration type mappings in
            // com.jalmedex.capeconnect.config.ConfigTypeMapping: " followed by the failing
            // exception's class name, ": " and its message. The cache field for this class is
            // never set by the table, so it is loaded here on the first failure; that lookup
            // succeeds because the class is already loaded.
            throw new InternalError("failed to initialize configuration type mappings in "+((configTypeMappingClass == null ? (configTypeMappingClass = loadClass("com.jalmedex.capeconnect.config.ConfigTypeMapping")) : configTypeMappingClass).getName())+
                                    ": "+e.getClass().getName()+": "+e.getMessage());
        }
    }
    
    
    /**
     * Synchronized on the class, so concurrent first calls construct at most one instance. If the
     * constructor throws, instance stays null and the next call tries construction again rather
     * than returning a half-built mapping.
     */
    public static synchronized ConfigTypeMapping getInstance() {
        if (instance == null) {
            instance = new ConfigTypeMapping();
        }
        return instance;
    }
    
    
    // Resolves a class by name, reporting a missing class as a linkage error.
    static Class loadClass(String className) {
        // The single-argument Class.forName initializes the named class and resolves it through
        // the class loader that defined this class.
        try {
            // Accepts binary names, including the array descriptor form used for String[] in the
            // table.
            return Class.forName(className);
        }
        catch(java.lang.ClassNotFoundException e) {
            // Only the message of the ClassNotFoundException is kept. Rethrowing as an unchecked
            // Error lets the static table call this method, since a static initializer cannot
            // throw a checked exception.
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }
    
    
    /**
     * Immutable pairing of a qualified schema type name with its Java class; used only by the
     * static table and the constructor's registration loop.
     */
    private static class Entry {
        private final QName xmlType;
        private final Class cls;
        
        
        public Entry(QName xmlType, Class cls) {
            this.xmlType=xmlType;
            this.cls=cls;
        }
        
        
        public QName getXmlType() {
            return this.xmlType;
        }
        
        
        public Class getCls() {
            return this.cls;
        }
    }
    
    /**
     * Cache fields filled while the table above is built. They are declared after it without
     * initializers, which keeps the values written during table construction; an explicit "= null"
     * initializer on any of them would run after the table and reset that cache, though the table
     * entries would keep their classes.
     */
    static Class serverConfigClass;
    static Class containersTypeClass;
    static Class containerTypeClass;
    /**
     * Shared by the ProtectedAppsType and StringListType entries.
     */
    static Class stringArrayClass;
    static Class interceptorsTypeClass;
    static Class interceptorTypeClass;
    static Class interceptorEnumTypeClass;
    static Class hooksTypeClass;
    static Class hookTypeClass;
    static Class libraryTypeClass;
    static Class libraryRefTypeClass;
    static Class libraryChoiceTypeClass;
    static Class libraryEntryTypeClass;
    static Class libraryRegistryTypeClass;
    static Class modulesTypeClass;
    static Class moduleTypeClass;
    static Class requestHandlerTypeClass;
    static Class requestHandlerRefTypeClass;
    static Class requestHandlerChoiceTypeClass;
    static Class requestHandlerEntryTypeClass;
    static Class requestHandlerRegistryTypeClass;
    static Class sessionManagerTypeClass;
    static Class targetManagerTypeClass;
    static Class targetTypeClass;
    static Class transportManagerTypeClass;
    static Class transportTypeClass;
    static Class servletEngineTypeClass;
    static Class listenerListTypeClass;
    static Class listenerTypeClass;
    /**
     * Not set by the table; filled only when the constructor's failure path formats its message.
     */
    static Class configTypeMappingClass;
}
