package com.jalmedex.capeconnect.server.impl;

import com.jalmedex.capeconnect.cluster.impl.manager.ClusterManagerImpl;
import com.jalmedex.capeconnect.configstore.ConfigStore;
import com.jalmedex.capeconnect.module.Module;
import com.jalmedex.capeconnect.module.ModuleDefinition;
import com.jalmedex.capeconnect.module.ModuleDefinitions;
import com.jalmedex.capeconnect.module.ModuleRegistry;
import com.jalmedex.capeconnect.module.impl.ModuleRegistryImpl;
import com.jalmedex.capeconnect.server.Server;
import com.jalmedex.capeconnect.server.ServerConfig;
import com.jalmedex.capeconnect.server.ServerException;
import com.jalmedex.capeconnect.server.ServerState;
import com.jalmedex.capeconnect.server.ShutdownModule;
import com.jalmedex.licensing.FeatureSet;
import com.jalmedex.licensing.License;
import com.jalmedex.licensing.LicenseManager;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.management.Monitor;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.ProductInfo;
import com.jalmedex.utils.net.NetUtils;

import java.io.File;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

/**
 * The CapeConnect server, which loads and manages the configured modules.
 * The unsupported JVM versions and the shutdown module name are those of
 * the {@link Server} interface.
 */
public final class ServerImpl implements Server
{
    private Logger logger;

    private I18NHelper resources;

    /**
     * The <code>ConfigStore</code> holding the configuration.
     */
    private ConfigStore configStore;

    /**
     * The <code>ServerConfig</code>. Stored as an entity in the
     * <code>ConfigStore</code> backing store.
     */
    private ServerConfig config;
    
    /**
     * The states that this Server may be in.  State transitions in start() and stop()
     * are performed whilst the lock on the Server is held.
     * The states are public for use outside of the Server.
     */
    private ServerState state = ServerState.IDLE;
    
    /**
     * The registry of modules for this <code>Server</code>
     */
    private ModuleRegistry moduleRegistry;

    /**
     * Create this server.
     */
    public ServerImpl(String aConfigURL, String aHomeDir) throws ServerException
    {
        // The order matters. Logging and the JVM check come first, and the registry is built
        // before licensing because initLicensing resolves against its home directory. Any failure
        // other than ServerException is wrapped, keeping its cause.
        try
        {
            logger = LogControl.getLogger(Server.class);
            resources = I18NHelper.getInstance(Server.class);
            logProductDetails();
            logOSDetails();
            checkJVM();

            URL _cfgURL = NetUtils.getURL(null, aConfigURL);
            // Build the config store
            configStore = ConfigStore.getConfigStore(_cfgURL);

            // Get the server's own configuration
            config = (ServerConfig) configStore.getObject(ServerConfig.STORE_ID, ServerConfig.class);

            // Must exist before initLicensing, which reads its home directory.
            moduleRegistry = new ModuleRegistryImpl(
                aHomeDir,
                config.getTempDir());

            String _licensesDir = config.getLicensesDir();
            // Construction fails in three cases: the licenses directory is missing, no valid
            // license is found, or the JAVA_CALLLHANDLER feature check throws.
            if (!initLicensing(_licensesDir))
            {
                throw new ServerException(resources.msg("server.error.licenses"));
            }
            
            if (config.addShutdownHook()) 
            {
                // The hook calls stop(), which does nothing unless the state is RUNNING, so an
                // earlier explicit stop leaves the hook with no work.
                Runtime.getRuntime().addShutdownHook(new ShutdownHookThread(this));
                logger.info(resources.msg("server.info.shutdownhook"));
            }
            
            // Register Server shutdown as a Module.
            Module shutdownModule = new ShutdownModule(SHUTDOWN_MODULE_NAME, this);
            // Registered at construction, before start() registers the config store and the
            // configured modules.
            moduleRegistry.registerModule(shutdownModule);
        }
        catch (ServerException e)
        {
            // Rethrown unchanged so an already-localised message is not wrapped a second time.
            throw e;
        }
        catch (Exception e)
        {
            throw new ServerException(resources.msg("server.error.init", e.getMessage()), e);
        }

        // The state logged here is always IDLE.
        logger.info(resources.msg("server.init.complete", state));
    }

    /**
     * Return the current state of the Server
     */
    public ServerState getState()
    {
        return state;
    }

    /**
     * Start the server if it is idle.
     * @return <code>true</code> if the server startup was successful, i.e.
     * if <code>getState()</code> returns <code>ServerState.RUNNING</code>,
     * <code>false</code> if the server was not idle.
     */
    public synchronized boolean start() throws ServerException
    {
        // Starting is allowed only from IDLE. In STARTING, RUNNING or STOPPING this returns false
        // without side effects.
        if (state == ServerState.IDLE)
        {
            state = ServerState.STARTING;
            try
            {
                // Register the ConfigStore as a Module.
                moduleRegistry.registerModule(configStore);

                // Monitoring and the cluster manager start before the modules when the
                // ServerConfig has their settings: the modules register with the monitor, and the
                // cluster web service finds the cluster manager.
                Monitor _monitor = config.getMonitoringConfig() == null ? null
                    : new Monitor(moduleRegistry.getHomeDir(), config.getMonitoringConfig());
                ClusterManagerImpl _cluster = null;
                if (config.getClusterConfig() != null)
                {
                    _cluster = new ClusterManagerImpl();
                    _cluster.setConfigStoreURL(configStore.getConfigURL());
                    _cluster.start(moduleRegistry, config.getClusterConfig());
                    moduleRegistry.registerModule(_cluster);
                }

                // Instantiate the modules from the module definitions contained
                // in the ConfigStore
                ModuleDefinitions _moduleDefinitions = (ModuleDefinitions) configStore.getObject(
                    "ModuleDefinitions",
                    ModuleDefinitions.class);
                Iterator i = _moduleDefinitions.getIterator();
                while (i.hasNext())
                {
                    ModuleDefinition _md = (ModuleDefinition) i.next();

                    // Each module loads in its own try. A failing module, even one throwing an
                    // Error, is logged and skipped, and startup still ends in RUNNING.
                    try
                    {
                        // The config class is resolved by name, and the module's parameter object
                        // is read from the store under the module's own name.
                        Class _configClass = Class.forName(_md.getConfigClassName());
                        Object _moduleParam = configStore.getObject(_md.getName(), _configClass);
                        moduleRegistry.loadModule(_md, _moduleParam);
                    }
                    catch (Throwable e)
                    {
                        // Catch any exception or error that is thrown by the Module
                        logger.error(resources.msg("server.error.module", _md.getName()), e);
                    }
                }


                if (_cluster != null)
                    _cluster.autoJoinCluster();
                if (_monitor != null)
                    _monitor.loadComponents();

                // Ensure that we don't try to start twice
                state = ServerState.RUNNING;

                logger.info(resources.msg("server.startup.complete", state));
                
                return true;
            }
            catch (Exception e)
            {
                // We need to ensure that state is correct for shutdown.
                // Set state to RUNNING so it will try to stop properly
                state = ServerState.RUNNING;
                // The state was forced to RUNNING above so that stop() actually shuts down
                // whatever modules were already registered.
                logger.error(resources.msg("server.error.startup", e.getMessage()), e);
                try
                {
                    stop();
                }
                catch (ServerException se)
                {
                    logger.error(resources.msg("server.error.startup", se.getMessage()), se);
                }
                // If stop() completed, the state is IDLE again, so start() can be retried.
                throw new ServerException(resources.msg("server.error.startup", e.getMessage()), e);
            }
        }
        return false;
    }

    /**
     * Shut down the modules if the server is running.
     */
    public synchronized void stop() throws ServerException
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("Server.stop() called");
        }
        // Ensure that we don't try to stop twice
        if (state == ServerState.RUNNING)
        {
            logger.info(resources.msg("server.shutdown.init"));
            // If shutdownModules throws, the state stays STOPPING, and later start() and stop()
            // calls then do nothing.
            state = ServerState.STOPPING;

            moduleRegistry.shutdownModules();

            // Set the state back to IDLE
            state = ServerState.IDLE;
            logger.info(resources.msg("server.shutdown.complete", state));
        }
    }


    /**
     * Returns the Server's module registry.
     * @return the Server's <code>ModuleRegistry</code>.
     */
    public ModuleRegistry getModuleRegistry()
    {
        return moduleRegistry;
    }


    /**
     * Initialise the license manager.
     */
    private boolean initLicensing(String aLicensesDir)
    {
        // A relative directory name is resolved against the registry's home directory.
        File _licensesDir = new File(moduleRegistry.getHomeDir(), aLicensesDir);

        if (!_licensesDir.exists())
        {
            logger.warning(resources.msg("server.error.licensedir", _licensesDir.getAbsolutePath()));
            return false;
        }

        LicenseManager _licenseMgr = LicenseManager.getInstance();
        _licenseMgr.addLicenses(_licensesDir);

        // Invalid license files only produce warnings. Licensing fails only when no valid license
        // remains.
        Map _invalid = _licenseMgr.getInvalidLicenses();
        Iterator _iter = _invalid.keySet().iterator();
        while (_iter.hasNext())
        {
            File _file = (File) _iter.next();
            logger.warning(resources.msg("server.warn.invalid.license", _file.getName()));
        }

        License[] _valid = _licenseMgr.getLicenses();
        if (_valid==null || _valid.length==0)
        {
            return false;
        }
        
        try
        {
            // Any exception from the feature check counts as unlicensed.
            _licenseMgr.checkEnabled(FeatureSet.JAVA_CALLLHANDLER);
        }
        catch (Exception e)
        {
            return false;
        }

        return true;
    }

    /**
     * Log the product information
     */
    private void logProductDetails()
    {
        // Missing product information only logs a warning and never stops construction.
        try
        {
            ProductInfo _info = ProductInfo.loadProductIdent();

            Object[] _cc =
            {
                _info.getFullVersionInfo(),
                _info.getProductDescription(),
                _info.getProductCopyrightString()};
            logger.info(resources.msg("server.init.info", _cc));
        }
        catch (Exception e)
        {
            logger.warning(resources.msg("server.info.noinfo"));
        }
    }


    /**
     * Log the operating system's information
     */
    private void logOSDetails()
    {
        Object[] _os = 
            { System.getProperty("os.name"), 
              System.getProperty("os.version"), 
              System.getProperty("os.arch") };
        logger.info(resources.msg("server.init.osinfo", _os));
    }


    /**
     * Check the JVM version and throw if not a supported version
     */
    private void checkJVM() throws ServerException
    {
        String[] _jvm =
            {
            System.getProperty("java.vm.vendor"),
            System.getProperty("java.vm.version"),
            System.getProperty("java.vm.name") };
        logger.info(resources.msg("server.init.jvminfo", _jvm));

        for (int i = 0; i < UNSUPPORTED_VM_VERSIONS.length; i++)
        {
            // This is a prefix match on java.vm.version. For example, "1.2.2" is rejected, and so
            // is "1.20", while "1.4.2" passes.
            if (_jvm[1].startsWith(UNSUPPORTED_VM_VERSIONS[i]))
            {
                throw new ServerException(resources.msg("server.error.jvm", _jvm));
            }
        }
    }

    /**
     * Shutdownhook for a server
     */
    private static class ShutdownHookThread extends Thread
    {
        private final ServerImpl server;

        /**
         * Create the stop thread, which takes the server to stop
         */
        private ShutdownHookThread(ServerImpl server)
        {
            this.server = server;
            // Runs when the JVM exits. Errors are reported through the enclosing server's logger
            // and resources.
            setName("CapeConnect Shutdownhook");
        }

        /**
         * Stop the server.
         */
        public void run()
        {
            try
            {
                server.stop();
            }
            catch (ServerException e)
            {
                // Really can't do anything sensible here (other than log the error!)
                server.logger.error(server.resources.msg("server.error.stop"), e);
            }
        }
    }
}
