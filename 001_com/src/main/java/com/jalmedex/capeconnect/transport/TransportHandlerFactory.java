package com.jalmedex.capeconnect.transport;

import com.jalmedex.capeconnect.module.ModuleRegistry;
import com.jalmedex.capeconnect.transport.manager.TransportManager;
import com.jalmedex.utils.StringUtils;

public class TransportHandlerFactory {   
    private static final String DEFAULT_MANAGED_TRANSPORT_HANDLER_CLASS_NAME = "com.jalmedex.capeconnect.management.transport.ManagedTransportHandler";
    
    private static final String defaultHandlerClassName 
            = DEFAULT_MANAGED_TRANSPORT_HANDLER_CLASS_NAME;
    
    /**
     * Creates a handler given the implementation class name.
     * 
     * @param handlerClassName the class name of the PluginTransportHandler implmentation
     * @param classLoader the ClassLoader to load the handler with, or null for the
     * current thread's context ClassLoader
     * @param name the name given to the handler
     * @param moduleRegistry the registry to look up the message processor in
     * @param processorModuleName the module name of the message processor
     * @param transportMgr the transportManager which owns the handler.
     * @return the PluginTransportHandler implementation
     * @exception Exception if the handler cannot be created or initialized
     */
    public static PluginTransportHandler createTransportHandler(String handlerClassName,
                ClassLoader classLoader, String name, 
                ModuleRegistry moduleRegistry, String processorModuleName, TransportManager transportMgr)
            throws Exception
    {
        // A missing or blank class name falls back to the managed transport handler.
        if (StringUtils.isNullOrEmpty(handlerClassName, true)) {
            handlerClassName = defaultHandlerClassName;
        }
        
        // Trimming tolerates surrounding whitespace in configured names, for example "
        // com.x.Handler ".
        handlerClassName = handlerClassName.trim();
        
        // Fall back to the thread's context ClassLoader when none is given.
        if (classLoader == null) {
            classLoader = Thread.currentThread().getContextClassLoader();
        }
        // The class is loaded and statically initialised through the chosen loader. It needs a
        // public no-argument constructor and must implement PluginTransportHandler, otherwise
        // creation fails.
        PluginTransportHandler handlerImpl =
            (PluginTransportHandler)(Class.forName(handlerClassName, true, classLoader).newInstance());
        
        /*
         * Construction/creation is separated from initialization.
         */
        handlerImpl.init(name, moduleRegistry, processorModuleName, transportMgr);

        return handlerImpl;
    }
}
