/*
 * Resolves CORBA object references for configured interfaces through a WLE factory finder whose
 * IOR text is read from a URL. init must run before lookup. It stores the server details, gets the
 * ORB, loads the factory finder reference and sizes the reference cache. lookup first tries the
 * cache, keyed by the name or else the factory id. On a miss it asks WLEFactoryHelper to find the
 * object through the shared factory finder reference, reloads that reference once if a system
 * exception shows it has gone, and caches any result.
 */
package com.jalmedex.capeconnect.call.corba;

import com.jalmedex.capeconnect.api.corba.naming.ICORBANamingProvider;
import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.appmanager.data.InterfaceDetails;
import com.jalmedex.capeconnect.appmanager.data.ServerDetails;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;

import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;
import org.omg.CosLifeCycle.FactoryFinder;
import org.omg.CosLifeCycle.FactoryFinderHelper;

public class WLEFactoryFinderProvider implements ICORBANamingProvider {
	public static final Logger logger = LogControl.getLogger(WLEFactoryFinderProvider.class.getName());
	/**
	 * Read from each interface's own properties in lookup, not from the provider's lookup
	 * properties like the other keys.
	 */
	protected static final String FACTORY_ID_PROPERTY = "com.jalmedex.call.corba.naming.wle.factory.id";

	private final String FACTORY_FINDER_IOR_URL = "com.jalmedex.call.corba.naming.wle.factoryfinder.ior.url";
	private final String FACTORY_INTERFACE_PROPERTY = "com.jalmedex.call.corba.naming.wle.factory.interface";
	private final String FACTORY_METHOD_PROPERTY = "com.jalmedex.call.corba.naming.wle.factory.method";
	private final String CACHE_SIZE_PROPERTY = "com.jalmedex.call.corba.naming.cache.size";

	protected ORB _orb;
    /**
     * Filled from the lookup properties on first use and then kept, so every later reload reads
     * the same URL.
     */
    private String factory_finder_ior_url;
	protected FactoryFinder _factory_finder_ref;
	private final static int DEFAULT_CACHE_SIZE = 100;


	// cache of object references
	protected CORBAObjectReferenceCache _objRefCache;
	protected ServerDetails _providerDetails;

	/**
	 * The ORB must be set before reloadFactoryFinderReference, because turning the IOR string into
	 * an object reference uses _orb.
	 */
	public void init(ServerDetails providerDetails) throws CCException {
		_providerDetails = providerDetails;

		Properties lookupProperties = _providerDetails.getLookupProperties();
		//get the ORB to be used
		_orb = JacORBProvider.getORBInstance();

		reloadFactoryFinderReference();

	  	//see if there this an override for the cache size
		Object cacheProp = lookupProperties.get(CACHE_SIZE_PROPERTY);
		if(cacheProp == null ) {
			_objRefCache = new CORBAObjectReferenceCache(DEFAULT_CACHE_SIZE);
		}
		else
			try {
				// A value that is not a String or not an integer, such as "abc", throws here and
				// falls to the catch, which builds a cache of DEFAULT_CACHE_SIZE (100).
				_objRefCache = new CORBAObjectReferenceCache(Integer.parseInt((String)cacheProp));
			}
			catch (Exception exc) {
				logger.warning("Error setting cache size to value specified by " + CACHE_SIZE_PROPERTY + " property, using default size", exc );
				_objRefCache = new CORBAObjectReferenceCache(DEFAULT_CACHE_SIZE);
			}
	}

	/**
	 * Returns a one-element array whose element is never null; when nothing is found, it throws
	 * instead.
	 */
	public org.omg.CORBA.Object[] lookup(String ior_or_name, InterfaceDetails ifDetails,boolean useCachedRefs) throws CCException {

		org.omg.CORBA.Object[] target = new org.omg.CORBA.Object[1];
		target[0]=null;

		boolean debugEnabled = logger.isDebugEnabled();
		//get the factory id from the interface properties
		Properties interfaceProps = ifDetails.getProperties();
		String factoryID = interfaceProps.getProperty(FACTORY_ID_PROPERTY);
		/**
	 	* we cache resolved references, see if this is already present.
	 	* The object reference name takes precedence over the factory id
	 	* as the key for the cache.
	 	*/
		if (useCachedRefs)
        	{
			// A non-empty name beats the factory id as the cache key. For example, with name ""
			// and factory id "F1", the cache is checked under "F1".
			if ((ior_or_name != null) && (!ior_or_name.equals("")))
			{
				if (debugEnabled)
					logger.debug("checking cache using name:" + ior_or_name );
				target[0] = (org.omg.CORBA.Object)_objRefCache.get(ior_or_name);
			}
			else
				if ((factoryID != null) && (!factoryID.equals("")))
				{
					if (debugEnabled)
						logger.debug("checking cache using factor id:" + factoryID );
					target[0] = (org.omg.CORBA.Object)_objRefCache.get(factoryID);
				}
       	}

		if(target[0] == null) {

			if (debugEnabled)
	            	logger.debug("non-cache object retrieval...");

			// The factory id is required on every cache miss, even when a name is given, because
			// resolution always goes through the factory. An empty id still passes this check.
			if (factoryID == null) {
        			throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION,
					"The factory ID has not been specified for the interface element " + ifDetails.getName());
			}
			WLEFactoryHelper factoryHelper = new WLEFactoryHelper(ifDetails, ior_or_name, false);
			// if the factory finder no longer exists, reacquire it and retry
			try {
				target[0] = factoryHelper.findObjectFromFactory(_factory_finder_ref);
			}
			catch (SystemException sysExc) {
				// Only one retry is made, and only when the finder is null or reports itself
				// non-existent. Any other system exception, or a failure on the retry, propagates
				// to the caller.
				if( (_factory_finder_ref == null) || (_factory_finder_ref._non_existent())) {
					reloadFactoryFinderReference();
					target[0] = factoryHelper.findObjectFromFactory(_factory_finder_ref);
				}
				else throw sysExc;
			}

			// The cache key follows the same precedence as the cache check above, so a later
			// cached lookup with the same arguments finds this entry.
			if (target[0] != null) {
				/**
	                        * store the returned target in the cache so we can retrieve it quickly in the future
  				* If we have a name, use this, else use the factory ID
	                        */
				 if ((ior_or_name != null) && (!ior_or_name.equals("")))
					 _objRefCache.put(ior_or_name,target[0]);
                                 else
					_objRefCache.put(factoryID,target[0]);
			}
		}

		if (target[0] != null)
	            return target;


		// Reached when the factory returned null, whether or not the cache was consulted.
		throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION,"Unable to locate object using WLE factory finder provider");
	}





	/* Helper Methods */
	// retrieve ior from file/url

	private String readIORURL(String file_url) throws CCException {
		// All lines are joined without separators, so an IOR split across lines becomes one
		// string. An empty resource yields an empty string.
		String ior  = "";

		try {
			// Construct data
			URL iorURL = new URL(file_url);
			System.out.println(iorURL.getFile());
			URLConnection dataSource = iorURL.openConnection();

			InputStream is = dataSource.getInputStream();
			BufferedReader indata = new BufferedReader(new InputStreamReader(is));
			try {
				String s;

				// Process result
				while((s = indata.readLine())!=null)
					ior += s;
				return ior;
			}
			finally {
				// Closing in finally frees the stream even if readLine throws. An IOException from
				// close is handled by the catch below.
				indata.close();
			}
		}
		catch(MalformedURLException murle) {
			logger.error("WLE Factory Finder IOR URL " + file_url + " is badly formed",murle );
        		throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION,"WLE Factory Finder IOR URL" + file_url + " is not correct: " + murle.getMessage());
		}
		catch(IOException ioe) {
			logger.error("IO exception reading WLE Factory Finder IOR from URL: " + file_url,ioe );
			throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION,"Error reading WLE Factory Finder IOR URL :" + file_url + ioe.getMessage());
		}
	}
	protected void reloadFactoryFinderReference() throws CCException {
		if (_factory_finder_ref != null) {
			// The old reference is released before it is replaced, so the ORB can free the stale
			// proxy.
			_factory_finder_ref._release();
		}
		_factory_finder_ref = this.getFactoryFinderReference();

	}
	/** retrieves reference to the factory finder */
    private FactoryFinder getFactoryFinderReference() throws CCException {
		// read factory finder ior to obtain pointer

		if (factory_finder_ior_url == null) {
			Properties lookupProperties = _providerDetails.getLookupProperties();
			factory_finder_ior_url= (String)lookupProperties.get(FACTORY_FINDER_IOR_URL);
		}

        // The URL is required, and its absence is reported as a configuration error.
        if (factory_finder_ior_url == null) {
            throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION,
                    "No IOR location configured for WLE factory finder with property " + FACTORY_FINDER_IOR_URL);
        }

        String factory_finder_ior = readIORURL(factory_finder_ior_url);

        if (logger.isDebugEnabled()) {
			logger.debug("WLE Factory Finder ref is : " + factory_finder_ior);
		}

		FactoryFinder factoryFinderRef = null;
		// A malformed IOR string or an object that is not a FactoryFinder raises a CORBA system
		// exception (BAD_PARAM), which is turned into a configuration CCException.
		try {
			// try to get object reference
			org.omg.CORBA.Object obj_ref = _orb.string_to_object(factory_finder_ior);
			// narrow to a factoryFinderRef
			factoryFinderRef = FactoryFinderHelper.narrow(obj_ref);
			return factoryFinderRef;
		}
		catch(org.omg.CORBA.SystemException sysExc) {
			logger.error(" obtaining WLEFactoryFinder object reference: " + sysExc );
			throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION,
				"Unable to obtain WLE factory finder reference: " + sysExc.getMessage());
		}

	}
}
