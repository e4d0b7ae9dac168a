package com.jalmedex.capeconnect.call.corba;

import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.appmanager.data.ServerDetails;
import com.jalmedex.capeconnect.call.corba.handlers.CORBAStubCallHelper;
import com.jalmedex.capeconnect.wsmanager.WebServiceManager;
import com.jalmedex.corbastubs.api.CorbaStubException;
import com.jalmedex.corbastubs.stubs.CorbaStubFactory;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.exception.NestingException;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * Manages the instantiation and storage of CORBA Call Helper classes for each application.
 * Call Helper instances are stored using the following key :-
 * <pre>
 * <code>
 * &lt;InterfaceName>#&lt;ApplicationNameSpace>
 * </code>
 * </pre>
 * There is a helper for each interface that the application uses and each application has a 
 * separate stub class library.
 * 
 * Call Helper classes follow a strict naming conscription - they simply have the 'Helper' 
 * suffix added on to the name of the interface they represent. The stub Java class files
 * for the application are loaded from the stubs directory from a jar file that has the 
 * name `domain`.jar where `domain` is the value of the &lt;applicationNameSpace&gt;.
 * 
 */
public class CORBAHelperRegistry {

    /*
     * Debugging constants
     */
	public static final String MODULE = "capeconnect.call-corba.CORBAHelperRegistry";
    protected static final Logger logger = LogControl.getLogger(MODULE);    
    
    /**
     * Suffix that maps a stub to a helper class
     */
	public static final String INTERFACE_HELPER_SUFFIX = "Helper";

	WebServiceManager wsManager;

    /**
     * Cache for CORBAStubCallHelper instances
     */
    final Map cache = new HashMap();

    /**
     * Application stub class loaders for applications
     */
	ApplicationStubFactory appfactory = ApplicationStubFactory.getInstance();


    /**
     * Singleton class
     */
    private static CORBAHelperRegistry registry;
    
    /**
     * Location of the stub directory 
     */
    private File stubDir;
    
	private CORBAHelperRegistry(WebServiceManager webServiceManager) {
		wsManager=webServiceManager;
	}

    /**
     * Initialize the registry
     * 
     * @param webServiceManager the web service manager used to look up server details
     * @throws CCException
     */	
    public static void init(WebServiceManager webServiceManager) throws CCException {
		if(logger.isDebugEnabled()) 
			logger.debug("CORBAHelperRegistry - init");
        // Each call replaces the singleton, so helpers cached by an earlier init are no longer
        // reachable.
        registry = new CORBAHelperRegistry(webServiceManager);
    }
    
    /**
     * Setup a helper class for a specific interface
     *  
     * @param interfaceName the fully qualified name of the interface the helper is for 
     * @param interfaceHelper the helper class
     */
    public static void addHelperForInterface(String appName, String interfaceName, ICORBACallHelper interfaceHelper) {
        // The static accessors only work after init has run; before that they throw instead of
        // returning null.
        if (registry == null)
            throw new IllegalStateException("CORBAHelperRegistry not initialized");
            
        registry.addHelper(appName, interfaceName, interfaceHelper);
    }
    
    /**
     * Retrieve a helper class for an interface
     *  
     * @param appName the name of the application
     * @param interfaceName the fully qualified name of the interface
     * @return an instance of the helper
     * @throws CCException
     */
    public static ICORBACallHelper getHelperForInterface(String appName, String interfaceName) throws CCException {
        if (registry == null)
            throw new IllegalStateException("CORBAHelperRegistry not initialized");
            
        return registry.findHelper(appName, interfaceName);
    }
  
    /**
     * Add a helper class for a specific application's interface to the 
     * registry. 
     * 
     * @param appName the application name (NameSpace)
     * @param interfaceName the fully qualified name of the service
     * @param interfaceHelper an instance of the helper class
     */
    protected synchronized void addHelper(String appName, String interfaceName, ICORBACallHelper interfaceHelper) {
        
        // Helpers are keyed per interface and application, so the same interface in two
        // applications maps to two entries.
        String appKey = makeAppKey(appName, interfaceName);
        
        cache.put(appKey, interfaceHelper);
    }
    
	/**
	 * Building the application key
	 * 
	 * @param appName
	 * @param interfaceName
	 * @return  the application key
	 */
	protected final String makeAppKey(String appName, String interfaceName){
		// Key format is interface first, then '#', then application, e.g. "com.foo.Account" and
		// "bank" give "com.foo.Account#bank".
		StringBuffer keyBuf= new StringBuffer ();
		keyBuf.append(interfaceName)
		      .append("#").append(appName);
		return keyBuf.toString();
	}


    /**  
     * Find a helper class that corresponds to an interface for a specific application.
     * 
     * @param appName
     * @param interfaceName
     * @return an instance of the interface's helper
     * @throws CCException
     */
    protected synchronized ICORBACallHelper findHelper(String appName, String interfaceName) throws CCException {
		boolean debugFlag = logger.isDebugEnabled();
		if (debugFlag) 
			logger.debug("Searching for helper for appName=" + appName + " interfaceName=" + interfaceName);
			
		String appKey=makeAppKey(appName, interfaceName);
	   
        String dotSeparatedIfName=interfaceName;
		// First try the name exactly as the caller gave it.
		ICORBACallHelper callHelper = (ICORBACallHelper) cache.get(appKey);
		if (callHelper == null){
			// possible that path-style interface name exists
			if(interfaceName.indexOf("/")>0){
				// convert separators, e.g. com/jalmedex/foo
				char [] chars=interfaceName.toCharArray();
				// Replaces every '/' with '.', e.g. "com/foo/Account" becomes "com.foo.Account".
				// Conversion only happens when the first '/' is not at index 0.
				for(int i=chars.length;--i>=0;){
					if(chars[i]=='/'){
						chars[i]='.';
					}
				}
				dotSeparatedIfName=new String(chars);
				callHelper = (ICORBACallHelper) cache.get(makeAppKey(appName, dotSeparatedIfName));
				// add interface entry to cache
				if(callHelper!=null){
					// Also store the hit under the slash-style key, so the next lookup with that
					// spelling skips the conversion.
					cache.put(appKey, callHelper);
				}
			}
		}
		
		// No cached helper under either spelling, so build one from the server configured for the
		// application.
		if (callHelper == null) {
	        //Use target server details rather than WSDL details
			ServerDetails server = wsManager.getAppManager().getServerForApp(appName, interfaceName); 
			if(server != null) {
				// The dot-separated name is passed on, even when the caller used '/' separators.
				callHelper=createHelperForServer(appName, dotSeparatedIfName, server);
			}
	        // Both spellings are mapped to the same result, so later lookups hit the cache
	        // whichever form is used.
	        cache.put(appKey, callHelper);
	        cache.put(makeAppKey(appName, dotSeparatedIfName), callHelper);
		}
		
		if (debugFlag)
			logger.debug("CORBA helper for interface '" + interfaceName + "' = " + callHelper);
        return callHelper;
    }
    
    
    /**
     * Attempts to reflectively load a class to represent the helper class
     * for the interface 
     * 
     * @param interfaceName the name of the interface
     * @return the class or <code>null</code> if the class was not loaded or does not exist
     */
    protected Class findSpecificHelperClass(String interfaceName) {
        
        // The helper class name is the interface name plus the suffix, e.g. "com.foo.Account"
        // gives "com.foo.AccountHelper".
        String helperName = interfaceName + INTERFACE_HELPER_SUFFIX;
        
        try {
		    // Prefer the thread's context loader; fall back to the system loader when the thread
		    // has none.
		    ClassLoader cl = Thread.currentThread().getContextClassLoader();
		    if (cl == null) {
		    	cl = ClassLoader.getSystemClassLoader();
		    }
			if (logger.isDebugEnabled()) 
				logger.debug("Searching for helper class " + helperName + " using classloader=" + cl);
            return cl.loadClass(helperName);
        } catch(ClassNotFoundException cnfe) {
			if (logger.isDebugEnabled()) 
				logger.debug("Helper class " + helperName + " not found");
            // A missing class is reported as null rather than an exception.
            return null;
        } 
    }
    
    /**
      * @param appName
	  * @return a class loader for the application's stub library
	  */
	protected ClassLoader getLoader(String appName) {
		return createStubClassLoader(findAppStubLibrary(appName));
	}


    /**
     * Creates an instance of a helper.
     * <p>
     * The helper is obtained from the application's stub factory, which is
     * created with the application's stub class loader if it does not exist yet.
     * 
     * @param interfaceName the name of the interface the helper is to support
     * @return a helper instance, or <code>null</code> for an unexpected server type
     * @throws CCException 
     */
    protected ICORBACallHelper createHelperForServer(String appName, String interfaceName, ServerDetails server) throws CCException {
    	// a factory is a special kind of helper
    	final String serverType = server.getType();
    	// Only this server type produces a helper; any other type is logged and yields null.
    	if("corba_naming_provider".equalsIgnoreCase(serverType)) {
    		CorbaStubFactory stubfactory = appfactory.getFactory(appName); 
    		// One stub factory per application, created on first use with that application's stub
    		// loader and reused afterwards.
    		if (stubfactory == null) {
                stubfactory = appfactory.createFactory(appName, getLoader(appName));
    		}

    		// the helper used is from the application's
    		ICORBACallHelper helper;
    		try {
    			// The stub must be a CORBAStubCallHelper, otherwise the cast throws
    			// ClassCastException.
    			helper = (CORBAStubCallHelper)stubfactory.getStub(interfaceName);
    		} catch (CorbaStubException cse) {
                throw new CCException(
						CCErrorCodeManager.ERROR_SERVER,
                        "getting stub: "+interfaceName+ ", for application: "+ appName,
						((NestingException)cse).getNestedException());
    		}
    		
			// Server details are applied before the helper is handed out or cached.
			helper.init(server);
			if (logger.isDebugEnabled()) 
				logger.debug("Call helper type for stub '" + interfaceName + "' = " + helper.getClass().getName());
    		
			return helper; 
    	} else {
    		logger.error("Unexpected server type : "+ serverType);
    		return null;
    	}	
    }
    
    protected ClassLoader createStubClassLoader(File libraryFile) {
		// create a URL for the library
		boolean debugFlag = logger.isDebugEnabled();
		
		// With no stub jar on disk, classes come from the system class loader.
		ClassLoader loader = ClassLoader.getSystemClassLoader();
		if (libraryFile != null && libraryFile.exists()) {
			URL[] libraryUrls = new URL[1];
			try {
				libraryUrls[0] = libraryFile.toURL();
				if (debugFlag)
					logger.debug("Adding library to stubProxyClassLoader " + libraryUrls[0]);
			} catch (MalformedURLException mue) {
				logger.error("Error creating URL for file " + libraryFile.getAbsolutePath() + " - " + mue);
			}
			
			// The parent is the loader of this class, so stub classes resolve shared types through
			// it.
			loader = new URLClassLoader(libraryUrls, getClass().getClassLoader());
			if (debugFlag)
				logger.debug("Created stubProxyClassLoader=" + loader);
		} else {
			if (debugFlag) {
				logger.debug("No libraries to create stubProxyClassLoader from");
				logger.debug("Using system class loader");
			}
		}
		return loader;
    }
    
    /**
     * Locate the appropriate library (Jar) used to for the target application
     */
    protected File findAppStubLibrary(String appName) {
		// The jar is named after the application, e.g. app "bank" gives <stubs>/bank.jar.
		File stubLibrary = new File(getStubsDir(), appName+".jar");
		if (logger.isDebugEnabled())
			logger.debug("Loading stub library " + stubLibrary + " for appName=" + appName);
		return stubLibrary;
    }
        
    /**
     * Returns the stub directory location
     * @return File pointing to the stubs directory
     */
    protected File getStubsDir() {
    	
        // Resolved once and then reused. If capeconnect.home is unset, the parent is null and the
        // path is relative to the working directory.
        if (stubDir == null) {
            String capeHomeDir = System.getProperty("capeconnect.home");
            
            stubDir = new File(capeHomeDir, "xmlengine" + File.separator + "stubs");  
        	if (logger.isDebugEnabled()) 
        		logger.debug("Using stub directory " + stubDir.getAbsolutePath()) ;
        }  
        return stubDir;
    }

	
}
