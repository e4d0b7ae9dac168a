/*
 * Loads each application found as a subdirectory of the web services directory, builds a call
 * chain controller for it and keeps the controllers in a synchronized map keyed by application
 * name. process routes each message by its application name to that controller. If the name is
 * unknown or the application is disabled, the message goes to a shared error controller instead.
 * start must run first: it sets the configuration, module registry, temp directory, interceptor
 * loader and error controller that the other methods read. Applications can be reloaded, removed,
 * or reloaded together when their target changes. stop disposes every controller and empties the
 * map.
 */
package com.jalmedex.capeconnect.wscontainer;

import com.jalmedex.capeconnect.application.ServerApplicationContext;
import com.jalmedex.capeconnect.application.config.InterceptorConfigs;
import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageProcessor;
import com.jalmedex.capeconnect.module.Module;
import com.jalmedex.capeconnect.module.ModuleRegistry;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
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
import java.util.Map;

/**
 * The WSContainer class loads and manages applications.
 */
public class WSContainer
    implements Module, com.jalmedex.capeconnect.message.CCMessageProcessor, 
			   com.jalmedex.capeconnect.wscontainer.ResourceLocationProvider,
			   com.jalmedex.capeconnect.wscontainer.IApplicationsContainer {
	
    //=================================================================================
    // Logger and I18N
    //=================================================================================

    private Logger logger;
    private static final I18NHelper resources = 
        I18NHelper.getInstance(WSContainer.class);


    //=================================================================================
    // Private fields
    //=================================================================================

    private final Map controllerRegistry;
    
    /**
     * The module name, also used as the logger name.
     */
    private final String name;

    /**
     * Supplies the home and temp directories. It is set only in start, so the path methods throw
     * NullPointerException before then.
     */
    private ModuleRegistry moduleRegistry;
    
    /**
     * Cast from the start argument. It holds the web services directory name, the embedded flag,
     * the protected application names, the public directory and the global interceptor configs.
     */
    private WSContainerParams config;

	/**
	 * Built from the global interceptor configs in start. Every controller created here takes its
	 * message, SOAP and call interceptors from it.
	 */
	private InterceptorLoader interceptorLoader;
    
	/**
	 * Handles messages addressed to unknown or disabled applications; it is backed by a
	 * MissingApplicationContext.
	 */
	private CallChainController errorController;

    /**
     * Per-container directory under the registry's temp directory, passed to the loader when each
     * application context is created.
     */
    private File tmpDir;
    

    //===========================================================
    // Constructors
    //===========================================================

    /**
     * Service Container Constructor 
     */
    public WSContainer(String aName) {
        name = aName;
        logger = LogControl.getLogger(aName);
        // Each single get, put or remove is synchronized on the wrapper. Iterating over the keys
        // needs the map's own lock, which stop takes.
        controllerRegistry = Collections.synchronizedMap(CollectionsFactory.createMap(41));
    }

    public URL getWsdlLocation(String appName) {
        // Throws NullPointerException if the application is not loaded, since
        // getServerApplicationContext then returns null.
        return getServerApplicationContext(appName).getService().getWSDLDocumentLocation();
    }

    //===========================================================
    // Module methods
    //===========================================================

    public void start(ModuleRegistry aRegistry, Object aConfig) throws WSContainerException {
        // aConfig must be a WSContainerParams; any other type fails the cast with
        // ClassCastException.
        config = (WSContainerParams) aConfig;
        moduleRegistry = aRegistry;
        
        // Embedded mode skips this message and the loading from disk below. Applications then come
        // only from explicit loadApplication calls.
        if (!config.getEmbedded()) {
            logger.info(resources.msg("wscontainer.starting", getWebservicesDir()));			
		}

		tmpDir = new File(moduleRegistry.getTempDir(), config.getWebservicesDir());
		// The directory is created only if it is missing. It is then marked for deletion at JVM
		// exit, which removes it only if it is empty by then.
		if (!tmpDir.exists()) {
			tmpDir.mkdirs();
			tmpDir.deleteOnExit();
		}

		InterceptorConfigs _globalInterceptors = config.getInterceptorConfigs();
		// Created before the error controller and before any application is loaded, because both
		// take their interceptor arrays from this loader.
		interceptorLoader = new InterceptorLoader(_globalInterceptors, getClass().getClassLoader(), true);
		
		errorController = createErrorController();
		
        if (!config.getEmbedded()) {
            loadApplications();
		}

        logger.info(resources.msg("wscontainer.started"));
    }
    
    public synchronized void stop() throws WSContainerException {
        // The map's lock keeps the key iteration valid while each controller is disposed. Removal
        // is off in dropApplication so the iterator is not invalidated; the map is cleared in one
        // step afterwards.
        synchronized (controllerRegistry) {
            Iterator _iterator = controllerRegistry.keySet().iterator();
            while (_iterator.hasNext()) {
                String _name = (String) _iterator.next();
                try {
                    dropApplication(_name, false  );
                } catch (RuntimeException e) {
                    logger.warning(resources.msg("wscontainer.error.stopping", _name, e.getMessage()), e);
                }
            }
            controllerRegistry.clear();
        }
        logger.info(resources.msg("wscontainer.stopped"));
    }

    //===========================================================
    // Module's Server methods
    //===========================================================

    public String getName() {
        return name;
    }

    public CCMessage process(CCMessage aRequest) {
        String _appName = aRequest.getAppName();

        if (logger.isDebugEnabled()) {
        	// Logged at info level, but only when debug is enabled.
        	logger.info("Application name is:" + _appName);
        }

        CCMessageProcessor _processor = null;
        
        // Example: a registered application whose descriptor is disabled is routed to
        // errorController with one warning. An unregistered name also goes there, with a different
        // warning.
        CallChainController _chain = (CallChainController) controllerRegistry.get(_appName);
		if(_chain != null) {
			if(!_chain.isEnabled()){
				logger.warning(resources.msg("wscontainer.warn.disabled.app", _appName));
				_processor = errorController;
			}
			else {
				_processor = _chain;
			}
		}
		else {
			logger.warning(resources.msg("wscontainer.warn.missing.app", _appName));
			_processor = errorController;
		}
        
		// Whatever the chosen processor returns, including null, goes back to the caller
		// unchanged.
		return _processor.process(aRequest);
    }

    public CCMessage handleError(CCMessage request, CCMessage response, Exception exception) {
        // The container itself never builds error replies; this method always throws.
        throw new UnsupportedOperationException(resources.msg("wscontainer.uoe.handleerror"));
    }
    
    
    //===========================================================
    // WSContainer specifics
    
    public String getWebservicesDir() {
        // Example: home directory /srv/cc and web services directory webservices give
        // /srv/cc/webservices on a system whose separator is a slash.
        return moduleRegistry.getHomeDir() + File.separator + config.getWebservicesDir();
    }
    
    public File getWebservicesDirectory() {
        return new File(getWebservicesDir());
    }
    
    public File getPublicDirectory() {
        // A null or empty public directory setting falls back to the web services directory name
        // under the registry temp directory, the same path as tmpDir.
        if (config.getPublicDir() == null || config.getPublicDir().length() == 0) {
            return new File(moduleRegistry.getTempDir() + File.separator + config.getWebservicesDir());
        }
        else {
            return new File(config.getPublicDir());
        }
    }
    
    public ServerApplicationContext[] getApplicationContexts() {
    	ArrayList _ctxList = new ArrayList();
		// The names are copied and sorted first, so contexts come back in name order. A name whose
		// entry is gone by the time of lookup yields null and is skipped.
		String[] _appList = new String[controllerRegistry.size()];
		controllerRegistry.keySet().toArray(_appList);
		Arrays.sort(_appList);
		for (int i = 0; i < _appList.length; i ++) {
			String _appName = _appList[i];
			ServerApplicationContext _sac = getServerApplicationContext(_appName);
			if (_sac != null) {
				_ctxList.add(_sac);
			}
		}

		return (ServerApplicationContext[]) _ctxList.toArray(new ServerApplicationContext[_ctxList.size()]);
    }

    /** Returns the context of the named application, or null if it is not loaded */
    public ServerApplicationContext getServerApplicationContext(String appName) {
		CallChainController _ec = (CallChainController) controllerRegistry.get(appName);
		if (_ec != null) {
			return _ec.getServerApplicationContext();
		}
		return null;
    }
    
	/** Returns an array of application names loaded */
	public String[] getApplicationList() {
		String[] _appList = (String[]) controllerRegistry.keySet().toArray(new String[controllerRegistry.size()]);
		// String natural order is case-sensitive, so Zeta sorts before alpha.
		Arrays.sort(_appList);
		return _appList;
	}
	
    /**
     * Any existing controller is removed and disposed first, then a fresh loader registers a new
     * one. If loading fails, the application stays unregistered.
     */
    public void loadApplication(String anAppName) throws WSContainerException {
    	//need to stop and replace controller for the application
    	dropApplication(anAppName, true);

		ServerApplicationLoader _appLoader = new ServerApplicationLoader(moduleRegistry, config.getTargetManagerModuleName());
		File _appDir = getAppDirectoryFor(anAppName);
		loadApplication(_appLoader, _appDir, anAppName);

    }
    
    public void removeApplication(String anAppName) throws WSContainerException {
    	// Protected names from the config are refused before anything on disk or in the registry
    	// is touched.
    	if (isProtectedApp(anAppName)) {
			throw new WSContainerException(resources.msg("wscontainer.error.protected", anAppName));
    	}
        try {
            File _wsdir = getAppDirectoryFor(anAppName);

            // If the directory is absent, nothing happens, even if a controller is still
            // registered under that name.
            if (_wsdir.exists()) {
                boolean _dropped = dropApplication(anAppName, true);
                // An existing directory with no registered controller counts as a failure, and its
                // files are left in place.
                if (!_dropped) {
                	throw new WSContainerException(resources.msg("wscontainer.error.drop", anAppName));
                }
                // The directory itself is deleted only after its contents were cleaned
                // successfully.
                boolean _cleaned = FileUtils.cleanDirectory(_wsdir, true, false);
                if (!_cleaned) {
                	throw new WSContainerException(resources.msg("wscontainer.error.remove", anAppName));
                }
                else {
                    // last rites
                    _wsdir.delete();
                    logger.info(resources.msg("wscontainer.info.removed.app", anAppName));
                }
            }

        } catch (IOException e) {
	        // IO failures from cleaning are wrapped together with the application name and the
	        // original message.
	        throw new WSContainerException(resources.msg("wscontainer.error.io", anAppName, e.getMessage()), e);
        }

    }

    public boolean isProtectedApp(String appName) {
    	// Exact, case-sensitive match against the configured names; the config must return a
    	// non-null array.
    	String[] _protectedApps = config.getProtectedApps();
    	for (int i = 0; i < _protectedApps.length; i++) {
    		if (_protectedApps[i].equals(appName)) {
    			return true;
    		}
    	}
    	return false;
    }

    public File getAppDirectoryFor(String anAppName) {
        return new File(getWebservicesDir(), anAppName);
    }

	/**
	 * Method that is triggered when a target provider has changed. 
	 * It will need to reload all applications that have the given target name in their application.xml
	 */
	public void targetProviderChanged(String changedTargetName) throws WSContainerException {
		// Works on a snapshot of the contexts, so reloading, which replaces map entries, does not
		// disturb the loop.
		ServerApplicationContext[] _apps = getApplicationContexts();
		for (int i=0; i<_apps.length; i++) {
			String _targetName = _apps[i].getApplicationDescr().getAdapterParams().getTargetName();
			// Each application must name a target; a null target name throws NullPointerException
			// here. Example: if A and B both target db1 and db1 changes, both are reloaded, A
			// before B.
			if (_targetName.equals(changedTargetName)) {
				loadApplication(_apps[i].getApplicationName());
			}
		}
	}

	/**
	 * Disposes the CallController of the application, optionally removing it from the registry
	 * 
	 * @param anAppName The name of the application that should be dropped
	 * @return true if a controller was found and disposed, false otherwise
	 */
    private synchronized boolean dropApplication(String anAppName, boolean aRemoveFromRegistryBool) {
    	// Logs the drop by default.
    	return dropApplication(anAppName, aRemoveFromRegistryBool, true);
    }

	/**
	 * Disposes the CallController of the application, optionally removing it from the registry
	 * 
	 * @param anAppName The name of the application that should be dropped
	 * @return true if a controller was found and disposed, false otherwise
	 */
    private synchronized boolean dropApplication(String anAppName, boolean aRemoveFromRegistryBool, boolean verbose) {
        // With removal, the entry is taken out and returned in one call. Without it, as in stop,
        // the entry stays until the caller clears the map.
        CallChainController _chain = (CallChainController)
        	(aRemoveFromRegistryBool ? controllerRegistry.remove(anAppName) : controllerRegistry.get(anAppName));
        boolean _success = false;
        if (_chain != null) {
            // Disposing releases the controller. System.gc afterwards is only a request to the JVM
            // to reclaim it.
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
		// The error controller runs on a MissingApplicationContext but gets the same global
		// interceptors as real applications, so replies for unknown applications pass through them
		// too.
		ServerApplicationContext _errorAppContext = new MissingApplicationContext();
		return new ExecutionController(_errorAppContext, 
				interceptorLoader.getMessageInterceptors(), 
				interceptorLoader.getSoapInterceptors(), 
				interceptorLoader.getCallInterceptors());
	}

      
    private synchronized void loadApplications() {
		// One loader is shared by every application loaded in this pass.
		ServerApplicationLoader _appLoader = new ServerApplicationLoader(moduleRegistry, config.getTargetManagerModuleName());
        File[] _appDirs = getAllAppDirectories();

        // listFiles returns null when the directory is missing or unreadable; startup then
        // continues with no applications.
        if (_appDirs == null) {
            logger.warning(resources.msg("wscontainer.warn.no.app.dir"));
            return;
        }

        for (int i = 0; i < _appDirs.length; i++) {
            String _appName = getAppNameFor(_appDirs[i]);
            try {
            	 // A failure in one application is logged, and the remaining directories still
            	 // load.
            	 loadApplication(_appLoader, _appDirs[i], _appName);
            } catch (WSContainerException e) {
                logger.error(resources.msg("wscontainer.error.loading.app", _appName), e);
            }
        }
    }
        
    private synchronized void loadApplication(ServerApplicationLoader theAppLoader, File theApplicationLocation, String theAppName) throws WSContainerException {
    	loadApplication(theAppLoader, theApplicationLocation, theAppName, true);
    }
    
    private synchronized void loadApplication(ServerApplicationLoader theAppLoader, File theApplicationLocation, String theAppName, boolean verbose) throws WSContainerException {
		// If creating the context fails, the exception is thrown before anything is registered.
		ServerApplicationContext _appCtx = theAppLoader.createAppContext(theApplicationLocation, theAppName, tmpDir);
		CallChainController _controller;

		String controllerClassName = _appCtx.getApplicationDescr().getControllerClassName();
		// With a missing or empty controller class name, the default ExecutionController is used.
		if ( StringUtils.isNullOrEmpty(controllerClassName, true) ) {
			_controller = new ExecutionController(_appCtx, 
					interceptorLoader.getMessageInterceptors(), 
					interceptorLoader.getSoapInterceptors(), 
					interceptorLoader.getCallInterceptors());
		}
		else {
			// try to load the new call controller from the classname defined in application.xml
			_controller = createCustomController(_appCtx, interceptorLoader, controllerClassName);
		}
		
		// put replaces any entry of the same name. Only the public loadApplication disposes an
		// earlier controller beforehand.
		controllerRegistry.put(theAppName, _controller);

		String _enabled = null;
		// Disabled applications are still registered; process sends their messages to the error
		// controller.
		if (_appCtx.getApplicationDescr().isEnabled()) {
			_enabled = resources.msg("wscontainer.app.enabled");
		}
		else {
			_enabled = resources.msg("wscontainer.app.disabled");
		}
		
		if (verbose) {
			logger.info(resources.msg("wscontainer.info.loaded.app", theAppName, _enabled));
		}
		
    }
    
    private CallChainController createCustomController(ServerApplicationContext appCtx, InterceptorLoader interceptorLoader, String controllerClassName) throws WSContainerException {
		Thread thread = Thread.currentThread();
		ClassLoader oldClassLoader = thread.getContextClassLoader();
		try {
			// The application's class loader is the thread context loader while the class is
			// loaded, instantiated and initialised. Code that uses the context loader therefore
			// sees the application's classes; finally restores the previous loader even on
			// failure.
			thread.setContextClassLoader(appCtx.getClassLoader());
			Class controllerClass = appCtx.getClassLoader().loadClass(controllerClassName);
			// Needs a public no-argument constructor. A class that is not a CallChainController
			// fails the cast, and like any failure here this is wrapped in WSContainerException.
			CallChainController controller = ((CallChainController) controllerClass.newInstance());
			// The setters run before init, so init can rely on the context and all three
			// interceptor arrays.
			controller.setServerApplicationContext(appCtx);
			controller.setMessageInterceptors(interceptorLoader.getMessageInterceptors());
			controller.setSoapInterceptors(interceptorLoader.getSoapInterceptors());
			controller.setCallInterceptors(interceptorLoader.getCallInterceptors());
			controller.init();
			return controller;
		}
		catch (Exception e) {
			throw new WSContainerException(resources.msg("apploader.error.controller", controllerClassName), e);
		}
		finally {
			thread.setContextClassLoader(oldClassLoader);
		}
    }
    
    private File[] getAllAppDirectories() {
        File _wsDir = new File(getWebservicesDir());

        File[] _appDirs = _wsDir.listFiles(
                new FileFilter() {
                    // Only subdirectories count; plain files in the web services directory are
                    // ignored.
                    public boolean accept(File pathname) {
                        return pathname.isDirectory();
                    }
                }
        );
        return _appDirs;
    }

    private String getAppNameFor(File anApplicationDirectory) {
        // The directory name is the application name, matching getAppDirectoryFor.
        return anApplicationDirectory.getName();
    }

}
