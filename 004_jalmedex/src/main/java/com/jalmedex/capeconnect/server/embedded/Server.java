package com.jalmedex.capeconnect.server.embedded;

import com.jalmedex.capeconnect.configstore.ConfigStore;
import com.jalmedex.capeconnect.module.ModuleRegistry;
import com.jalmedex.capeconnect.server.ServerException;
import com.jalmedex.capeconnect.server.ServerState;
import com.jalmedex.capeconnect.wscontainer.WSContainer;
import com.jalmedex.capeconnect.wscontainer.WSContainerException;
import com.jalmedex.capeconnect.wsdl.generator.WsdlGen;
import com.jalmedex.capeconnect.wsdl.generator.config.ClassComponent;
import com.jalmedex.capeconnect.wsdl.generator.config.Config;
import com.jalmedex.capeconnect.wsdl.generator.config.ConfigFactory;
import com.jalmedex.licensing.FeatureDisabledException;
import com.jalmedex.licensing.FeatureSet;
import com.jalmedex.licensing.LicenseManager;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.ProductInfo;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.net.SSLUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

/**
 * The CapeConnect Server.
 *
 */
public final class Server {

    private final static Logger logger = LogControl.getLogger(Server.class);

    private final static I18NHelper resources = I18NHelper.getInstance(com.jalmedex.capeconnect.server.Server.class);
    private final static I18NHelper embeddedResources = I18NHelper.getInstance(Server.class);

    static {
        // for HTTPS
        SSLUtils.initSSL();
    }

    /** The config store. */
    private ConfigStore configStore;

    /** The CapeStudio Server state.*/
    private ServerState state = ServerState.IDLE;

    private int port;
    private String ctx;
    private String protocol;
    private String keystore;


    /** The module registry. */
    private ModuleRegistry moduleRegistry;

    /**
     * Create a new instance of the CapeStudio Server.
     *
     * @param endpoint The servers endpoint.
     * @throws ServerException if a failure occurs during startup.
     */
    public Server(String endpoint) throws ServerException {

        // The endpoint is parsed first, so a malformed URL or unsupported host fails before any
        // license work. loadLicenses sets keystore, which start() hands to ModuleRegistryImpl, so
        // it must run before start().
        parseEndpoint(endpoint);
        loadLicenses();

        // Failures here are rewrapped with the endpoint in the message. The shutdown hook is
        // registered before start(), so it exists even if startup fails.
        try {

            logProductDetails();
            logOSDetails();

            checkJVM();

            // add shutdown hook
            Runtime.getRuntime().addShutdownHook(new ShutdownHookThread(this));


        } catch (Exception exp) {
            throw new ServerException(resources.msg("server.error.init_with_endpoint",
                                                    endpoint, exp.getMessage()), exp);
        }

        // start the server loading all modules
        start();

        logger.info(resources.msg("server.init.complete", state));
    }

    /**
     * Return the servers state.
     *
     * @return The servers state.
     */
    public ServerState getState() {
        return state;
    }

    /**
     * Start the server.
     *
     * @throws ServerException if an error occurs during startup.
     */
    public synchronized void start() throws ServerException {
        // Acts only from IDLE; a call while RUNNING or STOPPING does nothing. After stop() it
        // builds a fresh registry.
        if (state == ServerState.IDLE) {
            state = ServerState.STARTING;

            try {
                // setup module registry
                moduleRegistry = new ModuleRegistryImpl(protocol, port, ctx, keystore);

                state = ServerState.RUNNING;


            } catch (Exception exp) {
                logger.error(resources.msg("server.error.startup", exp.getMessage()), exp);

                // some modules may have started so unload them
                try {
                    // stop() only acts in RUNNING, so the state is forced here to let it unload
                    // any modules that did start; afterwards the state is IDLE and start() can be
                    // retried.
                    state = ServerState.RUNNING;
                    stop();
                } catch (ServerException sexp) {
                    logger.error(resources.msg("server.error.startup",
                                               sexp.getMessage()), sexp);
                }

                throw new ServerException(resources.msg("server.error.startup",
                                                        exp.getMessage()), exp);
            }
        }
    }

    /**
     * Publish the named web service application.
     * @param name  The name of the service.
     * @throws ServerException If a failure occurs publishing the service.
     */
    public void publish(String name) throws ServerException {
        publishWebService(name, null);
    }

    /**
     * Publish a web service using the supplied running JavaBean instance.
     * <p>The JavaBean class is analysed and a wsdl generated for it.</p>
     * @param name  The name of the service.
     * @param instance  The raw java (JavaBean) instance.
     * @throws ServerException If a failure occurs publishing the service.
     * @see com.jalmedex.capeconnect.wsdl.generator.WsdlGen#generate(Config)
     */
    public void publish(String name, Object instance) throws ServerException {
        if (instance == null) {
            throw new ServerException(embeddedResources.msg("error.bad.instance"));
        }
        publishWebService(name, instance);
    }

    /**
     * Stop the server.
     *
     * @throws ServerException if a failure occurs during server stop.
     */
    public synchronized void stop() throws ServerException {
        if (logger.isDebugEnabled()) {
            logger.debug("Server.stop() called");
        }
        // Only RUNNING triggers shutdown, so a second call, for example from the shutdown hook
        // after an explicit stop, does nothing.
        if (state == ServerState.RUNNING) {
            logger.info(resources.msg("server.shutdown.init"));

            // signal in shudown state
            state = ServerState.STOPPING;

            // shudown modules
            if (moduleRegistry != null) {
                moduleRegistry.shutdownModules();
            }

            state = ServerState.IDLE;

            logger.info(resources.msg("server.shutdown.complete", state));

        }
    }


    /**
     * Publish the web services.
     *
     * @throws ServerException If an error occurs during service publishing.
     */
    private synchronized void publishWebService(String name, Object instance) throws ServerException {

        if (state != ServerState.RUNNING) {
            throw new ServerException(embeddedResources.msg("error.server.not.running", name));
        }

        // A null or empty name is rejected before any output directory is created.
        if ((name == null) || (name.length() == 0)) {
            throw new ServerException(embeddedResources.msg("error.bad.appname"));
        }

        // if an instance is passed we need to generate the webservice
        // assets and publish it
        if (instance != null) {
            try {
                generateWSDL(name, instance);
            } catch (Exception exp) {
                // A generation failure stops the whole server; later publishes fail as not running
                // until start() is called again.
                stop();
                throw new ServerException(embeddedResources.msg("error.wsdlgen.classes", exp.getMessage()), exp);
            }
        }

        // get the container to deploy the webservice
        WSContainer container = (WSContainer)moduleRegistry.getModule("WSContainer");

        try {
            // the running instance is the target of the service; without one the target provider
            // creates it
            container.loadApplication(name, instance);
        } catch (WSContainerException exp) {
            throw new ServerException(resources.msg("error.loading.application", name, exp.getMessage()), exp);
        }
    }

    /**
     * Load the licenses.
     *
     */
    private void loadLicenses() throws ServerException {

        // The first class path entry ending in capeconnect-client.jar decides both locations. An
        // IOException is ignored, leaving keystore null and licdir either null or already set.
        StringTokenizer tokenizer = new StringTokenizer(System.getProperty("java.class.path"),
                                                        File.pathSeparator);

        File licdir = null;
        while(tokenizer.hasMoreTokens()) {

            String token = tokenizer.nextToken();

            if (token.endsWith("capeconnect-client.jar")) {
                File ccdir = new File(token).getParentFile();
                try {
                    licdir = getLicensesDir(ccdir);

                    keystore = getKeyStoreLocation(ccdir);

                } catch (IOException exp) {
                }

                break;
            }

        }

        if ((licdir == null) || (!licdir.exists())) {
            // The fallback is resolved against the working directory.
            licdir = new File(".." + File.separator + "Licenses");
        }
        LicenseManager.getInstance().addLicenses(licdir);

        try {
            // All three features are required; the first disabled one aborts startup.
            LicenseManager.getInstance().checkEnabled(FeatureSet.JAVA_CALLLHANDLER);
            LicenseManager.getInstance().checkEnabled(FeatureSet.JAVA_2_WSDL);
            LicenseManager.getInstance().checkEnabled(FeatureSet.HTTP_TRANSPORT);
        } catch (FeatureDisabledException exp) {
            throw new ServerException(exp.getMessage());
        }
    }

    /**
     * Log the CapeStudio Server information.
     */
    private void logProductDetails() {
        try {
            ProductInfo info = ProductInfo.loadProductIdent();
            Object[] ccinfo = new Object[] {info.getFullVersionInfo(), info.getProductDescription(),
                                            info.getProductCopyrightString()};
            logger.info(resources.msg("server.init.info", ccinfo));

        } catch (Exception e) {
            logger.warning(resources.msg("server.info.noinfo"));
        }
    }

    /**
     * Log the Operating System information.
     */
    private void logOSDetails() {
        Object[] _os = new Object[]
            {System.getProperty("os.name"),
             System.getProperty("os.version"),
             System.getProperty("os.arch")};

        logger.info(resources.msg("server.init.osinfo", _os));
    }

    /**
     * Log the JVM Information and reject unsupported JVM versions.
     */
    private void checkJVM() throws ServerException {

        String[] jvm = new String[] {System.getProperty("java.vm.vendor"),
                                     System.getProperty("java.vm.version"),
                                     System.getProperty("java.vm.name")};

        logger.info(resources.msg("server.init.jvminfo", jvm));

        String[] unsupported = com.jalmedex.capeconnect.server.Server.UNSUPPORTED_VM_VERSIONS;
        for(int i=0; i < unsupported.length; i++) {
            // This is a prefix match: an entry "1.3" would reject both "1.3.0" and "1.3.1_02".
            if (jvm[1].startsWith(unsupported[i])) {
                throw new ServerException(resources.msg("server.error.jvm", jvm));
            }
        }
    }

    /**
     * JavaBean instance wsdl generation.
     *
     * @param name      The application name to use for deployment.
     * @param instance  The raw java (JavaBean style).
     * @throws Exception If an error occurs.
     */
    private void generateWSDL(String name, Object instance) throws Exception {

        // create class component
        ClassComponent component = ConfigFactory.createClassComponent();
        // Only the instance's class is analysed; the instance itself is not read here.
        component.add(instance.getClass());

        Config config = ConfigFactory.createConfig();
        config.setName(name);

        // where to generate output to
        File outputDir = new File(name);
        // The output directory is named after the service and resolved against the working
        // directory. An existing directory is reused, and a plain file with that name is rejected.
        if (!outputDir.exists()) {
            if (!outputDir.mkdirs()) {
                throw new ServerException(embeddedResources.msg("error.create.outputdir",
                                                                outputDir.getCanonicalPath()));
            }
        } else {
            if (!outputDir.isDirectory()) {
                throw new ServerException(embeddedResources.msg("error.outputdir.isfile",
                                                                outputDir.getCanonicalPath()));
            }
        }
        config.setOutputDirectory(outputDir);
        config.setComponent(component);

        // generate a base uri
        config.getProperties().setBaseUri(new StringBuffer().append("http://www.vendor.example/").append(name).toString());

        // generate the WSDL
        WsdlGen.generate(config);
    }

    private void parseEndpoint(String endpoint) throws ServerException {
        URL endpointURL = null;

        try {
            endpointURL = new URL(endpoint);
        } catch (MalformedURLException exp) {
            throw new ServerException(embeddedResources.msg("error.malformedURL",
                                                            endpoint, exp.getMessage()), exp);
        }

        protocol = endpointURL.getProtocol();
        // getPort() returns -1 when the endpoint has no explicit port; it is not replaced by the
        // protocol default.
        port = endpointURL.getPort();
        ctx = endpointURL.getPath();

        if (StringUtils.isNullOrEmpty(ctx, false)) {
            ctx = "/";
        }

        String host = endpointURL.getHost();
        if (host != null) {
            // Only these two exact host strings are accepted.
            if (("localhost".equals(host)) || ("127.0.0.1".equals(host))) {
                return;
            }
        }

        throw new ServerException(embeddedResources.msg("error.unsupported.host", host));
    }

    private String getKeyStoreLocation(File ccdir) throws IOException {

        // For a jar in /opt/cc/lib this gives /opt/cc/lib/../conf/certificates/keystore.
        return new StringBuffer().append(ccdir.getCanonicalPath()).append(File.separator).
                      append("..").append(File.separator).append("conf").
                      append(File.separator).append("certificates").
                      append(File.separator).append("keystore").toString();

    }

    private File getLicensesDir(File ccdir) throws IOException {

        // Goes one level higher than the keystore: /opt/cc/lib/../../Licenses.
        return new File(new StringBuffer().append(ccdir.getCanonicalPath()).
                        append(File.separator).append("..").append(File.separator).
                        append("..").append(File.separator).append("Licenses").
                        toString());
    }

    /**
     * stop() is synchronized, so the hook waits for any start or publish in progress.
     */
    private static class ShutdownHookThread extends Thread {

        /** The server. */
        private final Server server;

        /**
         * Create a new instance of the ShutdownHookThread.
         *
         * @param server The running server.
         */
        private ShutdownHookThread(Server server) {
            this.server = server;
            setName("CapeConnect Shutdownhook");
        }

        public void run() {
            try {
                server.stop();
            } catch (ServerException e) {
                logger.error(resources.msg("server.error.stop"), e);
            }
        }
    }

}
