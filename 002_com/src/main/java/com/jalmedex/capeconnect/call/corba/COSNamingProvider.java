package com.jalmedex.capeconnect.call.corba;

import com.jalmedex.capeconnect.api.corba.naming.ICORBANamingProvider;
import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.appmanager.data.InterfaceDetails;
import com.jalmedex.capeconnect.appmanager.data.ServerDetails;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.Properties;

import org.omg.CORBA.ORB;

/**
 * COSNamingProvider is a class used to lookup org.omg.CORBA.Object objects in the COS
 * naming service.
 * <p>
 * The <code>ORB</code> instance is obtained from {@link JacORBProvider}.
 * <p>
 * The helper {@link Naming} is used to find CORBA {@link org.omg.CORBA.Object Objects}
 * through the COS Naming service.
 * 
 */
public class COSNamingProvider implements ICORBANamingProvider
{

    /**
     * Logger/debugging for this class and a delegated loader to see if the issue is with the class loader or not.
     */
    private static final String MODULE = "capeconnect.call-corba.COSNamingProvider";
    
    private static final String MODULE2 = MODULE + ".ClassLoader";
    
    protected static final Logger logger = LogControl.getLogger(COSNamingProvider.class.getName());
    
    protected static final Logger logger2 = LogControl.getLogger(COSNamingProvider.class.getName()+".loaders");

    protected ORB orb;
    protected Naming names;

    /**
     * Cache Size Config Property name 
     */
    private final String CACHE_SIZE_PROPERTY = "com.jalmedex.call.corba.naming.cache.size";
    
    /**
     * Default cache size config value.
     */
    private static final int DEFAULT_CACHE_SIZE = 100;
    
    /**
     * Reference cache.
     *
     * @see CORBAObjectReferenceCache
     */
    protected CORBAObjectReferenceCache _objRefCache;
 
    /**
     * contains details of the Naming Service used to lookup local and remote servers
     */
    protected ServerDetails providerDetails;

    public COSNamingProvider()
    {
    }

    /**
     * Initialize the the lookup provider
     *
     * @param providerDetails the details of the server
     * @throws CCException
     * @see com.jalmedex.capeconnect.api.corba.naming.ICORBANamingProvider#init(com.jalmedex.capeconnect.appmanager.data.ServerDetails)
     */
    public void init(ServerDetails providerDetails) throws CCException
    {
		// Diagnostic output showing which loaders are in play. URLs are listed only when the
		// context loader is a URLClassLoader.
		if(logger2.isDebugEnabled())
		{
			logger2.debug(this.getClass().getName() + " loaded by loader " + this.getClass().getClassLoader());
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			logger2.debug("COSNamingProvider.init() using class loader "+cl);
			if(cl instanceof URLClassLoader)
			{
				URLClassLoader ucl = (URLClassLoader)cl;
				URL[] urls = ucl.getURLs();
				for(int i = 0; i < urls.length; i++)
				{
					logger2.debug("URL#"+i+":" + urls[i].toString());
				}
			};
		};    	
    	
        // get the naming service properties
        Properties lookupProperties = providerDetails.getLookupProperties();

        if(logger.isDebugEnabled())
        {
            // An absent or empty NameService reference means the ORB's default configuration is
            // used.
            String nameServiceIOR = lookupProperties.getProperty("ORBInitRef.NameService");
            if(nameServiceIOR != null && nameServiceIOR.length() != 0)
            {
                logger.debug("Value of ORBInitRef.NameService is: " + nameServiceIOR);
            } else
            {
                logger.debug("Name Service IOR is null or empty String ");
                logger.debug("- will use default specified in jacorb properties file ");
            }
        }

        // start the orb
        orb = JacORBProvider.getORBInstance();

        try
        {
            // A naming setup failure is logged here and rethrown unchanged, leaving the cache
            // unset.
            names = new Naming(orb, lookupProperties);
        }
        catch(CCException ccExc)
        {
        	logger.error("Unable to setup name service ", ccExc);
            throw ccExc;
        }
        
        // check for cache size specification
        Object obj = lookupProperties.get(CACHE_SIZE_PROPERTY);
        
        // No size property means 100 entries. A non-String or non-numeric value is also caught and
        // falls back to 100.
        if(obj == null)
        {
            _objRefCache = new CORBAObjectReferenceCache(DEFAULT_CACHE_SIZE);
        } else
        {
            try
            {
                int i = Integer.parseInt((String)obj) ;
                _objRefCache = new CORBAObjectReferenceCache(i);
            }
            catch(Exception e)
            {
            	logger.warning("Error setting cache size to value specified by "+ CACHE_SIZE_PROPERTY +" property, using default size",e);
                _objRefCache = new CORBAObjectReferenceCache(DEFAULT_CACHE_SIZE);
            }
        }

        // Assigned last, so it is set only when the ORB, naming and cache were all set up.
        this.providerDetails = providerDetails;
    }

    /**
     * Naming service lookup for the reference to the server
     *
     * @param ior_or_name    String defining how to lookup the object.  For Java it will be a name, for C++ it will be an IOR.
     * @param interfaceDetails  details of the server object and it's primary interface
     * @param useCache      flag indicating if the cache should be checked first
     * @return the results from the lookup
     * @throws CCException
     */
    public org.omg.CORBA.Object[] lookup(String ior_or_name, InterfaceDetails interfaceDetails, boolean useCache) throws CCException
    {
        // Always exactly one slot; it may hold null only if resolve returned null.
        org.omg.CORBA.Object[] results = new org.omg.CORBA.Object[1];
        results[0] = null;

        // With useCache false the cache is not read, but a fresh result is still stored below.
        if(useCache)
        {
            results[0] = (org.omg.CORBA.Object)_objRefCache.get(ior_or_name);
        }

        if(results[0] == null)
        {
            try
            {
                results[0] = names.resolve(ior_or_name);
            }
            catch(Exception e)
            {
            	// Any resolve failure, including a missing name, is reported as a lookup error.
            	throw new CCException(CCErrorCodeManager.ERROR_LOOKUP_SERVER_OBJECT, e);
            }
            
            // Null results are not cached.
            if(results[0] != null)
            {
                _objRefCache.put(ior_or_name, results[0]);
            }
        }
        
        return results;
    }
}
