package com.jalmedex.capeconnect.call.corba;

import com.jalmedex.capeconnect.api.corba.ILoaderRegistry;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.appmanager.data.AppDetails;
import com.jalmedex.capeconnect.appmanager.data.ServerDetails;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * LoaderRegistryBase
 *
 * The class loader registry keeps one class loader per
 * application, keyed by the application name, and builds
 * the loader from the server's client libraries when it
 * is first requested.
 *
 */

public class LoaderRegistryBase implements ILoaderRegistry
{
	/**
     * Create a new loader registry.
     */
	public LoaderRegistryBase()
	{            
	}

	public static final String MODULE = 
        "capeconnect.call-corba.LoaderRegistryBase";
    
	/** Debug and log objects. */
	private static final DebugFlag DEBUG = 
		DebugControl.getDebugFlag(MODULE);
	protected static final Logger logger = LogControl.getLogger(MODULE);
            
    /**
     * The public methods forward to the static registry rather than to this instance's own cache,
     * so registry must be set first or they throw IllegalStateException.
     */
    public void addLoader(ClassLoader loader, 
			ServerDetails serverDetails, AppDetails appDetails)
    {
	    if (registry == null)
	    {
	        throw new IllegalStateException(
	        		"LoaderRegistryBase not initialized");
	    }

        // The key is the application name only, so the same application under two servers shares
        // one loader.
        String loaderKey = getLoaderKey(serverDetails, appDetails);
        
        registry.addLoader(loaderKey, loader);
    }
	

	/**
     * Get a class loader for a particular server application.
     * If no loader is registered yet, one is created and added.
     *
     * @param  serverDetails
     * @param  appDetails
     * @return          the class loader
     */
    public ClassLoader getLoader(ServerDetails serverDetails, 
    		AppDetails appDetails) throws CCException
    {
	    if (registry == null)
	    {
	        throw new IllegalStateException(
	        		"LoaderRegistryBase not initialized");
	    }

	    String loaderKey = getLoaderKey(serverDetails, appDetails);
        
        return registry.getLoader(loaderKey, serverDetails, appDetails);
    }
    
    
	/**
     * Delete a class loader for a particular application.
     *
     * @param  serverDetails 
     * @param  appDetails
     */
    public void deleteLoader(ServerDetails serverDetails, 
    		AppDetails appDetails) throws CCException
    {
	    if (registry == null)
	    {
	        throw new IllegalStateException(
	        		"LoaderRegistryBase not initialized");
	    }

	    String loaderKey = getLoaderKey(serverDetails, appDetails);
        
        registry.deleteLoader(loaderKey);
    }
    /**
     * Add a classloader to the registry for a particular server application.
     * 
     * @param appName    the application for this loader
     * @param loader     the new loader
     */
    protected synchronized void addLoader(String appName, ClassLoader loader)
    {
		loaderCache.put(appName, loader);
    }

    
    /**
     * Get the loader for an application
     * @param appName       the ID for this application.
     * @param appDetails    the app details to be used if a loader
     *                      is not already available.
     * @return              the classloader
     */
    protected synchronized ClassLoader getLoader(String appName, 
    		ServerDetails serverDetails, AppDetails appDetails)
    {
        // Lookup and creation happen under one lock, so concurrent first requests for an
        // application build a single loader; addLoader reenters the same monitor.
        ClassLoader loader = (ClassLoader) loaderCache.get(appName);

        if (loader == null)
        {
            loader = createLoader(serverDetails, appDetails);
            addLoader(appName, loader);
        }

        return loader;
    }
    
    
	/**
     * Remove the loader from the registry.  The classloader itself
     * isn't destroyed so any active instances can still complete.
     *
     * @param  domainID      the key of the loader to be removed
     */
    protected synchronized void deleteLoader(String domainID)
    {
        // Removing an unknown key does nothing, and the next getLoader for that application builds
        // a fresh loader.
        loaderCache.remove(domainID);
    }


    /**
     * Create a class loader for a particular server/app combination.
     *
     * @param appDetails    the details of the loader to build.
     * @return          the class loader
     */
    protected ClassLoader createLoader(ServerDetails serverDetails,
    		AppDetails appDetails)
    {

        File[] libraryArray;
		
        // A null server gives no libraries, which yields the system class loader.
        if (serverDetails != null)
            libraryArray = serverDetails.getClientLibraryList();
        else
            libraryArray = new File[0];
         
		return createLoaderInstance(libraryArray);
    }
    
    
    /**
     * Get the key for a particular server/app combination.
     *
     * @param serverDetails    the server component of the Loader
     * @param appDetails    the app details of the Loader 
     * @return the application name
     */
    protected String getLoaderKey(ServerDetails serverDetails, 
    		AppDetails appDetails)
    {
    	return appDetails.getName();
    }


    /**
     * Create a loader from an array of library files
     * @param   libraries   the list of java library files
     * @return  the ClassLoader just created
     */
    protected ClassLoader createLoaderInstance(File[] libraries)
    {
		int debugLevel = DEBUG.getDebugLevel();
		URL[] libraryURLs = new URL[libraries.length];
		
        //fill in the individual elements
        for (int i=0; i < libraries.length; i++)
        {
            try
            {
        		libraryURLs[i] = libraries[i].toURL();
        		
        		// Each library URL is logged only above debug level 3.
        		if (debugLevel > 3)
        		{
        		    logger.debug("Adding library to Loader " + 
        		            libraryURLs[i]);
        		}
        		
            }
            catch (MalformedURLException malURLExc)
            {
                logger.error("Error creating URL for file "
                        + libraries[i].getAbsolutePath(), malURLExc);
            }
        }
        
        return createURLLoaderInstance(libraryURLs);
    }
    
    
    /**
     * Create a loader from an array of library URLs
     * @param   libraryURLs   the list of jar file URLS
     * @return  the ClassLoader just created
     */
    protected ClassLoader createURLLoaderInstance(URL[] libraryURLs)
    {
		int debugLevel = DEBUG.getDebugLevel();
        // With no libraries the system class loader is returned and no new loader is made.
        ClassLoader loader = ClassLoader.getSystemClassLoader();
        
        if (libraryURLs.length > 0)
        {
            // The parent is the loader of this class, so classes visible to it are found before
            // those in the libraries; e.g. two jars give one URLClassLoader over both URLs.
            ClassLoader parent = this.getClass().getClassLoader();
            
    	    loader = new URLClassLoader(libraryURLs, parent);
    	    
            if (debugLevel > 3)
            {
                logger.debug("Created Loader = " + loader);
                
                // The individual URLs are logged only above debug level 6.
                if (debugLevel > 6)
                {
                    for (int i=0; i < libraryURLs.length; i++)
                        logger.debug( "Loader URL#" + i + ": "
             						   + libraryURLs[i]);
                }            	 
            }
        }
        else
        {
            if (debugLevel > 3)
            {
                logger.debug("No libraries from which to create Loader- "
                              + "using system class loader");
            }
        }
        
        return loader;
    }
    
    
/**
 *  Protected members
 */
    // map of loader key to class loader
    protected final Map loaderCache = new HashMap();
    /**
     * Shared by all instances; the public methods route every call through it.
     */
    protected static LoaderRegistryBase registry;
}
