package com.jalmedex.capeconnect.server;

import com.jalmedex.capeconnect.api.call.CallDispatcher;
import com.jalmedex.capeconnect.api.call.CallHandler;
import com.jalmedex.capeconnect.api.call.CallHandlerRegistry;
import com.jalmedex.capeconnect.api.call.ProcessChainManager;
import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.api.message.CCMessageForwarder;
import com.jalmedex.capeconnect.api.message.CCMessageHandler;
import com.jalmedex.capeconnect.api.message.DispatchMessageHandler;
import com.jalmedex.capeconnect.api.message.EncoderDecoderFactory;
import com.jalmedex.capeconnect.api.message.EndpointStrategy;
import com.jalmedex.capeconnect.api.message.transport.CCTransport;
import com.jalmedex.capeconnect.call.Dispatcher;
import com.jalmedex.capeconnect.call.GlobalCallInterceptorHook;
import com.jalmedex.capeconnect.call.HandlerRegistry;
import com.jalmedex.capeconnect.message.GlobalXmlMessageInterceptorHook;
import com.jalmedex.capeconnect.message.LicensingHandler;
import com.jalmedex.capeconnect.message.MessageDispatcher;
import com.jalmedex.capeconnect.message.MessageTracer;
import com.jalmedex.capeconnect.message.SecurityMessageHandler;
import com.jalmedex.capeconnect.soap.process.SOAPMessageHandler;
import com.jalmedex.debug.DiagnosticBackTrace;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.system.framework.plugin.PluginLoader;
import com.jalmedex.utils.ClassUtilities;
import com.orbware.config.BaseConfigHandler;
import com.orbware.config.Config;

import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Construct a ProcessChain for the XMLMessageServlet. The process
 * is then used by the servlet to handle incoming XML Messages.
 * Construction of the ProcessChain is controlled by a named process type.
 */

public class ServerProcessChain
        implements ProcessChainManager {

    private static final String MODULE =
            ServerProcessChain.class.getName();
    protected final Logger logger =
            LogControl.getLogger(MODULE);
    /**
     * A separate "diag." logger lets the creation backtrace be enabled without turning on general
     * debug output.
     */
    protected final Logger diagnosticLogger =
            LogControl.getLogger("diag." + MODULE);

    /**
     * Singleton instance of this ProcessChainManager
     */
    private static ServerProcessChain instance;

    // implementation class of the uddi message handler.
    public static final String
            UDDI_MESSAGE_HANDLER =
            "com.jalmedex.uddi.servlet.UddiMessageHandler";

    // configuration item keys
    public static final String CONFIG_SOAP_ENCODER = "capeconnect/soap/encoder";
    public static final String CONFIG_SOAP_DECODER = "capeconnect/soap/decoder";
    // The top-level node is a list node
    private static final String CONFIG_GATEWAY_DESTS = "capeconnect/gw/targetURLs";
    // The "targetURL" key is a container node
    private static final String CONFIG_GATEWAY_DEST = CONFIG_GATEWAY_DESTS + "/targetURL";
    // Leaf nodes for individual param settings
    private static final String CONFIG_GATEWAY_TRANSPORT_CLASSNAME = "capeconnect/gw/transport";
    private static final String CONFIG_GATEWAY_FORWARDER_CLASSNAME = "capeconnect/gw/forwarder";
    private static final String CONFIG_GATEWAY_STRATEGY_CLASSNAME = "capeconnect/gw/strategy";
    /**
     * The gateway key defaults to false and the CCX key defaults to true.
     */
    private static final String GW_CONFIG_USE_SECURITY = "capeconnect/gw/use.security";
    private static final String CCX_CONFIG_USE_SECURITY = "capeconnect/ccx/use.security";

    // property key in the passed-in map telling whether security is used.
    private static final String SERVLET_CONFIG_KEY_USE_SECURITY = "useSecurity";

    /**
     * The global call-dispatcher
     */
    private CallHandler callDispatcher;
    // cache for the message forwarders
    private final Hashtable msgForwarders = new Hashtable();
    /**
     * Whether this process-chain manager has been initialised
     */
    private boolean initialised;
    // map storing all of the process-chains
    private final Map chains = new HashMap();
    /**
     * A call handler registry which maps named call handlers to their respective
     * implementations
     */
    private CallHandlerRegistry registry;
    // the configuration service
    final Config config = Config.getSystemConfig(2);
    // the call handlers registered with the call handler registry:
    // this is the list of provided implementations of the ejb and corba call
    // handlers.
    final String[][] handlerList = {
        {"EJB", "com.jalmedex.capeconnect.call.ejb.CallHandlerImpl"},
        {"CORBA", "com.jalmedex.capeconnect.call.corba.CORBACallHandler"},};

    public static final ProcessChainManager getInstance() {
        if (instance == null) {
            synchronized (ServerProcessChain.class) {
                if (instance == null) {
                    instance = new ServerProcessChain();
                }
            }
        }
        return instance;
    }

    /**
     * Every construction overwrites the static instance, so an object created directly with new
     * becomes the one getInstance returns from then on.
     */
    public ServerProcessChain() {
        instance = this;
        if (logger.isDebugEnabled()) {
            logger.debug("Created ServerProcessChain instance: " + this);
        }
        // The backtrace records who created the instance. This helps because each construction
        // replaces the singleton.
        if (diagnosticLogger.isDebugEnabled()) {
            diagnosticLogger.debug("Diagnostic Backtrace",
                    new DiagnosticBackTrace("Creator of ServerProcessChain"));
        }
    }

    /**
     * Returns the process chain for the required type of messaging.
     *
     * @param type  the type of the process-chain; message types currently supported are <b>SOAP</b>,
     *              <b>XMLGW</b>, <b>UDDI</b>, <b>PUBLISH-GW</b> and <b>INQUIRE-GW</b>
     * @param props a map of properties
     * @return a CCMessageHandler which can process XML messages
     * @throws CCException failed to create the required process chain
     */
    public CCMessageHandler getProcessChain(
            final String type, final Map props)
            throws CCException {
        // init only sets the flag. The chains themselves are created on demand below.
        if (!initialised) {
            init();
        }
        CCMessageHandler handler;
        synchronized (chains) {
            handler = (CCMessageHandler) chains.get(type);
        }
        // The chain is built outside the lock, so two threads may both build one for the same
        // type. Inside the lock the first stored chain wins and the other is dropped, so every
        // caller gets the same handler for a type.
        if (handler == null) {
            handler = createProcessChain(type, props);
            synchronized (chains) {
                if (chains.get(type) != null) {
                    handler =
                            (CCMessageHandler) chains.get(type);
                } else {
                    chains.put(type, handler);
                }
            }
        }
        return handler;
    }

    /**
     * initialise this process-chain manager
     *
     * @throws com.jalmedex.capeconnect.api.exception.CCException if the initialization fails
     */
    public synchronized void init()
            throws CCException {
        // Repeat calls do nothing.
        if (!initialised) {
            // at present, there is no default call dispatcher
            // to init.
            initialised = true;
        }
    }

    /**
     * construct the global call dispatcher. The call dispatcher is provided with a callhandler
     * registry, which allows call-handlers to be accessed by name.
     *
     * @return a CallHandler for use in the global call dispatcher
     */
    protected CallHandler createDispatcher() {

        // A fresh registry is built on each call. getCallDispatcher caches the result, so this
        // runs once per manager.
        registry = new HandlerRegistry();

        // Declared outside the loop so the catch block can report which entry failed.
        String name = null;
        String clsName = null;

        // A handler class that fails to load or instantiate is logged and skipped. The dispatcher
        // is still built, with that name missing from the registry.
        for (int i = 0; i < handlerList.length; i++) {
            try {
                name = handlerList[i][0];
                clsName = handlerList[i][1];
                CallHandler handler =
                        (CallHandler) Class.forName(clsName).newInstance();
                registry.setHandler(name, handler);
            } catch (Exception e) {
                logger.error("failed to load Call Handler for " + name +
                        ", class=" + clsName, e);
            }
        }

        // Dispatcher is a shared singleton. It is initialised before it receives the registry, and
        // the registry replaces any set earlier.
        final CallDispatcher dispatcher =
                Dispatcher.getInstance();
        dispatcher.init();
        dispatcher.setHandlerRegistry(registry);

        // Returning the hook rather than the dispatcher makes every call pass through the global
        // call interceptor.
        CallHandler interceptorHook =
                new GlobalCallInterceptorHook(
                        dispatcher);
        interceptorHook.init();
        return interceptorHook;
    }

    /**
     * Construct a process chain for handling the incoming message types; current supported types are
     * <b>SOAP</b>, <b>XMLGW</b>, <b>PUBLISH-GW</b> and <b>INQUIRE-GW</b> (for the gateway) and
     * <b>UDDI</b> (for the UDDI server).
     *
     * @param type  - type of Process chain required
     * @param props - application specific properties
     * @return CCMessageHandler
     * @throws CCException if the process-chain construction fails
     */
    protected CCMessageHandler createProcessChain(
            final String type,
            final Map props)
            throws CCException {

        if (logger.isDebugEnabled()) {
            logger.debug("Creating process chain type=" + type +
                    " props=" + props);
        }

        CCMessageHandler chain;
        if ("SOAP".equals(type)) {
            chain = createSoapChain();
            // Only the SOAP chain is wrapped in the licensing handler; gateway and UDDI chains are
            // not.
            chain = new LicensingHandler(chain);
        } else if ("XMLGW".equals(type)) {
            // The three gateway types share one builder. Each still gets its own forwarder,
            // because forwarders are cached per type.
            chain = createXmlGatewayChain(type, props);
        } else if ("UDDI".equals(type)) {
            chain = createUddiChain(props);
        } else if ("PUBLISH-GW".equals(type)) {
            chain = createXmlGatewayChain(type, props);
        } else if ("INQUIRE-GW".equals(type)) {
            chain = createXmlGatewayChain(type, props);
        } else  {
            // A null or unrecognised type fails here with a configuration error.
            // "SOAP".equals(type) and the other comparisons are safe with null.
            throw new CCException(
                    CCErrorCodeManager.ERROR_CONFIGURATION,
                    "Process type " + type +
                            " not yet supported");
        }
        // Wrapping order for every type: the type-specific chain, then the global interceptor
        // hook, then MessageTracer outermost. The tracer therefore sees each message before
        // anything else does.
        chain = new GlobalXmlMessageInterceptorHook(
                chain);
        chain = new MessageTracer(chain);
        return chain;
    }

    /*
    * Create the UDDI process chain
    */
    protected CCMessageHandler createUddiChain(
            final Map props)
            throws CCException {

        // the Message handler to dispatch XML  messages
        DispatchMessageHandler dispatchHandler =
                new MessageDispatcher(
                        getCallDispatcher());

        // set encoder/decoders for the message handler
        dispatchHandler.setEncoder(
                EncoderDecoderFactory.getEncoderForFormat(
                        "uddi"));
        dispatchHandler.setDecoder(
                EncoderDecoderFactory.getDecoderForFormat(
                        "uddi"));
        CCMessageHandler handler = null;

        //look up the java.lang.reflect.Constructor taking
        // an instance of com.jalmedex.capeconnect.api.message.CCMessageHandler
        Constructor constr = null;
        try {
            Class handlerClass =
                    ClassUtilities.loadClass(UDDI_MESSAGE_HANDLER);
            Class[] parms =
                    new Class[]{
                        CCMessageHandler.class
                    };
            // getConstructor only finds a public constructor whose single parameter is declared
            // exactly as CCMessageHandler.
            constr =
                    handlerClass.getConstructor(parms);
        } catch (ClassNotFoundException cne) {
            logger.error(
                    "failed to find message handler class " + cne);
            throw new CCException(
                    CCErrorCodeManager.ERROR_SERVER,
                    "failed to load message handler class",
                    cne);
        } catch (NoSuchMethodException nme) {
            logger.error(
                    "failed to initialize message handler class", nme);
            throw new CCException(
                    CCErrorCodeManager.ERROR_SERVER,
                    "failed to load message handler class",
                    nme);
        }

        //construct the message handler
        Object[] parms =
                new Object[]{dispatchHandler};
        try {
            // Failures inside the constructor, including exceptions it throws, end up here and are
            // reported as a server error.
            handler = (CCMessageHandler) constr.newInstance(parms);
        } catch (Exception e) {
            logger.error(
                    "failed to instantiate message handler", e);
            throw new CCException(
                    CCErrorCodeManager.ERROR_SERVER,
                    "failed to instantiate message handler",
                    e);
        }

        return handler;

    }

    /*
    * Create the default Soap process chain
    */
    protected CCMessageHandler createSoapChain()
            throws CCException {

        // the Message handler to dispatch XML  messages
        DispatchMessageHandler dispatchHandler =
                new MessageDispatcher(
                        getCallDispatcher());

        // set encoder/decoders for the message handler
        dispatchHandler.setEncoder(
                EncoderDecoderFactory.getEncoderForFormat(
                        "soap"));
        dispatchHandler.setDecoder(
                EncoderDecoderFactory.getDecoderForFormat(
                        "soap"));
        CCMessageHandler handler = null;

        //construct the message handler - soap is the default
        handler =
                new SOAPMessageHandler(dispatchHandler);

        //add the extra security message handler here if it is set - boolean property
        boolean useSecurity = (
                (BaseConfigHandler) config).getBoolean(CCX_CONFIG_USE_SECURITY, true);
        if (useSecurity) {
            try {
                // The security handler wraps the SOAPMessageHandler, so it runs before SOAP
                // processing within this chain.
                handler =
                        new SecurityMessageHandler(
                                handler,
                                config);
            } catch (CCException ccExc) {
                logger.error(
                        "failed to instantiate security message handler", ccExc);
                throw ccExc;
            }
        }

        return handler;

    }


    /**
     * Construct a message handler for processing XML forwarding
     */
    protected CCMessageHandler createXmlGatewayChain(
            final String type,
            final Map props)
            throws CCException {

        CCMessageHandler handler = null;

        // GW forwarding is done with a message forwarder instead
        // of the MessageDispatcher class.
        CCMessageForwarder forwarder =
                getMessageForwarder(type, props);

        //construct the message handler - soap is the default
        handler = new SOAPMessageHandler(forwarder);

        //security is turned off by default for the gateway
        //add the extra security message handler here if it is set - boolean property
        boolean useSecurity = false;
        //if you have the config prop passed in the map...
        if (props != null && props.containsKey(SERVLET_CONFIG_KEY_USE_SECURITY)) {
            final Object useSecurityValue = props.get(SERVLET_CONFIG_KEY_USE_SECURITY);
            if (useSecurityValue != null) {
                if (useSecurityValue instanceof Boolean) {
                    useSecurity = ((Boolean) useSecurityValue).booleanValue();
                } else if (useSecurityValue instanceof String) {
                    // Boolean.valueOf is true only for "true" in any case. Values such as "yes" or
                    // "1" turn security off.
                    useSecurity = Boolean.valueOf((String) useSecurityValue).booleanValue();
                } else {
                    logger.warning(
                            "Bad type for config property " + SERVLET_CONFIG_KEY_USE_SECURITY +
                                    " - expected Boolean, got " +
                                    useSecurityValue.getClass().getName()
                                    + " -- IGNORING PROPERTY");
                }
            }
        } else { //if not in the map, get from the cfg file
            useSecurity = ((BaseConfigHandler) config).getBoolean(GW_CONFIG_USE_SECURITY, false);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("useSecurity=" + useSecurity);
        }

        if (useSecurity) {
            try {
                handler =
                        new SecurityMessageHandler(
                                handler,
                                config);
            } catch (CCException ccExc) {
                logger.error(
                        "failed to instantiate security message handler", ccExc);
                throw ccExc;
            }
        }

        return handler;

    }

    /**
     * locate and construct a CCTransport to use to send SOAP/XML messages over
     */
    private CCTransport getMessageTransport()
            throws CCException {

        // determine which transport implementation has been requested to send
        // XML messages. The value can be an implementation class name which is
        // explicitly a CCTransport class or one of the shorthand names handled
        // below, which selects an appropriate CCTransport for the required job.

        String transportClassName =
                config.getString(
                        CONFIG_GATEWAY_TRANSPORT_CLASSNAME, true);

        // cater for configured 'shorthand' names. At present, this consists of
        // a minimal list of strings used to refer to the provided CCTransports.

        if ("http".equalsIgnoreCase(transportClassName) ||
                "https".equalsIgnoreCase(transportClassName)) {
            // "http" and "https" in any case both resolve to the same SoapHttpTransport class
            // name. Other values are passed to the loader unchanged as class names.
            transportClassName = com.jalmedex.capeconnect.message.transport.http.SoapHttpTransport.class
                    .getName();
        }

        // Use a pluginloader to construct and initialize a CCTransport.
        PluginLoader pluginLoader = new PluginLoader(
                CCTransport.class, "gateway transport");

        final CCTransport transport =
                (CCTransport) pluginLoader.loadPlugin(
                        transportClassName);

        // A null result from the loader is turned into a configuration error naming the requested
        // class.
        if (transport == null) {
            throw new CCException(
                    CCErrorCodeManager.ERROR_CONFIGURATION,
                    "failed to get transport " + transportClassName);
        }
        return transport;
    }

    /**
     * The cache is keyed by type alone. The props, including any targetURL, only take effect when
     * the forwarder for that type is first created. Later calls with other props get the cached
     * forwarder.
     */
    private CCMessageForwarder getMessageForwarder(
            final String type,
            final Map props)
            throws CCException {

        CCMessageForwarder msgForwarder =
                (CCMessageForwarder) msgForwarders.get(
                        type);
        if (msgForwarder == null) {
            //now we need to create the message forwarder on finding out that
            // it has not been issued yet

            msgForwarder = createMessageForwarder(
                    type, props);
            // The check and put are not atomic as a pair. Each Hashtable call is synchronized on
            // its own, and a later put replaces an earlier one for the same type.
            msgForwarders.put(type, msgForwarder);
        }
        return msgForwarder;
    }

    /*
    * Create a message forwarder with its destinations, strategy and transport
    */
    private CCMessageForwarder createMessageForwarder(
            final String type,
            final Map props)
            throws CCException {

        if (logger.isDebugEnabled()) {
            logger.debug(
                    "creating forwarder " + type);
        }

        // The destination is either the single target url passed in the
        // properties or the list of urls from the configuration.
        URL[] destUrls = null;

        try {
            String[] dest = null;
            // A targetURL key that is present but null falls back to the configured list. props !=
            // null is tested with && first, so the non-short-circuit & that follows cannot reach a
            // null map.
            if (props != null && props.containsKey("targetURL") &
                    props.get("targetURL") !=
                            null) {
                dest = new String[]{(String) props.get("targetURL")};
            } else {
                dest = config.getStringList(
                        CONFIG_GATEWAY_DEST, false);
            }
            if (logger.isDebugEnabled()) {
                logger.debug("targetURL=" + dest);
            }
            // The array length matches the source list, one URL per entry.
            destUrls = new URL[dest.length];
            // One malformed URL aborts the whole forwarder with a configuration error. An empty
            // list yields a forwarder with zero destinations.
            for (int i = 0; i < dest.length; i++) {
                destUrls[i] = new URL(dest[i]);
            }
        } catch (MalformedURLException mue) {
            logger.error(
                    "configuration property " + CONFIG_GATEWAY_DEST +
                            " is not a valid url - cannot create gateway");
            throw new CCException(
                    CCErrorCodeManager.ERROR_CONFIGURATION,
                    "invalid gateway destination", mue);
        }

        // load the forwarder class from a String at runtime.
        // We are sure that the extends class is of type CCMessageForwarder:
        String forwarderClassName =
                config.getString(
                        CONFIG_GATEWAY_FORWARDER_CLASSNAME, true);
        // A null or blank value, or "standard" or "std" in any case, selects
        // ForwardingMessageHandler. Any other value is taken as a class name.
        if (forwarderClassName == null || forwarderClassName.trim().length() == 0 ||
                "standard".equalsIgnoreCase(forwarderClassName) ||
                "std".equalsIgnoreCase(forwarderClassName)) {
            forwarderClassName = com.jalmedex.capeconnect.message.ForwardingMessageHandler.class
                    .getName();
        }

        // Use a pluginloader to construct and initialize a CCMessageForwarder.
        PluginLoader pluginLoader = new PluginLoader(
                CCMessageForwarder.class, "gateway forwarder");

        CCMessageForwarder msgForwarder =
                (CCMessageForwarder) pluginLoader.loadPlugin(
                        forwarderClassName);

        // A null result from the loader becomes a configuration error naming the requested
        // forwarder class.
        if (msgForwarder == null) {
            throw new CCException(
                    CCErrorCodeManager.ERROR_CONFIGURATION,
                    "failed to get forwarder " + forwarderClassName);
        }

        String strategyClassName =
                config.getString(
                        CONFIG_GATEWAY_STRATEGY_CLASSNAME, true);

        // The same shorthand rules select SimpleFailoverStrategy.
        if (strategyClassName == null || strategyClassName.trim().length() == 0 ||
                "standard".equalsIgnoreCase(strategyClassName) ||
                "std".equalsIgnoreCase(strategyClassName)) {
            strategyClassName = com.jalmedex.capeconnect.message.SimpleFailoverStrategy.class
                    .getName();
        }

        pluginLoader = new PluginLoader(
                EndpointStrategy.class, "gateway strategy");
        EndpointStrategy strategy =
                (EndpointStrategy) pluginLoader.loadPlugin(
                        strategyClassName);

        // The transport is looked up once for each new forwarder. If that lookup throws, the
        // forwarder is never returned, so nothing is put into the cache for this type.
        msgForwarder.setStrategy(strategy);
        msgForwarder.setDestinationUrls(destUrls);
        msgForwarder.setTransport(
                getMessageTransport());

        logger.info(
                "Created forwarder " + type);

        return msgForwarder;

    }

    /**
     * Return the global call handler. This call handler is accessed by
     * each process-type, and not directly by any other calling module,
     * thus enabling the interception of all calls and results.
     * <p>
     * The actual call-dispatcher is known to the process chains via the Singleton
     * pattern (see Dispatcher static methods).
     * </p>
     *
     * @return the global call handler
     * @see com.jalmedex.capeconnect.call.Dispatcher
     */
    public synchronized CallHandler getCallDispatcher()
            throws CCException {
        if (!initialised) {
            init();
        }
        // Created lazily and only once. This method and init both lock this object, and the lock
        // is reentrant, so calling init from here does not block.
        if (callDispatcher == null) {
            callDispatcher = createDispatcher();
        }
        return callDispatcher;
    }
}
