/*
 * Builds the module registry for the embedded server. Every ModuleRegistry call is passed to an
 * inner general-purpose registry. At construction it loads four modules in a fixed order:
 * integration registry, web services container, transport manager, then target manager. Each
 * module gets a ModuleDefinition naming its implementation and config classes, plus a params
 * object. The modules refer to one another through the shared name constants below. The transport
 * listener is chosen from the endpoint protocol, and its properties come from the port, context
 * and keystore passed in.
 */
package com.jalmedex.capeconnect.server.embedded;

import com.jalmedex.capeconnect.integration.IntegrationRegistryParams;
import com.jalmedex.capeconnect.module.Module;
import com.jalmedex.capeconnect.module.ModuleDefinition;
import com.jalmedex.capeconnect.module.ModuleException;
import com.jalmedex.capeconnect.module.ModuleRegistry;
import com.jalmedex.capeconnect.target.TargetManagerParams;
import com.jalmedex.capeconnect.target.TargetProviderDefinition;
import com.jalmedex.capeconnect.transport.manager.RequestHandler;
import com.jalmedex.capeconnect.transport.manager.RequestHandlerRegistry;
import com.jalmedex.capeconnect.transport.manager.TransportListenerDefinition;
import com.jalmedex.capeconnect.transport.manager.TransportManagerParams;
import com.jalmedex.capeconnect.wscontainer.WSContainerParams;
import com.jalmedex.utils.I18NHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The ModuleRegistry implementation for the embedded environment.
 *
 */
class ModuleRegistryImpl implements ModuleRegistry {

    private final static I18NHelper resources = I18NHelper.getInstance(ModuleRegistryImpl.class);

    /**
     * Inner registry that receives every delegated call and every module loaded by init; its home
     * directory is "." and its temp directory is "__tmp".
     */
    private ModuleRegistry moduleRegistry = new com.jalmedex.capeconnect.module.impl.ModuleRegistryImpl(".", "__tmp");

    private String protocol;
    private int port;
    private String ctx;
    private String keystore;

    /**
     * These names are both the registered module names and the cross-references in other modules'
     * params. Server looks up the container by the literal "WSContainer", so changing WS_CONTAINER
     * would break that lookup.
     */
    private static final  String WS_CONTAINER = "WSContainer";
    private static final  String INTEGRATION_REGISTRY = "IntegrationRegistry";
    private static final  String TRANSPORT_MANAGER = "TransportManager";
    private static final  String TARGET_MANAGER = "TargetManager";


    public ModuleRegistryImpl(String protocol, int port, String ctx, String keystore) throws ModuleException {
        this.protocol = protocol;
        this.port = port;
        this.ctx = ctx;
        this.keystore = keystore;

        // Loading happens inside the constructor, so a ModuleException from any module aborts
        // construction. The constructor does not unload modules that loaded before the failure;
        // Server.start calls stop after a failed construction.
        init();
    }

    public void loadModule(ModuleDefinition aModuleDef, Object aModuleParams) throws ModuleException {
        moduleRegistry.loadModule(aModuleDef, aModuleParams);
    }

    public void registerModule(Module aModule) {
        moduleRegistry.registerModule(aModule);
    }

    public Module getModule(String aName) {
        return moduleRegistry.getModule(aName);
    }

    public Iterator getAllModules() {
        return moduleRegistry.getAllModules();
    }

    public void shutdownModules() {
        moduleRegistry.shutdownModules();
    }

    public String getHomeDir() {
        return moduleRegistry.getHomeDir();
    }

    public String getTempDir() {
        return moduleRegistry.getTempDir();
    }

    /**
     * Loads run in this fixed order and stop at the first ModuleException, so later modules are
     * then never loaded.
     */
    private void init() throws ModuleException {

        loadIntegrationRegistry();

        loadWSContainer();

        loadTransportManager();

        loadTargetManager();
    }

    private void loadIntegrationRegistry() throws ModuleException {
        ModuleDefinition integrationRegistry = new ModuleDefinition();
        integrationRegistry.setName(INTEGRATION_REGISTRY);
        integrationRegistry.setDescription("Integration Registry");
        integrationRegistry.setClassName("com.jalmedex.capeconnect.integration.IntegrationRegistry");
        integrationRegistry.setConfigClassName("com.jalmedex.capeconnect.integration.IntegrationRegistryParams");

        IntegrationRegistryParams integrationParams = new IntegrationRegistryParams();

        moduleRegistry.loadModule(integrationRegistry, integrationParams);
    }

    private void loadWSContainer() throws ModuleException {

        ModuleDefinition wsContainer = new ModuleDefinition();
        wsContainer.setName(WS_CONTAINER);
        wsContainer.setDescription("Application Web Services Container");
        wsContainer.setClassName("com.jalmedex.capeconnect.wscontainer.WSContainer");
        wsContainer.setConfigClassName("com.jalmedex.capeconnect.wscontainer.WSContainerParams");

        WSContainerParams wscParams = new WSContainerParams();
        wscParams.setTargetManagerModuleName(TARGET_MANAGER);
        wscParams.setWebservicesDir(".");
        // Marks the container as running inside the embedded server, with web services resolved
        // from the current directory.
        wscParams.setEmbedded(true);

        moduleRegistry.loadModule(wsContainer, wscParams);
    }

    private void loadTransportManager() throws ModuleException {
        ModuleDefinition transportManager = new ModuleDefinition();
        transportManager.setName(TRANSPORT_MANAGER);
        transportManager.setDescription("Application transport listeners");
        transportManager.setClassName("com.jalmedex.capeconnect.transport.manager.TransportManager");
        transportManager.setConfigClassName("com.jalmedex.capeconnect.transport.manager.TransportManagerParams");

        TransportManagerParams transport = new TransportManagerParams();

        // Wires the transport manager to the integration registry and the container by module
        // name.
        transport.setIntegrationModuleName(INTEGRATION_REGISTRY);
        transport.setWSContainerModuleName(WS_CONTAINER);

        TransportListenerDefinition transportDef = getTransportListener();
        // The transport manager gets exactly one listener, built from the protocol given to the
        // constructor.
        transport.setTransportDefs(new TransportListenerDefinition[] {transportDef});

        moduleRegistry.loadModule(transportManager, transport);
    }

    private TransportListenerDefinition getTransportListener() {
        TransportListenerDefinition transportDef = new TransportListenerDefinition();
        RequestHandlerRegistry reg = new RequestHandlerRegistry();
        RequestHandler wsdl = new RequestHandler();

        wsdl.setName("WSDL Request Handler");
        wsdl.setHandlerClassName("com.jalmedex.capeconnect.server.requesthandlers.WSDLRequestHandler");
        // The listener's request handler registry holds only the WSDL request handler.
        reg.setRequestHandler(new RequestHandler[] {wsdl});

        // Matching is exact and case-sensitive. For any protocol other than "http" or "https",
        // neither branch runs: the definition has no name, type, listener class or properties, yet
        // it is still enabled and returned.
        if ("http".equals(protocol)) {
            transportDef.setName("HttpTransport");
            transportDef.setType("HTTP");
            transportDef.setDescription("default HTTP transport");
            transportDef.setListenerClassName("com.jalmedex.capeconnect.transport.http.jetty.HttpListener");
            transportDef.setProperties(getHTTPTransportProperties());
        } else if ("https".equals(protocol)) {
            transportDef.setName("HttpsTransport");
            transportDef.setType("HTTPS");
            transportDef.setDescription("default HTTPS transport");
            transportDef.setListenerClassName("com.jalmedex.capeconnect.transport.http.jetty.HttpsListener");
            transportDef.setProperties(getHTTPSTransportProperties());
        }

        transportDef.setEnabled(true);
        transportDef.setUseSecurityPolicy(false);
        transportDef.setLibraries(new String[0]);
        transportDef.setRequestHandlerRegistry(reg);

        return transportDef;
    }

    private Map getHTTPTransportProperties() {
        Map props = new HashMap();
        props.put("port", String.valueOf(port));
        props.put("context", new StringBuffer().append(ctx).append("/*").toString());
        // Thread pool bounds are passed as strings, like every other property in this map.
        props.put("minThreads", "10");
        props.put("maxThreads", "15");

        return props;
    }

    private Map getHTTPSTransportProperties() {
        Map props = new HashMap();
        props.put("port", String.valueOf(port));
        props.put("context", new StringBuffer().append(ctx).append("/*").toString());
        props.put("minThreads", "10");
        props.put("maxThreads", "15");

        // The javax.net.ssl.keyStore system property takes precedence over the keystore passed in.
        // The passed-in keystore is null when Server found no client jar on the class path, and
        // HashMap then stores a null value.
        String value = System.getProperty("javax.net.ssl.keyStore");
        if (value == null) {
            value = keystore;
        }
        props.put("keyStore", value);

        // The system password, or a fixed default when it is unset, is used both as the store
        // password and as the key password below.
        value = System.getProperty("javax.net.ssl.keyStorePassword");

        if (value == null) {
            value = "capeconnect";

        }
        props.put("password", value);
        props.put("keyPassword", value);
        // Client certificates are not requested on the HTTPS listener.
        props.put("needClientAuth", "false");

        return props;
    }

    private void loadTargetManager() throws ModuleException {

        ModuleDefinition targetManager = new ModuleDefinition();
        targetManager.setName(TARGET_MANAGER);
        targetManager.setDescription("Target Manager");
        targetManager.setClassName("com.jalmedex.capeconnect.target.TargetManager");
        targetManager.setConfigClassName("com.jalmedex.capeconnect.target.TargetManagerParams");

        TargetManagerParams targetParams = new TargetManagerParams();
        targetParams.setIntegrationRef(INTEGRATION_REGISTRY);
        // The target manager gets a single provider and refers to the integration registry by
        // module name.
        targetParams.setAdapterDefs(new TargetProviderDefinition[] {getTargetProvider()});

        moduleRegistry.loadModule(targetManager, targetParams);
    }

    private TargetProviderDefinition getTargetProvider() {

        // Builds the only target provider: a Java class provider with no properties, no extra
        // libraries and no security policy.
        TargetProviderDefinition provider = new TargetProviderDefinition();

        provider.setCategory("JavaClass");
        provider.setTypeName("JavaClass");
        provider.setTargetName("JavaClass");
        provider.setClassName("com.jalmedex.capeconnect.target.provider.JavaClassTargetProvider");
        provider.setDescription("Default Java class target provider");
        provider.setUseSecurityPolicy(false);
        provider.setProperties(new HashMap());
        provider.setLibraries(new String[0]);

        return provider;
    }

}
