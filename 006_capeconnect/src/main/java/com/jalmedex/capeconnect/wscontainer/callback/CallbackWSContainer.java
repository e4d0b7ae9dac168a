/*
 * Receives asynchronous responses and routes each into the pipeline of the application that sent
 * the original request. start must run first. It resolves the correlation table through the
 * correlation manager module, builds the interceptor loader and the error controller, and
 * registers a CallbackExecutionController for each matching application. processCall then removes
 * the correlation record keyed by the call's first parameter and rebuilds the application,
 * interface and method details on the call. It passes the call to that application's chain, or to
 * the error controller if the application is unknown or disabled. stop terminates every registered
 * chain and empties the registry.
 */
package com.jalmedex.capeconnect.wscontainer.callback;

import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.application.ServerApplicationContext;
import com.jalmedex.capeconnect.application.config.InterceptorConfigs;
import com.jalmedex.capeconnect.application.correlation.CorrelationTableManager;
import com.jalmedex.capeconnect.application.correlation.ICorrelationTable;
import com.jalmedex.capeconnect.application.metadata.ArgumentInfo;
import com.jalmedex.capeconnect.application.metadata.MetaDataFactory;
import com.jalmedex.capeconnect.application.metadata.MethodArg;
import com.jalmedex.capeconnect.application.metadata.MethodInfo;
import com.jalmedex.capeconnect.module.Module;
import com.jalmedex.capeconnect.module.ModuleRegistry;
import com.jalmedex.capeconnect.target.TargetManager;
import com.jalmedex.capeconnect.target.TargetProviderDefinition;
import com.jalmedex.capeconnect.wscall.WSCall;
import com.jalmedex.capeconnect.wscall.WSCallException;
import com.jalmedex.capeconnect.wscall.WSCallInterceptor;
import com.jalmedex.capeconnect.wscall.WSCallProcessor;
import com.jalmedex.capeconnect.wscontainer.IApplicationsContainer;
import com.jalmedex.capeconnect.wscontainer.InterceptorLoader;
import com.jalmedex.capeconnect.wscontainer.MissingApplicationContext;
import com.jalmedex.capeconnect.wscontainer.WSContainerException;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.collections.CollectionsFactory;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

/**
 * Implementation of a callback simulator that receives the response for an asynchronous call 
 * and passes the Call into the appropriate application's pipeline as if made by the application.
 */
public class CallbackWSContainer implements Module, WSCallProcessor {
    private Logger logger;
    private final static I18NHelper resources =
        I18NHelper.getInstance(CallbackWSContainer.class);

    private String name;  // name of this instance
    /**
     * Maps each application name to its ICallChainProcessor. The map is wrapped with
     * Collections.synchronizedMap, so each single get, put or remove locks the map. It is filled
     * only by loadApplication and emptied by stop.
     */
    private final Map controllerRegistry;
    private CallbackWSContainerParameters configParams;
    private InterceptorLoader interceptorLoader;
    private ModuleRegistry moduleRegistry;
    private ICorrelationTable correlationTable;
    /**
     * Shared chain for calls whose application is missing or disabled. It is kept out of
     * controllerRegistry, so stop never reaches it by name.
     */
    private ICallChainProcessor errorController;
    
    
    public CallbackWSContainer(String name) {
        this.name = name;
        this.logger = LogControl.getLogger(name);
        this.controllerRegistry = Collections.synchronizedMap(CollectionsFactory.createMap(41));
    }

    /**
     * @see com.jalmedex.capeconnect.module.Module#start(com.jalmedex.capeconnect.module.ModuleRegistry, java.lang.Object)
     */
    public void start(ModuleRegistry registry, Object params) throws WSContainerException {
        // The cast requires params to be a CallbackWSContainerParameters. Any other type fails
        // with a ClassCastException before any reference is checked.
        this.configParams = (CallbackWSContainerParameters)params;
        this.moduleRegistry = registry;
        
        // The manager reference and the table key are both checked before any lookup. A null or
        // empty value, a manager module that isn't registered, or a table the manager doesn't
        // return stops startup with a WSContainerException, so the container never runs without a
        // correlation table.
        String corrTblMgrRef = configParams.getCorrelationTableManagerRef();
        if (StringUtils.isNullOrEmpty(corrTblMgrRef, true))
            throw new WSContainerException(resources.msg("container.error.config.corrmgr_ref"));
        String corrTblKey = configParams.getCorrelationTableRef();
        if (StringUtils.isNullOrEmpty(corrTblKey, true))
            throw new WSContainerException(resources.msg("container.error.config.corrtbl_key"));
        CorrelationTableManager corrTableManager = 
                (CorrelationTableManager)moduleRegistry.getModule(corrTblMgrRef);
        if (corrTableManager == null)
            throw new WSContainerException(resources.msg("container.error.config.corrmgr_missing", corrTblMgrRef));
          // Now get the actual correlation table from the correlation manager
        this.correlationTable = corrTableManager.getTable(corrTblKey);
        if (this.correlationTable == null) {
            throw new WSContainerException(resources.msg("container.error.correlation.table.missing", corrTblKey));
        }
        
        
        this.moduleRegistry = registry;
        logger.info(resources.msg("container.info.starting", name));

        // The global interceptors from the configuration feed one InterceptorLoader. Its call
        // interceptors are given to the error controller and to every application chain loaded
        // below.
        InterceptorConfigs globalInterceptors = this.configParams.getInterceptors();
        this.interceptorLoader = new InterceptorLoader(globalInterceptors, this.getClass().getClassLoader(), true);

        // This call must come after interceptorLoader is assigned, because createErrorController
        // reads the interceptors from it.
        this.errorController = createErrorController(resources.msg("container.error.nonexistent.app"));
        
        // Applications are loaded last, once the correlation table and the interceptors are ready.
        // If a target provider is missing, start fails partway, and the applications loaded before
        // it stay registered.
        loadCallbackApplications(
                configParams.getAdapterCategory(), 
                configParams.getAdapterTypeName());
        logger.info(resources.msg("container.info.started", name));
    }

    /**
     * @see com.jalmedex.capeconnect.module.Module#stop()
     */
    public void stop() throws WSContainerException {
        logger.info(resources.msg("container.info.stopping", name));

        // Each chain is terminated but left in the map (removeFromRegistry is false), so the
        // key-set iteration is not disturbed. The map is cleared once afterwards. A
        // RuntimeException from one chain is logged, and the loop goes on with the rest.
        for (Iterator iterator = this.controllerRegistry.keySet().iterator(); iterator.hasNext();) {
            String appName = (String) iterator.next();
            try {
                dropApplication(appName, false);
            } catch (RuntimeException runtExc) {
                logger.warning(resources.msg("container.error.stopping", appName, runtExc.getMessage()), runtExc);
            }
        }
        this.controllerRegistry.clear();
        logger.info(resources.msg("container.info.stopped", name));
    }


    /**
     * @see com.jalmedex.capeconnect.module.Module#getName()
     */
    public String getName() {
        return this.name;
    }

    /**
     * @see com.jalmedex.capeconnect.wscall.WSCallProcessor#processCall(com.jalmedex.capeconnect.wscall.WSCall)
     */
    public WSCall processCall(WSCall call) throws Exception {
        // Identify the application the Call belongs to from its correlation record.
            // A Call without a matching correlation record is dropped.
            try {
                // A call with no correlation record, or with a null parameter, ends here: the
                // error is logged and null is returned without dispatching.
                populateCallDetails(call);
            } catch (WSCallException callExc) {
                logger.error(resources.msg("container.error.call_data", 
                    callExc.getLocalizedMessage()), callExc);
                return null;
            }
        
        
        String appName = call.getApplicationName();
        if (logger.isDebugEnabled())
            logger.info("Application name is:" + appName);

        ICallChainProcessor processor = null;
        // Returns null for an application name that was never loaded by this container.
        ICallChainProcessor chain = (ICallChainProcessor) controllerRegistry.get(appName);
              
        
        // There are three routing cases. Registered and enabled goes to its own chain; registered
        // but disabled, or not registered, goes to errorController. isEnabled is asked on every
        // call, so a change takes effect without reloading.
        if (chain != null) {
            if (!chain.isEnabled()) {
                logger.warning(resources.msg("container.warn.disabled.app", appName));
                processor = this.errorController;
            } else {
                processor = chain;
            }
        } else {
            logger.warning(resources.msg("container.warn.missing.app", appName));
            processor = this.errorController;
        }

        // Any exception from the chosen chain is logged and turned into a null result instead of
        // reaching the caller.
        try {
            return processor.processCall(call);
        } catch (Exception exc) { // catch all
            logger.error(resources.msg("container.error.process.call", 
                exc.getLocalizedMessage()), exc);
            return null;
        }
    }

    /**
     * Loads the applications into callback processors.
     * @param adapterCategory
     * @param adapterTypeName
     * @throws WSContainerException
     */
    private void loadCallbackApplications(
            String adapterCategory, 
            String adapterTypeName) throws WSContainerException {

        // Scans the application contexts of the module named by wsContainerRef. An application is
        // loaded only if its target's provider matches both adapterCategory and adapterTypeName.
        IApplicationsContainer wsContainer = 
            (IApplicationsContainer)moduleRegistry.getModule(configParams.getWsContainerRef());
          // Get the application contexts of the referenced web service container
        ServerApplicationContext[] contexts = wsContainer.getApplicationContexts();
        
        TargetManager targetManager = 
            (TargetManager)moduleRegistry.getModule(this.configParams.getTargetManagerRef());
        // Example: with category "X" and type "Y", a context whose provider has category "X" and
        // type "Z" is skipped.
        for (int idx = 0; idx < contexts.length; idx++) {
              // Find applications using an adapter of the correct category and type
                String targetName = 
                    contexts[idx].getApplicationDescr().getAdapterParams().getTargetName();
                TargetProviderDefinition provDef = 
                    targetManager.getTargetProviderDefinition(targetName);
                // Every context's target must have a provider definition, whether it matches or
                // not. One unknown target aborts the loading of all later contexts.
                if (provDef == null) {
                    throw new WSContainerException(
                        resources.msg("container.error.no_target_provider", targetName));
                }
                if (adapterCategory.equals(provDef.getCategory()) &&
                    adapterTypeName.equals(provDef.getTypeName())) {
                      // These are all the applications this callback container needs to handle.
                    loadApplication(contexts[idx].getApplicationName(), contexts[idx],
                        interceptorLoader.getCallInterceptors());
                }
            }
    }
    
    
    /**
     * Creates a CallChainProcessor for the application, and registers it.
     * @param appName
     * @param appContext
     * @param interceptors
     */
    private void loadApplication(String appName, ServerApplicationContext appContext, 
            WSCallInterceptor[] interceptors) throws WSContainerException {

        // Each application gets its own controller. Loading the same name again replaces the
        // earlier map entry.
        ICallChainProcessor controller = new CallbackExecutionController(appContext, interceptors);

        this.controllerRegistry.put(appName, controller);
        // The descriptor's enabled flag is only reported in the log here. Routing relies on the
        // chain's isEnabled at call time.
        String enabledStatus = appContext.getApplicationDescr().isEnabled() ? 
            resources.msg("container.info.app_enabled") : 
            resources.msg("container.info.app_disabled");
        logger.info(resources.msg("container.info.loaded.app", 
            appName, enabledStatus));
    }
    

    /**
     * Creates a CallChainProcessor to deal with Calls for nonexistent applications.
     * This is not made a part of the controller registry but kept separate.
     */
    private ICallChainProcessor createErrorController(String appName) throws WSContainerException {
        // A MissingApplicationContext carrying the given name gives the error chain a context. It
        // is then built like any application chain, with the same call interceptors.
        ServerApplicationContext errorAppContext =
            new MissingApplicationContext(appName);
        return new CallbackExecutionController(errorAppContext, interceptorLoader.getCallInterceptors());
    }

    /**
     * @param appName The application whose call chain is to be unloaded.
     * @param removeFromRegistry Whether the application is also removed from the registry.
     * @return True if application was dropped, false if there was no such application.
     */
    private synchronized boolean dropApplication(String appName, boolean removeFromRegistry) {
        // Returns true only when a chain was found and terminated. With removeFromRegistry false
        // the entry stays in the map, which stop relies on while it iterates.
        ICallChainProcessor processor;
        if (removeFromRegistry)
            processor = 
                (ICallChainProcessor) this.controllerRegistry.remove(appName);
        else
            processor = 
                (ICallChainProcessor) this.controllerRegistry.get(appName);

        boolean applicationDropped = false;
        if (processor != null) {
            processor.terminate();
            System.gc();
            applicationDropped = true;
            logger.info(resources.msg("container.info.dropped.app", appName));
        }
        
        return applicationDropped;
    }

    /*
     * The Call will be received as an asynchronous response.
     * Extract the details of the Call and mock up the Call that would have been dispatched
     * from the application.
     */
    private void populateCallDetails(WSCall call) throws WSCallException {
        // removeEntry consumes the record, so each correlation id matches at most one response. A
        // later response with the same id finds no record and is rejected. The id is read from
        // parameter 0.
        CorrelationRecord record = (CorrelationRecord)this.correlationTable.removeEntry(
                call.getParameter(0));
        
        if (record == null) {
            throw new WSCallException(resources.msg("container.error.corrtable.match", 
                    call.getParameter(0)));
        }
        String appName = record.getCallbackApplicationName();
        call.setApplicationName(appName);
        call.setInterfaceName(record.getInterfaceName());
        
        
          // The (correlationId) parameter will be at index 0.
        int noParams = call.getParameterCount();
        // Builds one ArgumentInfo per parameter, including the correlation id at index 0. Each is
        // typed from its value's runtime class, and its other details are left null.
        MethodArg[] methodArgs = new MethodArg[noParams];
        boolean isException = false;
        
        MetaDataFactory factory = MetaDataFactory.newInstance();
        for (int idx = 0; idx < noParams; idx++) {
            ArgumentInfo argInfo = factory.createArgumentInfo(
                    null,
                    null,
                    null,
                    null);
            argInfo.setInputIndex(idx);
            Object parameter = call.getParameter(idx);
            // A null parameter is rejected, because its Java type is taken from getClass().
            if (parameter == null) {
                throw new WSCallException(resources.msg("callback.error.execution.null_param", 
                    new Integer(idx), appName));
            }
            argInfo.setJavaType(parameter.getClass());
            // If any parameter is a Throwable, the whole call is treated as a fault. Example: (id,
            // someException) selects faultMethodName, while (id, result) selects methodName.
            if (Throwable.class.isAssignableFrom(parameter.getClass())) {
                isException = true;
            }
            methodArgs[idx] = argInfo;
        }
        String methodName = isException ? 
            record.getFaultMethodName() : 
            record.getMethodName();

        // The method info combines the chosen name with the argument types derived above, so the
        // chain sees the call as if the application had made it.
        MethodInfo methodInfo = factory.createMethodInfo(methodName, methodArgs);
        call.setMethodInfo(methodInfo);
        
        CallContext context = call.getCallContext();
        // The record's reply endpoint is placed in the call context under the property key
        // "_t_e_", where later processors can read it.
        context.setProperty("_t_e_", record.getReplyEndpoint());
    }
}
