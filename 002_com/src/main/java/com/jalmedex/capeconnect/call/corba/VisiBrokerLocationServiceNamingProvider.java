package com.jalmedex.capeconnect.call.corba;

import com.jalmedex.capeconnect.api.corba.naming.ICORBANamingProvider;
import com.jalmedex.capeconnect.api.corba.naming.IVisiBrokerAdapter;
import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.appmanager.data.InterfaceDetails;
import com.jalmedex.capeconnect.appmanager.data.ServerDetails;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Properties;

import org.omg.CORBA.ORB;

/**
 * This implementation of a CORBA naming provider uses VisiBroker's
 * LocationService. In order to not contaminate the namespace of the
 * CapeConnect runtime, this naming provider loads an Adapter class
 * using a special VisiLoader classloader, then delegates to that adapter
 */
public class VisiBrokerLocationServiceNamingProvider
		implements ICORBANamingProvider
{
		/**
		 * The module name for debugging.
		 */
	private static final String MODULE = "capeconnect.call-corba.VisiBrokerLocationServiceNamingProvider";

		/**
		 * Debug control.
		 */
	public static final DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);

		/**
		 * Logger.
		 */
	protected static final Logger logger = LogControl.getLogger(MODULE);

		/**
		 * The classname of a class which adapts between the VisiBroker orb
		 * and the CapeConnect naming service contract. This class will
		 * be loaded by the special VisiBrokerAdapterClassLoader, so that
		 * no VisiBroker classes will pollute the CapeConnect name space.
		 */
	private static final String VISI_ADAPTER_CLASS = "com.jalmedex.capeconnect.call.corba.VisiBrokerLocationServiceAdapter";

		/**
		 * The orb used for string to object conversions, etc.
		 */
	private ORB orb;
	/**
	 * Set by init() and used by every lookup(), so init() must complete first.
	 */
	private IVisiBrokerAdapter visiBrokerAdapter;
	private ClassLoader visiClassLoader;

		/**
		 * cache vars and props
		 */
	private final String CACHE_SIZE_PROPERTY = "com.jalmedex.call.corba.naming.cache.size";
	/**
	 * Used when the size property is absent or not an integer.
	 */
	private static final int DEFAULT_CACHE_SIZE = 100;

		/**
		 * The object reference cache
		 */
	protected CORBAObjectReferenceCache _objRefCache;

	/**
	 * Performs initialization for the VisiBroker naming provider.
	 */
	public void init(
			final ServerDetails serverDetails )
		throws CCException
		{
			final int debugLevel = DEBUG.getDebugLevel() ;
			if(debugLevel>8)
				logger.debug("entering init()");

				// Get the JacORB orb used for IOR conversion
			orb = JacORBProvider.getORBInstance();

				// pull out the lookup properties
			final Properties lookupProperties = serverDetails.getLookupProperties();

				// Create the special ClassLoader that we'll use to load VisiBroker classes
			URL array[] = getClientLibraryList(serverDetails) ;
			// With no client libraries this is the system class loader, so the adapter and
			// VisiBroker classes must then be on the system classpath.
			visiClassLoader = createVisiLoaderInstance(array) ;

			if(debugLevel>5)
				logger.debug("Creating VisiAdapter with serverDetails="+serverDetails);

			try
			{
				// The cast below works only if IVisiBrokerAdapter resolves to the same class
				// through this loader and through the loader of this class.
				ClassLoader tempLoader = visiClassLoader;

				if(debugLevel>6)
						logger.debug("Using classloader: "+tempLoader.toString()
										+" to load class "+VISI_ADAPTER_CLASS);

					// This is the method that loads the actual contexted class that we'll delegate to
				final Class visiAdapterClass = tempLoader.loadClass( VISI_ADAPTER_CLASS ) ;
	
					// Create an instance of that helper adapter class
				visiBrokerAdapter =
					(IVisiBrokerAdapter)visiAdapterClass.newInstance() ;

					// make sure we got a good object
				if(visiBrokerAdapter == null)
				{
					logger.debug("IVisiBrokerAdapter instance is null!");
				}

					// init the helper adapter
				visiBrokerAdapter.init(serverDetails);

			}
			catch (ClassNotFoundException cnfExc)
			{
				logger.error("Unable to load Visi Adapter class: " + VISI_ADAPTER_CLASS, cnfExc);
				// Every load or instantiation failure is reported as a configuration error.
				throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION,  " unable to load Visi Adapter class "+VISI_ADAPTER_CLASS, cnfExc);
			}
			catch (IllegalAccessException iaExc)
			{
				logger.error("Unable to instantiate Visi Adapter object: " + VISI_ADAPTER_CLASS, iaExc);
				throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION,  "unable to instantiate Visi Adapter object: "+VISI_ADAPTER_CLASS, iaExc);
			}
			catch (InstantiationException iExc)
			{
				logger.error("Unable to instantiate Visi Adapter object: " + VISI_ADAPTER_CLASS, iExc);
				throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION,  "unable to instantiate Visi Adapter object: "+VISI_ADAPTER_CLASS, iExc);
			}

			// create the object reference cache
		Object tempObj = lookupProperties.get(CACHE_SIZE_PROPERTY);
		// The property value must be a String holding a decimal int, e.g. "250" gives a cache of
		// 250 entries. An unparsable value keeps 100.
		int cache_size = DEFAULT_CACHE_SIZE;
		if(tempObj != null)
		{
			try
			{
				cache_size = Integer.parseInt( (String)tempObj);
			}
			catch(NumberFormatException exc)
			{
				//	log the session cache size error
				logger.warning("Unable to convert property "+CACHE_SIZE_PROPERTY+" to int, using default instead", exc);
			}
		}
		// The cache is created only after the adapter initialised, so a failed init() leaves it
		// null.
		_objRefCache = new CORBAObjectReferenceCache(cache_size);
	}


	/**
	 * Performs a lookup by name from the given properties.
	 */
	public org.omg.CORBA.Object[] lookup(
			final String name,
			final InterfaceDetails ifDetails, 
			final boolean useCachedRefs )
		throws CCException
	{
		final int debugLevel = DEBUG.getDebugLevel() ;
		if(debugLevel>8)
			logger.debug("entering lookup()");

		String iorArray[] = null;

			// Attempt to find it in the cache
		org.omg.CORBA.Object target[] = new org.omg.CORBA.Object[1];
		// The cache is bypassed when the caller asks for fresh references or init() did not
		// complete.
		if(useCachedRefs && _objRefCache != null)
		{
			// Only the first reference per name is cached, so a hit always returns a one-element
			// array even if the original lookup returned several.
			target[0] = (org.omg.CORBA.Object)_objRefCache.get(name);
				
			if(target[0] != null)
			{
				if(debugLevel>10)
					logger.debug("Object found in cache");
				return target;
			}
		}

			// Not in cache? Then go pull it from LocationService
		if(debugLevel>10)
			logger.debug("Object not found in cache - going to LocationService");

		try
		{
			// Runs the adapter with this code's permissions rather than those of the callers on
			// the stack.
			iorArray = (String[]) AccessController.doPrivileged(
				new PrivilegedExceptionAction()
				{
					public Object run()
							throws CCException
					{
						Thread cThread = Thread.currentThread();
						ClassLoader current = cThread.getContextClassLoader();
						try
						{
							// VisiBroker classes loaded through the context class loader must come
							// from the VisiBroker loader, so it is installed for the duration of
							// the call.
							if (current != visiClassLoader)
							{
								cThread.setContextClassLoader (visiClassLoader);
								if(debugLevel>9)
									logger.debug( "Switching from class loader: " +
										current + " to " + visiClassLoader +
										" for Visi adapter init()" );
							}
							return visiBrokerAdapter.lookup(name, ifDetails);
						} 
						finally
						{
							// Restored only when it was switched, so the calling thread always
							// leaves with its original context loader.
							if (current != visiClassLoader)
							{
								if(debugLevel>9)
									logger.debug("Restoring class loader: " + current);
								cThread.setContextClassLoader (current);
							}
						}
					}
				}
			);
		}
		catch (PrivilegedActionException privExc)
		{
			// A CCException thrown inside run() arrives wrapped. It is unwrapped so callers keep
			// its original error code.
			Exception nestedExc =
					privExc.getException();
			if (nestedExc instanceof CCException)
			{
				throw (CCException)nestedExc;
			} else {
				throw new CCException(CCErrorCodeManager.ERROR_LOOKUP_SERVER_OBJECT,
							"error performing object lookup: " + privExc.toString());
			}
		} catch (Throwable t) {
			// Runtime exceptions and errors from the adapter, such as a missing VisiBroker class,
			// become lookup errors. Only their text is kept, not the cause.
			throw new CCException(CCErrorCodeManager.ERROR_LOOKUP_SERVER_OBJECT,
							"error performing object lookup: " + t.toString());
		}

		if(debugLevel>5)
			logger.debug("Retrieved "+iorArray.length+" Stringified IORs back from VisiBrokerAdapter");

			// make sure the particular JacORB implementation we are using
			// has been initialised
		target = new org.omg.CORBA.Object[iorArray.length];
		if(orb==null)
		{
			logger.error("JacORB orb is null - cannot convert IORs to CORBA Objects ");
			throw new CCException(CCErrorCodeManager.
									ERROR_LOOKUP_SERVER_OBJECT,  "JacORB orb is null - cannot convert IORs to CORBA Objects ");
		}
		for (int i=0; i< iorArray.length; i++)
		{
			// IORs are converted with the JacORB orb, so the returned objects do not depend on
			// VisiBroker classes.
			target[i] = orb.string_to_object ((String)iorArray[i]);
		}

			//	place the object in the cache
		if(target.length > 0)
			_objRefCache.put(name, target[0]);
		// An empty result is returned as an empty array and is not cached.
		return target;
	}

	/**
	 * Helper method to create a VisiBrokerAdapterClassLoader for the
	 * configured client library URLs
	 */
	 private ClassLoader createVisiLoaderInstance( final URL[] libraryURLs )
	 {
			// Keep a work variable to hold the resolved classloader
		ClassLoader visiLoader ;
		final int debugLevel = DEBUG.getDebugLevel() ;

			// Are there any libraries defined in the properties?
		if( libraryURLs.length > 0 )
		{
			 // The parent is the context class loader of the thread calling init().
			 ClassLoader parent = Thread.currentThread().getContextClassLoader();
				// Yup, create an instance of our loader that
				// also loads libraries from parent classloader
					visiLoader = new VisiBrokerAdapterClassLoader(libraryURLs, parent);
			if(debugLevel>3)
				logger.debug("Created Visi Loader = "+visiLoader);
		}
		else
		{		
				//Well, unavoidble - use the system loader
			visiLoader = ClassLoader.getSystemClassLoader();	
			if(debugLevel>3)
				logger.debug("No libraries from which to create Loader- using system class loader");
		}

		return( visiLoader );
	}

	/**
	 * Helper method to get the list of client library URLs
	 */
	private URL[] getClientLibraryList( final ServerDetails serverDetails )
	{
		URL[] clientLibraryArray;

		// A null ServerDetails gives an empty list, which means no client libraries.
		if(serverDetails != null)
			clientLibraryArray = serverDetails.getClientLibraryURLList();
		else
			clientLibraryArray = new URL[0]; //empty list!!

		return clientLibraryArray;
	}
}
