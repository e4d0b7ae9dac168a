/*
 * Resolves CORBA objects by calling a factory object whose IOR location is configured for each
 * interface, with no finder step. init reads the cache size and a set of caching flags from the
 * provider's lookup properties and builds two caches: ObjectRefLoaders keyed by IOR location, and
 * FactoryHelpers keyed by the interface details. lookup gets or creates the loader, fetches the
 * factory reference (cached or reloaded), gets or creates the helper and asks it for the target
 * object. lookup depends on init having set the ORB, caches and flags.
 */
package com.jalmedex.capeconnect.call.corba;

import com.jalmedex.capeconnect.api.corba.naming.ICORBANamingProvider;
import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.appmanager.data.InterfaceDetails;
import com.jalmedex.capeconnect.appmanager.data.ServerDetails;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.omg.CORBA.ORB;

public class WLEFactoryProvider implements ICORBANamingProvider {
	public static final Logger logger = LogControl.getLogger(WLEFactoryProvider.class.getName());

	/**
	 * Keyed by IOR location string; synchronized because lookup may create and store loaders
	 * concurrently, and nothing is ever removed from it.
	 */
	protected Map _objRefLoaderCache;
	/**
	 * Keyed by the InterfaceDetails instance and sized by the configured cache size.
	 */
	protected ObjectCache _factoryCache;
	private boolean cacheFactories;


        protected ServerDetails providerDetails;
        protected ORB orb;
	private boolean cacheFactoryRefs;
	private boolean cacheObjRefLoaders;
	/**
	 * Stays false unless the property is present and equals "true".
	 */
	private boolean checkForIORUpdates;
	private boolean cacheNarrowedFactories;

    private final String CACHE_SIZE_PROPERTY = "com.jalmedex.call.corba.naming.cache.size";
    private final static int DEFAULT_CACHE_SIZE = 100;
    private static final String FACTORY_IOR_LOCATION_PROPERTY = "com.jalmedex.call.corba.naming.wle.factory.ior_location";
    private static final String CACHE_FACTORY_REFERENCES_PROPERTY = "com.jalmedex.call.corba.naming.wle.factory.cache_refs";
    private static final String CACHE_OBJ_REF_LOADERS_PROPERTY = "com.jalmedex.call.corba.naming.wle.factory.cache_ref_loaders";
    private static final String CHECK_FACTORY_IOR_UPDATES_PROPERTY = "com.jalmedex.call.corba.naming.wle.factory.check_for_updates";
    private static final String CACHE_FACTORIES_PROPERTY = "com.jalmedex.call.corba.naming.wle.factory.cache_factories";
    private static final String CACHE_NARROWED_FACTORIES_PROPERTY = "com.jalmedex.call.corba.naming.wle.factory.cache_narrowed_factories";

    /**
     * All flag values are compared with this ignoring case, so "TRUE" enables a flag while "yes"
     * or "1" disables it.
     */
    private static final String TRUE = "true";

	public void init(ServerDetails providerDetails) throws CCException {
		if (logger.isDebugEnabled()) {
			logger.debug(getClass().getName() + " loaded by loader " + getClass().getClassLoader());
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			logger.debug("WLEFactoryProvider.init() using class loader " + loader);
		}


        orb = JacORBProvider.getORBInstance();
		//get cache properties
        Properties lookupProperties = providerDetails.getLookupProperties();
        		//see if there this an override for the cache size
        Object cacheProp = lookupProperties.get(CACHE_SIZE_PROPERTY);
        // An unparsable or non-String value leaves this at 100 and only logs a warning.
        int cacheSize = DEFAULT_CACHE_SIZE;
        if (cacheProp != null) {
            try {
                cacheSize = Integer.parseInt((String)cacheProp);
            }
            catch (Exception e) {
                logger.warning("Unable to set cache size to value specified by " +
                    CACHE_SIZE_PROPERTY +
                    " property, using default size of " + DEFAULT_CACHE_SIZE);
            }
        }
		// Each init creates fresh caches, so calling init again discards all cached loaders and
		// helpers.
		_objRefLoaderCache = Collections.synchronizedMap(new HashMap());
		_factoryCache = new ObjectCache(cacheSize);

		//see if the can use cached factory refs
		String cacheFactoryRefsProp = lookupProperties.getProperty(CACHE_FACTORY_REFERENCES_PROPERTY,TRUE);
		// Defaults to true when the property is absent; the same default applies to the next three
		// flags except the IOR update check.
		cacheFactoryRefs = (cacheFactoryRefsProp.compareToIgnoreCase(TRUE) == 0);

		//see if the can use cached factory obj ref loaders
		String cacheObjRefLoadersProp = lookupProperties.getProperty(CACHE_OBJ_REF_LOADERS_PROPERTY,TRUE);
		cacheObjRefLoaders = (cacheObjRefLoadersProp.compareToIgnoreCase(TRUE) == 0);

		

		//see if the we check for IOR updates on each request
		 String checkForIORUpdatesProp = lookupProperties.getProperty(CHECK_FACTORY_IOR_UPDATES_PROPERTY);
		 if (checkForIORUpdatesProp != null)
		     checkForIORUpdates = (checkForIORUpdatesProp.compareToIgnoreCase(TRUE) == 0);


	        //see if the we cache factories
                String cacheFactoriesProp = lookupProperties.getProperty(CACHE_FACTORIES_PROPERTY,TRUE);
                cacheFactories = (cacheFactoriesProp.compareToIgnoreCase(TRUE) == 0);

                // The same local variable is reused for the narrowed-factory flag, which is passed
                // to each new FactoryHelper.
                cacheFactoriesProp = lookupProperties.getProperty(CACHE_NARROWED_FACTORIES_PROPERTY,TRUE);
                cacheNarrowedFactories = (cacheFactoriesProp.compareToIgnoreCase(TRUE) == 0);

		if (logger.isDebugEnabled()) {
			logger.debug("Setting factory ref caching to: " + cacheFactoryRefs);
			logger.debug("Setting obj ref loader caching to: " + cacheObjRefLoaders);
			logger.debug("Setting check for factory IOR updates to: " + checkForIORUpdates);
			logger.debug("Setting factory caching to: " + cacheFactories  + ", narrowed factories: " + cacheNarrowedFactories);
		}

	}

	/**
	 * factoryParam is used only when a new FactoryHelper is built, so a cached helper keeps the
	 * target it was first created with.
	 */
	public org.omg.CORBA.Object[] lookup(String factoryParam, InterfaceDetails ifDetails,boolean useCachedRefs) throws CCException {

		boolean debugEnabled = logger.isDebugEnabled();
		Properties interfaceProps = ifDetails.getProperties();

		/** get the IOR location of the factory object **/
		String factoryIORLocation = interfaceProps.getProperty(FACTORY_IOR_LOCATION_PROPERTY);
		if (factoryIORLocation == null) {
			throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION,
				"The factory IOR location has not been specified for the interface element " + ifDetails.getName());
		}

		// The map is always consulted, but with loader caching off it stays empty, so every lookup
		// builds a new loader.
		ObjectRefLoader objLoader = (ObjectRefLoader)_objRefLoaderCache.get(factoryIORLocation);
		if (objLoader == null) {
			// checkForIORUpdates is handed to the loader, which decides how to use it when
			// fetching the reference.
			objLoader = new ObjectRefLoader(orb, factoryIORLocation, checkForIORUpdates);
			if (cacheObjRefLoaders) {
				_objRefLoaderCache.put(factoryIORLocation, objLoader);
			}
		}

		org.omg.CORBA.Object factoryObj = null;
		FactoryHelper factoryHelper = null;

		/**
		 * The cached factory reference is only used if cached references
		 * are requested and factory reference caching is enabled;
		 * otherwise the factory object is reloaded.
		 */
		if (useCachedRefs && cacheFactoryRefs) {
			if (debugEnabled) {
		        	logger.debug("checking for cached factory object (IOR located at: " + factoryIORLocation + ")");
			}
			factoryObj = objLoader.getObjectRef(false);
		}
		else {
			if (debugEnabled) {
		        	logger.debug("(re)loading factory object");
			}
			factoryObj = objLoader.getObjectRef(true);
		}

		/** retrieve/invoke factory  **/
            /** see if the factory helper is already cached */
		if (useCachedRefs && cacheFactories){
			// A hit requires both useCachedRefs and cacheFactories; otherwise a new helper is
			// built below.
			factoryHelper = (FactoryHelper)_factoryCache.get(ifDetails);
                }

		if (factoryHelper == null ) {
			factoryHelper = new FactoryHelper(ifDetails, factoryParam, cacheNarrowedFactories);
			//add it to the cache if we can use cached factories
			if (cacheFactories)
				_factoryCache.put(ifDetails,factoryHelper);
		}
		org.omg.CORBA.Object[] target = new org.omg.CORBA.Object[1];
		// Uses the base FactoryHelper, so the loaded factory object goes straight to
		// findObjectFromFactory without any finder step.
		target[0]=factoryHelper.findObjectFromFactory(factoryObj);
		if (target[0] != null) {
            		return target;
		}

		// Reached only when the helper returned null; lookup never returns an array with a null
		// element.
		throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION,"Unable to locate object using WLE factory provider");
	}
}
