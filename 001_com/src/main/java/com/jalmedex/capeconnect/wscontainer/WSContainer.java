package com.jalmedex.capeconnect.wscontainer;

import com.jalmedex.capeconnect.application.ServerApplicationContext;
import com.jalmedex.capeconnect.application.config.InterceptorConfigs;
import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageProcessor;
import com.jalmedex.capeconnect.module.ModuleRegistry;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.ArrayUtils;
import com.jalmedex.utils.FileUtils;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.collections.CollectionsFactory;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.rpc.Service;

/**
 * Container for managing Web Services deployments and adaptation.
 */
public class WSContainer implements IWSContainer {

    /**
     * Internationalisation to use.
     */
    private static final I18NHelper resources = I18NHelper.getInstance(WSContainer.class);

    /**
     * An empty array of webservices containers.
     */
    private static final WSContainer[] NO_CONTAINERS = new WSContainer[0];

    /**
     * Default class of the execution controller.
     */
    private static final String DEFAULT_UNMANAGED_EXECUTION_CONTROLLER_CLASS_NAME = "com.jalmedex.capeconnect.wscontainer.ExecutionController";

    /**
     * Default class of the execution controller.
     */
    private static final String DEFAULT_MANAGED_EXECUTION_CONTROLLER_CLASS_NAME = "com.jalmedex.capeconnect.management.wscontainer.ManagedExecutionController";

    /**
     * The default controller class name. This may be suited to the mode 
     * the container is being run in, be it managed or unmanaged.
     */
    private String defaultControllerClassName;

    /**
     * My logger.
     */
    private Logger logger;

    /**
     * Registry mapping application names to call chain controllers.
     */
    private final Map controllerRegistry;

    /**
     * The logical name of the container/engine.
     */
    private final String name;

    /**
     * My configuration, set at start() time.
     */
    private WSContainerParams config;

    /**
     * Interceptor loader configured with the global interceptors.
     */
    private InterceptorLoader interceptorLoader;

    /**
     * Dummy controller for requests flagged as non-existent.
     */
    private CallChainController errorController;

    /**
     * Temporary Directory for the container.
     */
    private File tmpDir;

    /**
     * List of all the started containers.
     */
    private static final List containers = new ArrayList();

    /**
     * Statistics for the container.
     */
    private WSContainerInfo stats;

    /**
     * For getting locations.
     */
    private ModuleRegistry moduleRegistry;

    /**
     * Sub-directory in appDir for private assets
     */
    private static final String PRIVATE_DIR = "WSAR-INF";

    /**
     * Filename of the Application Descriptor
     */
    private static final String APP_DESCRIPTOR_FILE = "ws-application.xml";

    /**
     * Filename of the Deployment Descriptor
     */
    private static final String DEPLOY_DESCRIPTOR_FILE = "ws-deployment.xml";

    /**
     * The registry is wrapped as a synchronized map because request threads read it in process()
     * while deploy and drop calls change it. The logger is named after the container.
     */
    public WSContainer(String aName) {
        name = aName;
        logger = LogControl.getLogger(aName);
        controllerRegistry = Collections.synchronizedMap(CollectionsFactory.createMap(41));
    }

    /**
     *  Get the wsdl location for an application.
     *  calls getWSDLDocumentLocation() of the Service class.
     *  @param appName application name or null.
     *  @return URL of wsdl location or null.
     */
    public URL getWsdlLocation(String appName) {
        // Returns null both when the application is not registered and when its context has no
        // Service.
        ServerApplicationContext appCtx = getServerApplicationContext(appName);
        if (appCtx == null) {
            return null;
        }
        Service service = appCtx.getService();
        if (service == null) {
            return null;
        }
        return service.getWSDLDocumentLocation();
    }

    /**
     * Start the container with the given configuration.
     *
     * @param aRegistry The module registry.
     * @param aConfig The WSContainer configuration.
     */
    public void start(ModuleRegistry aRegistry, Object aConfig) throws WSContainerException {
        // The cast fails with ClassCastException unless the caller passes a WSContainerParams. The
        // config and registry must be set first because getWebservicesDir() reads both.
        config = (WSContainerParams)aConfig;
        moduleRegistry = aRegistry;
        if(!config.getEmbedded()) {
            logger.info(resources.msg("wscontainer.starting", getWebservicesDir()));
        }

        // The temp area is the module temp dir plus the configured webservices dir name.
        // deleteOnExit is only requested when this call creates the directory, and java.io.File
        // removes a directory at exit only if it is empty by then.
        tmpDir = new File(moduleRegistry.getTempDir(), config.getWebservicesDir());
        if (!tmpDir.exists()) {
            tmpDir.mkdirs();
            tmpDir.deleteOnExit();
        }

        InterceptorConfigs _globalInterceptors = config.getInterceptorConfigs();
        // The error controller and every application controller take their interceptors from this
        // loader, so it must exist before createErrorController() and loadApplications().
        interceptorLoader = new InterceptorLoader(_globalInterceptors, this.getClass().getClassLoader(), true);

        errorController = createErrorController();

        // The default controller class must be chosen before loadApplications(), which falls back
        // to it for any descriptor without a controller class. In embedded mode no applications
        // are loaded here; they come only from later load calls.
        if(config.getEmbedded()) {
            defaultControllerClassName = DEFAULT_UNMANAGED_EXECUTION_CONTROLLER_CLASS_NAME;
        } else {
            defaultControllerClassName = DEFAULT_MANAGED_EXECUTION_CONTROLLER_CLASS_NAME;
            loadApplications();
        }

        // Stats are created after the applications are loaded, and the container is listed as
        // active only once startup has finished.
        stats = new WSContainerInfo(getName());
        registerContainer(this);
        logger.info(resources.msg("wscontainer.started"));
    }

    /**
     * Shuts down the container releases held resources.
     *
     * @throws WSContainerException error
     */
    public void stop() throws WSContainerException {
        // Passing false keeps each entry in the map, so the key iterator is not changed by removal
        // while it runs. The whole registry is cleared afterwards in one step.
        synchronized (this) {
            synchronized (controllerRegistry) {
                Iterator _iterator = controllerRegistry.keySet().iterator();
                while (_iterator.hasNext()) {
                    String _name = (String)_iterator.next();
                    // A failure to dispose one application is logged and does not stop the others from
                    // being dropped.
                    try {
                        dropApplication(_name, false);
                    } catch (RuntimeException e) {
                        logger.warning(resources.msg("wscontainer.error.stopping", _name, e.getMessage()), e);
                    }
                }
                controllerRegistry.clear();
            }
        }
        stats.dispose();
        deregisterContainer(this);
        logger.info(resources.msg("wscontainer.stopped"));
    }

    /**
     * Get the name of the Container.
     *
     * @return the name of the container.
     */
    public String getName() {
        return name;
    }

    /**
     * Recieve the message and process according to the specified pipeline for
     * the respective hosted service.
     *
     * @param aRequest the incoming message
     * @return the response message
     */
    public CCMessage process(CCMessage aRequest) {
        String _appName = aRequest.getAppName();
        if (logger.isDebugEnabled()) {
            logger.info((new StringBuffer()).append("Application name is:").append(_appName).toString());
        }
        CCMessageProcessor _processor = null;
        // Requests for unknown or disabled applications are answered by the shared error
        // controller. Only requests routed to an enabled chain are counted in the stats.
        CallChainController _chain = getCallChain(_appName);
        if (_chain != null) {
            if (!_chain.isEnabled()) {
                logger.warning(resources.msg("wscontainer.warn.disabled.app", _appName));
                _processor = errorController;
            } else {
                _processor = _chain;

                // Now update the stats.
                stats.recordRequest(aRequest);
            }
        } else {
            logger.warning(resources.msg("wscontainer.warn.missing.app", _appName));
            _processor = errorController;
        }
        return _processor.process(aRequest);
    }

    /**
     * Not supported by the container; always throws an
     * UnsupportedOperationException.
     */
    public CCMessage handleError(CCMessage request, CCMessage response, Exception exception) {
        throw new UnsupportedOperationException(resources.msg("wscontainer.uoe.handleerror"));
    }

    /**
     * Get the location of the configured Webservices Directory.
     *
     * @return the webservices directory.
     */
    private String getWebservicesDir() {
        return (new StringBuffer()).append(moduleRegistry.getHomeDir()).append(File.separator).append(config.getWebservicesDir()).toString();
    }

    /**
     * Get the configured Webservices Directory.
     * 
     * @return The wsdir as a file.
     */
    public File getWebservicesDirectory() {
        return new File(getWebservicesDir());
    }

    /**
     * Get the public directory for this container.
     * 
     * @return the web services public directory.
     */
    public File getPublicDirectory() {
        String pubDir;
        // With no public dir setting, the public directory is the webservices dir name under the
        // module temp dir. Otherwise the separately configured public dir is used.
        if(config.getPublicDir() == null || config.getPublicDir().length() == 0) {
            pubDir = (new StringBuffer()).append(moduleRegistry.getTempDir()). append(File.separator).append(config.getWebservicesDir()).toString();
        } else {
            pubDir = config.getPublicDir();
        }
        return FileUtils.resolveRelativePath(pubDir);
    }

    /**
     * Retrieve a list of all the Application Contexts.
     *
     * @return  all the application contexts of the WSContainer.
     */
    public ServerApplicationContext[] getApplicationContexts() {
        ArrayList _ctxList = new ArrayList();
        // Sort the applications so they come out in alphabetical order
        String[] _appList = new String[controllerRegistry.size()];
        controllerRegistry.keySet().toArray(_appList);
        Arrays.sort(_appList);
        for (int i = 0; i < _appList.length; i++) {
            String _appName = _appList[i];
            // Applications whose controller has no context are left out of the list.
            ServerApplicationContext _sac = getServerApplicationContext(_appName);
            if (_sac != null) {
                _ctxList.add(_sac);
            }
        }
        return (ServerApplicationContext[])_ctxList.toArray(new ServerApplicationContext[_ctxList.size()]);
    }

    /**
     * Get the servce application context for a specific application.
     *
     * @param appName the application name to get the appcontext for.
     * @return the application context for a specific application.
     */
    public ServerApplicationContext getServerApplicationContext(String appName) {
        CallChainController _ec = (CallChainController)controllerRegistry.get(appName);
        if(_ec != null) {
            return _ec.getServerApplicationContext();
        }
        return null;
    }

    /**
     * List the deployed applications.
     * 
     * @return the list of deployed applications
     */
    public String[] getApplicationList() {
        String[] _appList = (String[])controllerRegistry.keySet().toArray(new String[controllerRegistry.size()]);
        Arrays.sort(_appList);
        return _appList;
    }

    /**
     * Load up the given application from the web services directory.
     *
     * @param anAppName
     * @throws WSContainerException
     */
    public void loadApplication(String anAppName) throws WSContainerException {
        loadApplication(anAppName, null);
    }

    /**
     * Enable or disable an application.
     *
     * @param appName the name of the application.
     * @param enabled true to enable the application.
     */
    public synchronized void enableApplication(String appName, boolean enabled) throws WSContainerException {
        // Fails with WSContainerException if the application is not registered. The flag is set on
        // the live descriptor, so it is not written back to the descriptor files.
        CallChainController _controller = getCallChain(appName);
        if (_controller == null) {
            throw new WSContainerException(resources.msg("wscontainer.warn.missing.app", appName));
        }

        ServerApplicationContext _sac = _controller.getServerApplicationContext();
        _sac.getApplicationDescr().setEnabled(enabled);
    }

    /**
     * Drop the given application from the container.
     */
    public void dropApplication(String anAppName) {
        dropApplication(anAppName, true);
    }

    /**
     * Deploy or redeploy an application.
     *
     * @param anAppName        the name of the application.
     * @param instance         the interface to the object to be called.
     * @throws WSContainerException   error
     */
    public void loadApplication(String anAppName, Object instance) throws WSContainerException {
        // Any existing controller for this name is disposed before the new one is built. If
        // loading then fails, the application stays absent instead of keeping its old version.
        dropApplication(anAppName, true);
        ServerApplicationLoader _appLoader = new ServerApplicationLoader(moduleRegistry, config.getTargetManagerModuleName(), this);
        File _appDir = getAppDirectoryFor(anAppName);
        loadApplication(_appLoader, _appDir, anAppName, instance);
    }
    
    /**
     * This is a specialised load which forces the application to be started in the disabled mode.
     * The descriptor files are not allowed to override the enabled setting.
     * 
     * @param anAppName        the name of the application.
     * @throws WSContainerException   error
     */
    public void loadAndDisableApplication(String anAppName) throws WSContainerException {
        dropApplication(anAppName, true);
        ServerApplicationLoader _appLoader = new ServerApplicationLoader(moduleRegistry, config.getTargetManagerModuleName(), this);
        File _appDir = getAppDirectoryFor(anAppName);
        // forceDisabledMode is applied after the descriptors have been read, so it overrides any
        // enabled setting they contain.
        loadApplication(_appLoader, _appDir, anAppName, true, null, true);
    }

    /**
     * Undeploy an application from the web services directory
     * and unregister it from the container.
     * @param anAppName app name. 
     * @throws WSContainerException
     */
    public void removeApplication(String anAppName) throws WSContainerException {
        // Protected applications are refused before anything is dropped or deleted.
        if (isProtectedApp(anAppName)) {
            throw new WSContainerException(resources.msg("wscontainer.error.protected", anAppName));
        }

        try {
            File _wsdir = getAppDirectoryFor(anAppName);
            // When the application directory is absent, nothing is dropped and no error is raised,
            // even if the name is still registered.
            if (_wsdir.exists()) {
                // Drop from registry.
                boolean _dropped = dropApplication(anAppName, true);
                // The directory is only cleaned once the application has actually been
                // unregistered, so a name that was never loaded fails here with its files left in
                // place.
                if (!_dropped) {
                    throw new WSContainerException(resources.msg("wscontainer.error.drop", anAppName));
                }

                // Delete wsdir and contents.
                boolean _cleaned = FileUtils.cleanDirectory(_wsdir, true, false);
                if (!_cleaned) {
                    throw new WSContainerException(resources.msg("wscontainer.error.remove", anAppName));
                } else {
                    _wsdir.delete();
                    logger.info(resources.msg("wscontainer.info.removed.app", anAppName));
                }
            }
        } catch (IOException e) {
            throw new WSContainerException(resources.msg("wscontainer.error.io", anAppName, e.getMessage()), e);
        }
    }

    /**
     * Check to see if this service is protected from removal.
     */
    public boolean isProtectedApp(String appName) {
        // Names are matched exactly and case-sensitively. getProtectedApps() must not return null.
        String[] _protectedApps = config.getProtectedApps();
        for (int i = 0; i < _protectedApps.length; i++) {
            if (_protectedApps[i].equals(appName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the directory corresponding to the given application name.
     *
     * @param anAppName app name
     * @return the directory corresponding to the given application name.
     */
    public File getAppDirectoryFor(String anAppName) {
        return new File(getWebservicesDir(), anAppName);
    }

    /**
     * Returns a directory for private assets given the name of the application.
     *
     * @param anAppName app name.
     */
    public File getPrivateDirectoryFor(String anAppName) {
        return new File(getAppDirectoryFor(anAppName), PRIVATE_DIR);
    }

    /**
     * Returns a file for the application descriptor corresponding to the given application name.
     *
     * @param anAppName app name.
     */
    public File getAppDescriptorFor(String anAppName) {
        // The copy under WSAR-INF wins. Otherwise the path in the application directory is
        // returned whether or not it exists, so callers must check for the file themselves.
        File appDescriptor = new File(getPrivateDirectoryFor(anAppName), APP_DESCRIPTOR_FILE);
        if (appDescriptor.exists() && appDescriptor.isFile()) {
            return appDescriptor;
        }

        // Either the file doesn't exist or it isn't a file - check in app directory.
        return new File(getAppDirectoryFor(anAppName), APP_DESCRIPTOR_FILE);
    }

    /**
     * Returns a file for the deployment descriptor corresponding to the given application name.
     *
     * @param anAppName
     */
    public File getDeployDescriptorFor(String anAppName) {
        // Same lookup order as the application descriptor: WSAR-INF first, then the application
        // directory, with no existence check on the fallback.
        File deployDescriptor = new File(getPrivateDirectoryFor(anAppName), DEPLOY_DESCRIPTOR_FILE);
        if (deployDescriptor.exists() && deployDescriptor.isFile()) {
            return deployDescriptor;
        }

        // Either the file doesn't exist or it isnt a file - check in the app directory.
        return new File(getAppDirectoryFor(anAppName), DEPLOY_DESCRIPTOR_FILE);
    }

    /**
     * The target provider module has changed, which will have
     * affected the target controller implementations used by
     * Application contexts. Applications using the changed target
     * are reloaded so the Application Loader can pick up the latest
     * target managers.
     *
     * @throws WSContainerException
     */
    public void targetProviderChanged(String changedTargetName) throws WSContainerException {
        // This iterates over a snapshot array, so reloading (which removes and re-puts registry
        // entries) does not disturb the loop. Every descriptor must have a non-null target name.
        ServerApplicationContext[] _apps = getApplicationContexts();
        for (int i = 0; i < _apps.length; i++) {
            String _targetName = _apps[i].getApplicationDescr().getAdapterParams().getTargetName();
            if (_targetName.equals(changedTargetName)) {
                loadApplication(_apps[i].getApplicationName());
            }
        }
    }

    /**
     * Retrieve the call chain for the given application
     *
     * @param appName
     * @return Call Chain for application.
     */
    public CallChainController getCallChain(String appName) {
        return (CallChainController)controllerRegistry.get(appName);
    }

    /**
     * Drop the existing application from the container.
     * 
     * @param anAppName the name of the appliction to drop.
     * @param aRemoveFromRegistryBool true to remove from the registry.
     */
    synchronized private boolean dropApplication(String anAppName, boolean aRemoveFromRegistryBool) {
        return dropApplication(anAppName, aRemoveFromRegistryBool, true);
    }

    synchronized private boolean dropApplication(String anAppName, boolean aRemoveFromRegistryBool, boolean verbose) {
        // With removal off, the chain is disposed but its entry stays in the map; stop() relies on
        // this while iterating the keys.
        CallChainController _chain = (CallChainController)(aRemoveFromRegistryBool ? controllerRegistry.remove(anAppName)
                         : controllerRegistry.get(anAppName));
        boolean _success = false;
        // Returns false when nothing was registered under the name.
        if (_chain != null) {
            _chain.dispose();
            System.gc();
            _success = true;
            if (verbose) {
                logger.info(resources.msg("wscontainer.info.dropped.app", anAppName));
            }
        }

        return _success;
    }

    private CallChainController createErrorController() throws WSContainerException {
        // Requests for missing or disabled applications run through this controller with the
        // global interceptors and a MissingApplicationContext.
        ServerApplicationContext _errorAppContext = new MissingApplicationContext();

        CallChainController result = new ExecutionController();
        result.init(_errorAppContext, 
                    interceptorLoader.getMessageInterceptors(),
                    interceptorLoader.getSoapInterceptors(), 
                    interceptorLoader.getCallInterceptors()
                    );

        return result;
    }

    private synchronized void loadApplications() {
        // Loop through web services directory and load objects
        ServerApplicationLoader _appLoader = new ServerApplicationLoader(moduleRegistry, config.getTargetManagerModuleName(), this);

        File[] _appDirs = getAllAppDirectories();
        // listFiles gives null when the webservices directory is missing or cannot be read. In
        // that case startup continues with no applications.
        if(_appDirs == null) {
            logger.warning(resources.msg("wscontainer.warn.no.app.dir"));
            return;
        }

        for (int i = 0; i < _appDirs.length; i++) {
            String _appName = getAppNameFor(_appDirs[i]);
            try {
                // A failing application is logged and skipped, so one bad directory does not stop
                // the rest from loading. Each directory's name becomes the application name.
                loadApplication(_appLoader, _appDirs[i], _appName);
            } catch (Exception e) {
                logger.error(resources.msg("wscontainer.error.loading.app", _appName), e);
            }
        }
    }

    private synchronized void loadApplication(ServerApplicationLoader theAppLoader, File theApplicationLocation, String theAppName) throws WSContainerException {
        loadApplication(theAppLoader, theApplicationLocation, theAppName, true, null, false);
    }

    private synchronized void loadApplication(ServerApplicationLoader theAppLoader, File theApplicationLocation, String theAppName, Object instance) throws WSContainerException {
        loadApplication(theAppLoader, theApplicationLocation, theAppName, true, instance, false);
    }

    private synchronized void loadApplication(ServerApplicationLoader theAppLoader, File theApplicationLocation, String theAppName, boolean verbose, Object instance, boolean forceDisabledMode) throws WSContainerException {
        ServerApplicationContext _appCtx = theAppLoader.createAppContext(theApplicationLocation, theAppName, tmpDir, instance);
        
        if(forceDisabledMode) {
            _appCtx.getApplicationDescr().setEnabled(false);
        }
        
        // A blank or null controller class name falls back to the mode default chosen in start().
        // The name is trimmed before loading.
        String controllerClassName = _appCtx.getApplicationDescr().getControllerClassName();
        if(StringUtils.isNullOrEmpty(controllerClassName, true)) {
            controllerClassName = defaultControllerClassName;
        }

        CallChainController _controller = createExecutionController(_appCtx, interceptorLoader, controllerClassName.trim());

        // put replaces an existing entry without disposing it. That is why the public load paths
        // drop the old controller before reaching this point.
        controllerRegistry.put(theAppName, _controller);

        String _enabled = null;
        if (_appCtx.getApplicationDescr().isEnabled()) {
            _enabled = resources.msg("wscontainer.app.enabled");
        } else {
            _enabled = resources.msg("wscontainer.app.disabled");
        }

        if (verbose) {
            logger.info(resources.msg("wscontainer.info.loaded.app", theAppName, _enabled));
        }
    }

    private CallChainController createExecutionController(ServerApplicationContext appCtx, InterceptorLoader interceptorLoader, String controllerClassName) throws WSContainerException {
        Thread thread = Thread.currentThread();
        ClassLoader oldClassLoader = thread.getContextClassLoader();

        CallChainController controller = null;

        try {
            // The controller class is resolved, and init() runs, with the application's class
            // loader as context loader. The previous loader is restored in the finally block even
            // when loading fails.
            thread.setContextClassLoader(appCtx.getClassLoader());

            Class controllerClass = appCtx.getClassLoader().loadClass(controllerClassName);

            // newInstance needs a public no-argument constructor. A controller that was created
            // but failed in init() is disposed before the exception is rethrown.
            controller = (CallChainController)controllerClass.newInstance();

            controller.init(appCtx, 
                    interceptorLoader.getMessageInterceptors(), 
                    interceptorLoader.getSoapInterceptors(), 
                    interceptorLoader.getCallInterceptors()
                    ); 

            return controller;
        } catch (Exception e) {
            WSContainerException wsce = new WSContainerException(resources.msg("apploader.error.controller", controllerClassName), e);
            if (controller != null) {
                controller.dispose();
            }

            throw wsce;
        } finally {
            thread.setContextClassLoader(oldClassLoader);
        }
    }

    private File[] getAllAppDirectories() {
        File _wsDir = new File(getWebservicesDir());
        return _wsDir.listFiles(new FileFilter() {
            public boolean accept(File pathname) {
                return pathname.isDirectory();
            }
        });
    }

    private String getAppNameFor(File anApplicationDirectory) {
        return anApplicationDirectory.getName();
    }

    /**
     * Register a container.
     *
     * @param container The container to add.
     */
    private static synchronized void registerContainer(WSContainer container) {
        containers.add(container);
    }

    /**
     * Deregister a container.
     * @param container The container to deregister.
     */
    private static synchronized void deregisterContainer(WSContainer container) {
        // Matches by identity, not equals(), and removes only one entry even if the same container
        // was registered twice.
        for (int i = containers.size(); --i >= 0; ) {
            if (container == containers.get(i)) {
                containers.remove(i);
                break;
            }
        }
    }

    /**
     * Get all the active containers.
     *
     * @return the started containers; an empty array if there are none.
     */
    public static synchronized WSContainer[] getActiveContainers() {
        // The shared empty array is returned when none are active. In every other case a new array
        // is built, so callers cannot change the static list through the result.
        if (containers.size() == 0) {
            return NO_CONTAINERS;
        }
        if (containers.size() == 1) {
            return new WSContainer[]{(WSContainer)containers.get(0)};
        }

        return (WSContainer[])ArrayUtils.listToArray(containers, WSContainer.class);
    }

}
