package com.jalmedex.capeconnect.transport.manager;

import com.jalmedex.capeconnect.application.ServerApplicationContext;
import com.jalmedex.capeconnect.application.metadata.PortInfo;
import com.jalmedex.capeconnect.application.metadata.ServiceInfo;
import com.jalmedex.capeconnect.integration.IntegrationChangeEvent;
import com.jalmedex.capeconnect.integration.IntegrationChangeListener;
import com.jalmedex.capeconnect.integration.IntegrationClassLoader;
import com.jalmedex.capeconnect.integration.IntegrationRegistry;
import com.jalmedex.capeconnect.message.CCMessageProcessor;
import com.jalmedex.capeconnect.module.Module;
import com.jalmedex.capeconnect.module.ModuleException;
import com.jalmedex.capeconnect.module.ModuleRegistry;
import com.jalmedex.capeconnect.transport.EndpointProvider;
import com.jalmedex.capeconnect.transport.PluginTransportHandler;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.TransportHandler;
import com.jalmedex.capeconnect.transport.TransportHandlerImpl;
import com.jalmedex.capeconnect.transport.TransportListener;
import com.jalmedex.capeconnect.wscontainer.WSContainer;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.collections.CollectionsFactory;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Module which manages Transports on behalf of CC-Deploy
 */
public class TransportManager
    implements Module, IntegrationChangeListener, EndpointProvider
{

    /**
     * The logger is named after the module rather than the class, so each manager instance logs
     * under its own name.
     */
    private Logger logger;

    private static final I18NHelper resources = I18NHelper.getInstance(
            TransportManager.class);
    /**
     * Name of this module.
     */
    private String name;

    /**
     * Host.
     */
    private String host;

    /**
     * Parameters applied to this module.
     */
    private TransportManagerParams params;

    /**
     * Set in start. getServerApplicationContext and getEndpoints cast it to WSContainer, so they
     * need start to have run and that module to be a WSContainer.
     */
    private com.jalmedex.capeconnect.message.CCMessageProcessor processor;
    /**
     * Transport listeners.
     */
    private final Map transportListeners = CollectionsFactory.createMap(7);
    /**
     * Reference to the common integration registry used by this group of modules.
     */
    private IntegrationRegistry integrationRegistry;
    /**
     * Reference to the common module registry used by this group of modules.
     */
    private ModuleRegistry moduleRegistry;

    /**
     * Constructor.
     *
     * @param theName name of the module
     */
    public TransportManager(String theName)
    {
        name = theName;
        logger = LogControl.getLogger(theName);
    }

    /**
     * @see com.jalmedex.capeconnect.module.Module#getName()
     */
    public String getName()
    {
        return name;
    }

    /**
     * @see com.jalmedex.capeconnect.transport.EndpointProvider#getServerApplicationContext(java.lang.String)
     */
    public ServerApplicationContext getServerApplicationContext(String appName)
    {
        return ((WSContainer) processor).getServerApplicationContext(appName);
    }

    /**
     * @see com.jalmedex.capeconnect.module.Module#start(com.jalmedex.capeconnect.module.ModuleRegistry,
     *      java.lang.Object)
     */
    public synchronized void start(ModuleRegistry aRegistry,
                                   Object theModuleParms)
            throws ModuleException
    {
        // Subclasses pass their own params subtype, which must extend TransportManagerParams or
        // this cast fails.
        this.params = (TransportManagerParams) theModuleParms;
        if (logger.isDebugEnabled())
        {
            logger.debug("TransportManager starting with params " + params);
        }
        // Set the module registry
        moduleRegistry = aRegistry;

        this.host = params.getHost();

        // Grab the Integration module
        integrationRegistry = (IntegrationRegistry) aRegistry.getModule(params
                .getIntegrationModuleName());
        // A missing integration module aborts start before any listener is loaded.
        if (integrationRegistry == null)
        {
            throw new ModuleException(resources.msg(
                    "transportmgr.error.integration"));
        }
        // register as an integration change listener
        integrationRegistry.addIntegrationChangeListener(this);

        processor = (CCMessageProcessor) aRegistry.getModule(
                params.getWSContainerModuleName());
        // A missing WS-Container module aborts start before any listener is loaded.
        if (processor == null)
        {
          integrationRegistry.removeIntegrationChangeListener(this);
          throw new ModuleException(resources.msg(
                  "transportmgr.error.wscontainer"));
        }

        //Load up the Transport Listeners
        TransportListenerDefinition[] _transportDefs = params.getTransportDefs();
        // A definition that fails to load is logged and skipped, so start still completes with the
        // remaining listeners.
        for (int i = 0; i < _transportDefs.length; i++) {
            TransportListener _listener = null;
            try
            {
                _listener = loadTransport(_transportDefs[i]);
            }
            catch(Exception e)
            {
                if (_listener != null)
                   logger.error(resources.msg(
                           "transportmgr.error.listener.start",
                           _listener.getName(), e.getLocalizedMessage()), e);
                else
                    logger.error(resources.msg("transportmgr.error.listener" +
                            ".start", _transportDefs[i].getListenerClassName(),
                            e.getLocalizedMessage()), e);
            }
        }

        logger.info(resources.msg("transportmgr.info.start", name));
    }

    /**
     * @see com.jalmedex.capeconnect.module.Module#stop()
     */
    public synchronized void stop()
            throws ModuleException
    {
        // deregister from integration registry
        integrationRegistry.removeIntegrationChangeListener(this);
        integrationRegistry = null;

        //Stop the Transport Listeners
        Iterator _iter = transportListeners.values().iterator();
        // A listener that fails to stop is logged and the others are still stopped. The listener
        // map is cleared afterwards.
        while (_iter.hasNext())
        {
            TransportListener _listener = null;
            try
            {
                _listener = (TransportListener)_iter.next();
                _listener.stop();
                logger.info(resources.msg(
                        "transportmgr.info.listener.stop",
                        _listener.getName()));
            }
            catch (TransportException e)
            {
                logger.error(resources.msg(
                        "transportmgr.error.listener.stop",
                        _listener.getName(), e.getLocalizedMessage()), e);
            }
        }
        transportListeners.clear();

        logger.info(resources.msg("transportmgr.info.stop", name));
    }

    /**
     * @see EndpointProvider#getEndpoints(String)
     */
    public String[] getEndpoints(String appName)
    {
        //Dynamic Endpoints.
        Set endpointStore = CollectionsFactory.createSet(11);
        // When the container knows the application, endpoints come only from its port infos; only
        // otherwise are the listeners asked.
        ServerApplicationContext serverApplicationCtx = ((WSContainer)
                processor).getServerApplicationContext(appName);
        if (serverApplicationCtx != null)
        {
            ServiceInfo sInfo = serverApplicationCtx.getServiceInfo();
            Iterator iter = sInfo.getPorts();
            while(iter.hasNext())
            {
                PortInfo info = (PortInfo)iter.next();
                String endpoint = info.getEndpoint();
                // Ports without an endpoint are skipped. The set drops duplicate endpoints.
                if (endpoint != null)
                   endpointStore.add(info.getEndpoint());
            }
        }
        else
        {
            //Static Endpoints.
            Iterator iter = transportListeners.values().iterator();
            while(iter.hasNext())
            {
                TransportListener listener = (TransportListener)iter.next();
                String endpoint = listener.getEndpoint(appName);
                // Listeners that give a null or empty endpoint for this app are skipped.
                if(endpoint != null && endpoint.length() > 0)
                    endpointStore.add(endpoint);
            }
        }

        //Convert Set to String array.
        String[] endpoints = new String[endpointStore.size()];
        // An empty set yields an empty array, never null. Element order follows the set's
        // iteration, not the ports or listeners.
        int i = 0;
        Iterator iter = endpointStore.iterator();
        while(iter.hasNext())
            endpoints[i++] = (String)iter.next();

        return endpoints;
    }

    /**
     * Find and return a TransportListener by name,
     * otherwise return null if none is found.
     * @param transportName The name of the Transport to find
     * @return TransportListener
     */
    public TransportListener getTransportByName(String transportName)
    {
        // Returns null for an unknown name; the lookup is by the definition name used as the map
        // key in loadTransport.
        return (TransportListener)transportListeners.get(transportName);
    }

    /**
     * Find and return a TransportListenerDefinition by name,
     * otherwise return null if none is found.
     * @param transportName The name of the Transport to find
     * @return TransportListenerDefinition
     */
    public TransportListenerDefinition getTransportDefinitionByName(String transportName)
    {
        return params.getTransportDefByName(transportName);
    }

   /**
     * Start a transport by name
     * @param transportName The name of the Transport to find
     */
    public synchronized void startTransport(String transportName)
        throws TransportException
    {
        // An unknown name is ignored without error. The log shows the endpoint for app name "".
        TransportListener _listener = this.getTransportByName(transportName);
        if (_listener != null)
        {
            _listener.start();
            logger.info(resources.msg(
                    "transportmgr.info.listener.start", _listener.getName(),
                    _listener.getEndpoint("")));
        }
    }

    /**
     * Stop a transport by name
     * @param transportName The name of the Transport to find
     */
    public synchronized void stopTransport(String transportName)
        throws TransportException
    {
        // The protected transport can never be stopped this way. getProtectedTransport() must be
        // non-null here, since equals is called on it.
        if (params.getProtectedTransport().equals(transportName))
        {
            throw new TransportException(resources.msg(
                    "transportmgr.error.default.stop"));
        }
        TransportListener _listener = this.getTransportByName(transportName);
        if (_listener != null)
        {
            _listener.stop();
            logger.info(resources.msg(
                    "transportmgr.info.listener.stop", _listener.getName()));
        }
    }

    /**
     * Load a TransportListener.
     *
     * @param aDefinition TransportListenerDefinition to load
     */
    public synchronized TransportListener loadTransport(
            TransportListenerDefinition aDefinition) throws Exception
    {
        String _name = aDefinition.getName();
        // Replacing the protected transport is refused only when a listener with that name already
        // exists; loading it the first time is allowed.
        if (transportListeners.containsKey(_name)
                && (params.getProtectedTransport() != null)
                && (params.getProtectedTransport().equals(_name)))
        {
            //the protected transport may not be replaced
            throw new TransportException(resources.msg(
                    "transportmgr.error.default.load"));
        }
        // The definition is stored before the listener is built, so if createListener throws, the
        // definition stays in params with no listener in the map.
        params.storeTransportDef(aDefinition);
        TransportListener _listener = createListener(aDefinition, processor);

        // This replaces any earlier listener of the same name; createListener has already stopped
        // that one.
        transportListeners.put(_name, _listener);

        // Disabled definitions are still created and registered, just not started. The info
        // message below is logged either way.
        if (aDefinition.isEnabled())
        {
           _listener.start();
        }

        logger.info(resources.msg(
                    "transportmgr.info.listener.start", _name,
                    _listener.getEndpoint("")));

        return _listener;
    }

    /**
     * Remove a transport listener.
     *
     * @param aDefinition definition of the transport to remove
     * @throws Exception if the transport cannot be removed
     */
    public synchronized void removeTransport(
            TransportListenerDefinition aDefinition)
            throws Exception
    {
        String _name = aDefinition.getName();
        // The protected transport can never be removed; getProtectedTransport() must be non-null
        // here.
        if (params.getProtectedTransport().equals(_name))
        {
            throw new TransportException(resources.msg(
                    "transportmgr.error.default.remove"));
        }
        TransportListener _listener = getTransportByName(_name);
        // The listener is stopped before its definition and map entry are dropped. An unknown name
        // still removes the definition from params.
        if (_listener != null)
        {
            _listener.stop();
        }

        params.removeTransportDef(aDefinition);
        transportListeners.remove(_name);
    }

    /**
     * @see IntegrationChangeListener#integrationChanged(IntegrationChangeEvent)
     */
    public void integrationChanged(IntegrationChangeEvent event)
    {
    }

    /**
     * Instantiates and initiates the given listener def.
     *
     * @param aDefinition
     * @param aProcessor
     * @return the initialised TransportListener with the definition's
     *         name, handler, and properties.
     * @throws Exception if the listener cannot be created
     */
    protected TransportListener createListener(
            TransportListenerDefinition aDefinition, CCMessageProcessor aProcessor) throws Exception
    {
        // An existing listener of the same name is stopped first. If building the new one then
        // fails, the old one stays in the map, stopped.
        TransportListener _result = getTransportByName(aDefinition.getName());
        if (_result != null)
        {
            _result.stop();
        }

        String _className = aDefinition.getListenerClassName();

        // create classloader for listener
        ClassLoader _transpClassLoader = IntegrationClassLoader.create(
                aDefinition.getLibraries(), this.integrationRegistry
                .getIntegrations(), TransportManager.class.getClassLoader(),
                                                                       false);
        if (logger.isDebugEnabled())
        {
            logger.debug("loading " + _className + " with " + _transpClassLoader);
        }

        // The context class loader is switched to the transport's loader while the listener and
        // handler classes are loaded and initialised, so code they run that uses the context
        // loader sees the transport's libraries. The finally block restores it even on failure.
        ClassLoader _currentCtxCl = Thread.currentThread().
                getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(_transpClassLoader);

            // instantiate instance of this transportListener
            _result = (TransportListener) Class.forName(_className, true,
                    _transpClassLoader).newInstance();

            //Use the default handler unless a plugin handler class is configured
            TransportHandler handlerImpl = null;
            // With no handler class configured, the built-in TransportHandlerImpl is used.
            // Otherwise the named class is loaded from the transport loader and must implement
            // both TransportHandler and PluginTransportHandler, or the casts throw
            // ClassCastException.
            if (StringUtils.isNullOrEmpty(aDefinition.getHandlerClass(), true))
                handlerImpl = new TransportHandlerImpl(aDefinition.getName(),
                        aProcessor, this);
            else
            {
                handlerImpl = (TransportHandler) Class.forName(aDefinition.
                        getHandlerClass(), true, _transpClassLoader).
                        newInstance();
                ((PluginTransportHandler)handlerImpl).init(aDefinition.getName(),
                        moduleRegistry, aDefinition.getProcessorModuleName(),
                        this);
            }

            // The listener gets the same class loader that was used to load it and its handler.
            _result.init(aDefinition.getName(), handlerImpl,
                       aDefinition.getProperties(),
                       _transpClassLoader);

            return _result;
        } finally {
            Thread.currentThread().setContextClassLoader(_currentCtxCl);
        }
    }

    public String getHost()
    {
        return host;
    }

    public void setHost(String aHost)
    {
        this.host = aHost;
    }

}
