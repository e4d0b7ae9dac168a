package com.jalmedex.capeconnect.call.ejb;

import com.jalmedex.capeconnect.api.deploy.DeploymentEvent;
import com.jalmedex.capeconnect.api.deploy.DeploymentListener;
import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.appmanager.data.ServerDetails;
import com.jalmedex.capeconnect.call.ejb.helpers.GenericEJBCallHelper;
import com.jalmedex.capeconnect.call.ejb.helpers.JavaBeanCallHelper;
import com.jalmedex.capeconnect.call.ejb.helpers.ProxyEJBCallHelper;
import com.jalmedex.capeconnect.call.ejb.helpers.WebSphereProxyEJBCallHelper;
import com.jalmedex.capeconnect.wsmanager.WebServiceManager;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.assertion.Assert;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Singleton registry of call helpers
 *
 */
public class
CallHelperRegistry
implements HotDeployListener, DeploymentListener
{

	protected static final Logger logger = LogControl.getLogger(CallHelperRegistry.class.getName());
    private static final Object[] NO_ARGS = new Object[] {};
    private static final Class[] NO_PARAMS = new Class[] {};

	// This could be stored in an object rather than a string;
	// it would save all the poking around with string keys.
	// Perhaps a pojo with just 2 string fields.
	private static String KEYSEP	= "--";

	/**
	 * Created lazily under the class lock in getInstance; the package-private constructor lets
	 * same-package code build other instances.
	 */
	private static CallHelperRegistry instance;

	/**
	 * Keys are built by makeAppKey and values are CallHelpers; the synchronized methods hold the
	 * registry's lock while touching it.
	 */
	final Map cache = new HashMap();
	/**
	 * Time of the last cache put, compared with the app manager's details load time to decide when
	 * to flush.
	 */
	private long cacheUpdateTime;

	private WebServiceManager	wsManager;
	

	public static synchronized CallHelperRegistry getInstance() throws CCException {
		if (instance == null) {
			instance = new CallHelperRegistry(WebServiceManager.getInstance());
		}

		return instance;
  }

  CallHelperRegistry(WebServiceManager aWebServiceManager) {
		wsManager	= aWebServiceManager;
  }

  // HotDeployListener / DeploymentListener impl -------------------------------
  
  /** 
	 * @see com.jalmedex.capeconnect.call.ejb.HotDeployListener#libraryJarsChanged(CallHelper)
	 */
	public synchronized void libraryJarsChanged(CallHelper aCallHelper)
	{
		if (logger.isDebugEnabled()) {
			logger.debug("libraryJarsChanged "+aCallHelper);
		}

		// Exactly one cache entry is expected to hold this helper.
		//
		boolean _assertFoundExactlyOneHelper = false;
		
		// Entries are removed through the iterator, so the map can change during the loop without
		// a ConcurrentModificationException.
		Iterator _i = cache.entrySet().iterator();
		while (_i.hasNext()) {
			Map.Entry _me = (Map.Entry) _i.next();
			CallHelper _value = (CallHelper) _me.getValue();

			if (_value.equals(aCallHelper)) {
				_i.remove(); // drop it from the cache (so that it will be lazily re-created).
				logger.info("libraryJarsChanged - dropping helper : "+aCallHelper);
				aCallHelper.dispose();

				// Fires if a second entry holds an equal helper; the check after the loop fires if
				// none did.
				Assert.PostCondition(!_assertFoundExactlyOneHelper,"not the first callhelper");
				_assertFoundExactlyOneHelper = true;
			}
		}
		Assert.PostCondition(_assertFoundExactlyOneHelper,"no helper found in cache");
	}


	/**
	 * A service has been just been added.
	 *
	 * @param anEvent the deployment event for the service
	 */
	public synchronized void serviceDeployed(DeploymentEvent anEvent)
	{
		if (logger.isDebugEnabled()) {
			logger.debug("serviceDeployed"+anEvent);
		}

		// Key prefix for this appname; every cached helper is dropped regardless.
		String _startOfKey = anEvent.getAppname()+KEYSEP;
		
		Iterator _i = cache.entrySet().iterator();
		while (_i.hasNext()) {
			Map.Entry _me = (Map.Entry) _i.next();
			String _key = (String) _me.getKey();
			if (_key.startsWith(_startOfKey)){
				// nothing to do.
			}
			CallHelper _ch = (CallHelper) _me.getValue();
			_i.remove();
			logger.info("serviceDeployed - dropping helper : "+_ch);
			// Disposed only after removal, so the next lookup creates a fresh helper.
			_ch.dispose();
		}
	}

	//=================================================================================================

	/**
	 * Get the call helper for a bean of an application
	 *
	 * @param appName The name of the application
	 * @param beanName The name of the bean
	 * @see CallHelper#invoke
	 */
	public synchronized CallHelper getHelperForBean(String appName, String beanName)
	throws CCException
	{
		if (logger.isDebugEnabled()) {
			logger.debug("Searching for helper for appName="+appName+" beanName="+beanName);
		}

		// A load time later than the last put means cached helpers may use old server details, so
		// all are cleared before the lookup.
		if (wsManager.getAppManager().getDetailsLoadTime() > cacheUpdateTime) {
			// The appmanager has reloaded since we last updated our cache.
			//
			if (logger.isDebugEnabled()) {
				logger.debug("Helper details out of date - flushing cache...");
			}
			Iterator _i = cache.values().iterator();
			while (_i.hasNext()) {
				((CallHelper) _i.next()).dispose();
			}
			cache.clear();
		}

		// Example key: app "shop/app" and bean "ejb/Cart" give "shop.app--ejb.Cart".
		CallHelper result = (CallHelper)cache.get(makeAppKey(appName,beanName));

		if (result == null) {
			// This entry is not in the cache - probably this is the first time it was used
			//
			ServerDetails server = wsManager.getAppManager().getServerForApp(appName, beanName);
			
			// A server mapped for the app takes priority; the default server is tried only when
			// none is mapped or its helper failed to init.
			if (server != null) {
				// Good! Determined the server from the application details.
				//
				result = createHelperForServer(beanName, server);
			}

			if (result != null) {
				// Add it to the cache!
				//
				updateCache(makeAppKey(appName,beanName), result);
			} else {
				// Fall back to the default server, if allowed.
				//
				if (wsManager.getAppManager().getAllowUnknownApps() == false) {
					throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION,
						"appName "+appName+" not defined in servermap"+
						" and use of default server not allowed");
				} else {
					ServerDetails defaultServer = wsManager.getAppManager().getDefaultServer();
					
					if( defaultServer == null )
					{
						logger.error("No default server config set");
						// Unchecked, but lookupHelper wraps it in a CCException with
						// ERROR_GENERAL.
						throw new IllegalStateException("No default server setup");
					}
					
					result = createHelperForServer(beanName, defaultServer);
					if (result == null) {
						throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION,
						"Unable to find any call helper for appName="+appName+" ejbName="+beanName);
					} else {
						updateCache(makeAppKey(appName,beanName), result);
					}
				}
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Call helper for bean '"+beanName+"' = "+result);
		}
		return result;
	}
	//=================================================================================================

	private CallHelper createHelperForServer(String beanName, ServerDetails server)
	{
		CallHelper helper;
		
		// Types match case-insensitively; a null or unknown type falls to the final branch and
		// gets a ProxyEJBCallHelper with a warning.
		String serverType = server.getType();					
		
		// raw java class
		if ("javaclass".equalsIgnoreCase(serverType)) {
			helper = new JavaBeanCallHelper(beanName, this);
		} else if ("orcas".equalsIgnoreCase(serverType)) {
			helper = new ProxyEJBCallHelper();
        }
        //
        // WebLogic
        //
		else if ("weblogic".equalsIgnoreCase(serverType) ||
				 "weblogic51".equalsIgnoreCase(serverType) ||
				 "weblogic60".equalsIgnoreCase(serverType)) {
			helper = new ProxyEJBCallHelper();

			// Added to the shared ServerDetails before init so init sees them; they stay on that
			// object for later helpers.
			server.addConfigProperty("UseCompEnvPrefixExternal", "false");
            server.addConfigProperty("UseCompEnvPrefixInternal", "false");
		}
		//
		// Generic EJB call helper
		//
		else if ("weblogic61".equalsIgnoreCase(serverType)) {
			helper = new GenericEJBCallHelper(beanName);
			server.addConfigProperty("UseCompEnvPrefixExternal", "false");
            server.addConfigProperty("UseCompEnvPrefixInternal", "false");
		} else if ("iplanet".equalsIgnoreCase(serverType)) {
			helper = new ProxyEJBCallHelper();

			server.addConfigProperty("UseCompEnvPrefixExternal", "false");
            server.addConfigProperty("UseCompEnvPrefixInternal", "false");
		} else if ("websphere".equalsIgnoreCase(serverType)) {
			helper = new WebSphereProxyEJBCallHelper();
			
			server.addConfigProperty("UseCompEnvPrefixExternal", "false");
            server.addConfigProperty("UseCompEnvPrefixInternal", "false");
        }
        else if( "j2ee".equalsIgnoreCase(serverType))
        {
            helper = new ProxyEJBCallHelper();
        }
        else if( "noproxyj2ee".equalsIgnoreCase(serverType))
        {
            helper = new GenericEJBCallHelper(beanName);
        }
        else if( "directj2ee".equalsIgnoreCase(serverType))
        {
            helper = new GenericEJBCallHelper(beanName);
        } else {
			logger.warning("Unexpected server type : "+serverType);
            helper = new ProxyEJBCallHelper();
        }

		try {
	    	// A failed init is logged and yields null rather than an exception; callers treat null
	    	// as no helper.
	    	helper.init(server);
		} catch (CCException cce) {
	    	logger.error("during helper init", cce);
	    	helper = null;			    	
		}
		
		if (logger.isDebugEnabled()) {
			logger.debug("Call helper type for bean '"+beanName+"' = "+(helper == null ? null : helper.getClass().getName()));
		}
		return helper;
	}

	//-------------------------------------------------------------------------------------

	String makeAppKey(String appName, String ejbName)
	{
		// tempBuffer is static, so every instance serialises key building on it; setLength(0)
		// clears the previous key.
		synchronized (tempBuffer)
		{
			// construct the key
			//
			tempBuffer.setLength(0);
			tempBuffer
				.append(appName)
				.append(KEYSEP)
				.append(ejbName);

			if ( (ejbName.indexOf("/") > 0) ||
					(appName.indexOf("/") > 0) )
			{
				// Iterate over the chars directly in the buffer
				// to avoid creating an intermediate string.
				//
				final int buffLen = tempBuffer.length();
				for (int  i = 0 ; i < buffLen ; i++)
				{
					// replace '/'-s with '.'-s
					//
					char temp = tempBuffer.charAt(i);
					if (temp == '/')
					{
                		tempBuffer.setCharAt(i, '.');
					}
				}
			}

			// toString copies the characters, so the buffer can be reused once this returns.
			return tempBuffer.toString();
		}
	}

	/** 
	 * NOT THREADSAFE : Ensure that you hold the registry's lock
	 * before calling this method 
	 */
	private void updateCache(String cacheKey, CallHelper helper) {
		cache.put(cacheKey, helper);
		// Stamped after the put; getHelperForBean compares it with the details load time.
		cacheUpdateTime = System.currentTimeMillis();		
	}

	private static final StringBuffer tempBuffer	= new StringBuffer(100);

}
