/*
 * Serves as a module registry for an embedded server that comes up with four modules already
 * loaded. Every registry method is forwarded to an inner module registry. The constructor stores
 * the listener settings and then calls init, which loads the integration registry, the web
 * services container, the transport manager and the target manager in that order. The modules
 * refer to one another by the names held in the constants. The transport manager's single listener
 * is built from the stored protocol, port, context and keystore.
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

/** Wraps a module registry and preloads the integration registry,
 * WS container, transport manager and target manager modules for an
 * embedded server.
 *
 */
 class ModuleRegistryImpl
    implements ModuleRegistry
{
    private final static I18NHelper resources =
        I18NHelper.getInstance(ModuleRegistryImpl.class);
    /**
     * Every forwarded call and every module loaded by init goes to this one inner registry, so
     * getModule on this object finds the four preloaded modules by name.
     */
    private ModuleRegistry moduleRegistry = new com.jalmedex.capeconnect.module.impl.ModuleRegistryImpl(".","__tmp");
    private String protocol;  // http, https
    private int port;  // port number
    private String ctx;  // context path (can be empty)
    /**
     * Used only for HTTPS, and only when the javax.net.ssl.keyStore system property is unset.
     */
    private String keystore;   // https keystore
    
    
    // constants
    private final static String WS_CONTAINER = "WSContainer";
    private final static String INTEGRATION_REGISTRY = "IntegrationRegistry";
    private final static String TRANSPORT_MANAGER = "TransportManager";
    private final static String TARGET_MANAGER = "TargetManager";    


    ///////////////////////////////////////////////////////////////////////////
    // Constructor.
    ///////////////////////////////////////////////////////////////////////////

    public ModuleRegistryImpl(String protocol, int port, String ctx, String keystore)
        throws ModuleException
    {
	// All four fields must be set before init runs, because getTransportListener and the transport
	// property maps read them while the modules load.
	this.protocol = protocol;
        this.port = port;
        this.ctx = ctx;
        this.keystore = keystore;
        // A ModuleException from any of the four loads propagates out of the constructor, so the
        // caller receives no registry.
        init();
    }

    ///////////////////////////////////////////////////////////////////////////
    //ModuleRegistry reflector methods.
    ///////////////////////////////////////////////////////////////////////////

    public void loadModule(ModuleDefinition aModuleDef, Object aModuleParams)
        throws ModuleException
    {
        moduleRegistry.loadModule(aModuleDef, aModuleParams);
    }

    public void registerModule(Module aModule)
    {
        moduleRegistry.registerModule(aModule);
    }

    public Module getModule(String aName)
    {
        return moduleRegistry.getModule(aName);
    }

    public Iterator getAllModules()
    {
        return moduleRegistry.getAllModules();
    }

    public void shutdownModules()
    {
        moduleRegistry.shutdownModules();
    }

    /**
     * Returns the directory for the installation of CapeConnect.
     */
    public String getHomeDir() {
        return moduleRegistry.getHomeDir();
    }

    /**
     * Returns the temporary directory.
     */
    public String getTempDir() {
        return moduleRegistry.getTempDir();
    }
    
    
    private void init() throws ModuleException {
        // The transport manager is given the integration registry and container names, and both
        // are loaded ahead of it here; the container's parameters name the target manager, which
        // is loaded last.
        loadIntegrationRegistry();
        loadWSContainer();
        loadTransportManager();
        loadTargetManager();        
    }
    
    
    private void loadIntegrationRegistry() throws ModuleException {
        
        // Create the definition for the Integration Registry
        ModuleDefinition integrationRegistry = new ModuleDefinition();
        integrationRegistry.setName(INTEGRATION_REGISTRY);
        integrationRegistry.setDescription("Integration Registry");
        integrationRegistry.setClassName("com.jalmedex.capeconnect.integration.IntegrationRegistry");
        integrationRegistry.setConfigClassName(
            "com.jalmedex.capeconnect.integration.IntegrationRegistryParams");
        
        // Create the parameters for the Integration Registry
        IntegrationRegistryParams integrationParams = new IntegrationRegistryParams();
        
        // Load the module
        moduleRegistry.loadModule(integrationRegistry, integrationParams);
    }
    
    
    private void loadWSContainer() throws ModuleException {
                
        // Create the definition for the WSContainer
        ModuleDefinition wsContainer = new ModuleDefinition();
        wsContainer.setName(WS_CONTAINER);
        wsContainer.setDescription("Application Web Services Container");
        wsContainer.setClassName("com.jalmedex.capeconnect.wscontainer.WSContainer");
        wsContainer.setConfigClassName(
            "com.jalmedex.capeconnect.wscontainer.WSContainerParams");
        
        // Create the parameters for the WSContainer
        WSContainerParams wscParams = new WSContainerParams();
        // Links the container to the target manager by the same name that loadTargetManager
        // registers.
        wscParams.setTargetManagerModuleName(TARGET_MANAGER);
        wscParams.setWebservicesDir(".");   // Start from current directory
        wscParams.setEmbedded(true);
        
        // Load the module.
        moduleRegistry.loadModule(wsContainer, wscParams);
    }
    
    
    private void loadTransportManager() throws ModuleException {
        
        // Create the definition for the TransportManager
        ModuleDefinition transportManager = new ModuleDefinition();
        transportManager.setName(TRANSPORT_MANAGER);
        transportManager.setDescription("Application transport listeners");
        transportManager.setClassName("com.jalmedex.capeconnect.transport.manager.TransportManager");
        transportManager.setConfigClassName("com.jalmedex.capeconnect.transport.manager.TransportManagerParams");
        
        
        // Create the parameters for the TransportManager.
        TransportManagerParams transport = new TransportManagerParams();
        // These names must match the modules loaded by loadIntegrationRegistry and
        // loadWSContainer.
        transport.setIntegrationModuleName(INTEGRATION_REGISTRY);
        transport.setWSContainerModuleName(WS_CONTAINER);
        TransportListenerDefinition transportDef = getTransportListener();
        // Exactly one listener, whose kind follows the protocol passed to the constructor.
        transport.setTransportDefs( new TransportListenerDefinition[] {transportDef} );
        
        // Load the module
        moduleRegistry.loadModule(transportManager, transport);
    }
    
    
    private TransportListenerDefinition getTransportListener() {
        
        // Create the transport listener definition and add the request handlers.
        TransportListenerDefinition transportDef = new TransportListenerDefinition();
        
        // The WSDL request handler.  It serves the WSDL file for a web service
        RequestHandlerRegistry reg = new RequestHandlerRegistry();
        RequestHandler wsdl = new RequestHandler();
        wsdl.setName("WSDL Request Handler");
        wsdl.setHandlerClassName("com.jalmedex.capeconnect.server.requesthandlers.WSDLRequestHandler");
        // The registry holds only the WSDL handler.
        reg.setRequestHandler(new RequestHandler[] { wsdl });
        
        // Comparison is exact and case-sensitive. "HTTP" or any other value matches neither
        // branch, which leaves name, type, listener class and properties unset while the common
        // settings below are still applied.
        if ("http".equals(protocol)) {
            transportDef.setName("HttpTransport");
            transportDef.setType("HTTP");
            transportDef.setDescription("default HTTP transport");
            transportDef.setListenerClassName("com.jalmedex.capeconnect.transport.http.jetty.HttpListener");
            transportDef.setProperties(getHTTPTransportProperties());
        }
        else if ("https".equals(protocol)) {
            transportDef.setName("HttpsTransport");
            transportDef.setType("HTTPS");
            transportDef.setDescription("default HTTPS transport");
            transportDef.setListenerClassName("com.jalmedex.capeconnect.transport.http.jetty.HttpsListener");
            transportDef.setProperties(getHTTPSTransportProperties());
        }
        transportDef.setHandlerClass("com.jalmedex.capeconnect.transport.TransportHandlerImpl");
        // Requests arriving on this listener are handed to the module registered as WSContainer.
        transportDef.setProcessorModuleName(WS_CONTAINER);
        transportDef.setEnabled(true);
        transportDef.setUseSecurityPolicy(false);
        // An empty array rather than null, so no extra libraries are given to the listener.
        transportDef.setLibraries(new String[0]);
        transportDef.setRequestHandlerRegistry(reg);
        
        return transportDef;
    }
    
    
    private Map getHTTPTransportProperties() {
        Map props = new HashMap();
        props.put("port", String.valueOf(this.port));
        props.put("context", this.ctx + "/*");
        // Fixed thread bounds of 10 and 15; the HTTPS map uses the same values.
        props.put("minThreads", "10");
        props.put("maxThreads", "15");
        return props;
    }
    
    
    private Map getHTTPSTransportProperties() {
        Map props = new HashMap();
        props.put("port", String.valueOf(this.port));
        props.put("context", this.ctx + "/*");
        props.put("minThreads", "10");
        props.put("maxThreads", "15");
        // A keystore given as a JVM system property takes precedence over the one passed to the
        // constructor.
        String value = System.getProperty("javax.net.ssl.keyStore");
        if (value == null) {
            value = this.keystore;
        }
        props.put("keyStore", value);
        // Without the keyStorePassword system property a built-in default is used, and that one
        // value serves as both the store password and the key password.
        value = System.getProperty("javax.net.ssl.keyStorePassword");
        if (value == null) {
            value = "capeconnect";
        }
        props.put("password", value);
        props.put("keyPassword", value);
        // Clients are not asked for certificates.
        props.put("needClientAuth", "false");
        return props;
    }
    
    
    private void loadTargetManager() throws ModuleException {
        // Create the definition for the TargetManager
        ModuleDefinition targetManager = new ModuleDefinition();
        targetManager.setName(TARGET_MANAGER);
        targetManager.setDescription("Target Manager");
        targetManager.setClassName("com.jalmedex.capeconnect.target.TargetManager");
        targetManager.setConfigClassName("com.jalmedex.capeconnect.target.TargetManagerParams");
        
        // Create the parameters for the TargetManager module
        TargetManagerParams targetParams = new TargetManagerParams();
        // The target manager depends only on the integration registry, which init loads first.
        targetParams.setIntegrationRef(INTEGRATION_REGISTRY);
        // One adapter: the Java class target provider built by getTargetProvider.
        targetParams.setAdapterDefs(new TargetProviderDefinition[] {getTargetProvider()});
                
        // Load the module
        moduleRegistry.loadModule(targetManager, targetParams);
    }
    
    
    private TargetProviderDefinition getTargetProvider() {
        
        // Create a target definition for the Java class adapter
        TargetProviderDefinition provider = new TargetProviderDefinition();
        provider.setCategory("JavaClass");
        provider.setTypeName("JavaClass");
        provider.setTargetName("JavaClass");
        provider.setClassName("com.jalmedex.capeconnect.target.provider.JavaClassTargetProvider");
        provider.setDescription("Default Java class target provider");
        provider.setUseSecurityPolicy(false);
        // An empty map and an empty library array rather than null, so the provider gets no extra
        // settings or libraries.
        provider.setProperties(new HashMap());
        provider.setLibraries(new String[0]);
        
        return provider;
    }
}
