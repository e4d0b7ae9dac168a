package com.jalmedex.capeconnect.application.impl;

import com.jalmedex.capeconnect.application.ApplicationInitException;
import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.application.CallContextFactory;
import com.jalmedex.capeconnect.application.TargetException;
import com.jalmedex.capeconnect.application.TargetProvider;
import com.jalmedex.capeconnect.application.config.ActivationConfig;
import com.jalmedex.capeconnect.application.statestore.ExpirableStore;
import com.jalmedex.capeconnect.application.statestore.ExpirableStoreFactory;
import com.jalmedex.capeconnect.security.session.UserSession;
import com.jalmedex.capeconnect.wscall.WSCallRequest;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.api.IDisposable;
import com.jalmedex.utils.api.IDisposableListener;

/**
 * implements the session activation policy
 */
public class SessionActivationPolicy extends AbstractActivationPolicy implements IDisposableListener{

	/** 20 minute default timeout for session instances */
	private final static int DEFAULT_TIMEOUT = 1200000;
	
	private static final int REAPER_INTERVAL = 30000;

	/** activation policy name ("session", used as key in config file) */
	public static final String NAME = "session";

	private ExpirableStore cache;

	/** the timeout for session instances, the default when none is configured */
	private int timeout;

	/**
	 * @see com.jalmedex.capeconnect.application.ActivationPolicy#init(ActivationConfig, TargetProvider)
	 */
	public void init(ActivationConfig aActivationConfig, TargetProvider aTargetProvider) throws ApplicationInitException {
		init(aActivationConfig, aTargetProvider, REAPER_INTERVAL);	
	}
	
	void init(ActivationConfig aActivationConfig, TargetProvider aTargetProvider, int reaperInterval) throws ApplicationInitException {
		super.init(aActivationConfig, aTargetProvider);
		//
		// get the timout for user instances
		//
		timeout = getTimeout();

		if (timeout == 0) {
			timeout = DEFAULT_TIMEOUT;
		}

		//
		// init the map for target pojo instances
		//
		cache = ExpirableStoreFactory.create("in-memory", reaperInterval);
	}

	/**
	 * @see com.jalmedex.capeconnect.application.ActivationPolicy#getName()
	 */
	public String getName() {
		return NAME;
	}

	/**
	 * @see com.jalmedex.capeconnect.application.ActivationPolicy#getTargetInstance(WSCallRequest, int)
	 */
	public Object getTargetInstance(WSCallRequest aWSCallRequest, int aRetryCount) throws TargetException {

		CallContext context = CallContextFactory.getCurrentContext();

		// lookup sessionID
		String sessionID = context.getSessionID();
		boolean hadSession = !StringUtils.isNullOrEmpty(sessionID, false);
		
		// if no session, create one and place in context.
		if (!hadSession)
		{
			sessionID = createSessionId();
			context.setSessionID(sessionID);
		}
		
		// compute key 
		String key = new StringBuffer().append(sessionID).append(aWSCallRequest.getInterfaceName()).toString();

		Object result = getTargetInstance(aWSCallRequest, key, aRetryCount);
		
		return result;
	}

	public void dropTargetInstance(WSCallRequest aWSCallRequest) {
		CallContext context = CallContextFactory.getCurrentContext();

		// lookup sessionID
		String sessionID = context.getSessionID();
		boolean hadSession = !StringUtils.isNullOrEmpty(sessionID, false);

		if (!hadSession) {
			// no session, so no object to drop
			return;
		}
		
		String mapKey = new StringBuffer().append(sessionID).append(aWSCallRequest.getInterfaceName()).toString();
		dropTargetInstance(mapKey);
	}
	
	public void releaseTargetInstance(Object aTarget) {
// do nothing
	}
	
	protected void dropTargetInstance(String key) {
		synchronized (cache) {
			cache.remove(key);
		}
	}

	protected String createSessionId() {
		return StringUtils.generateRandomString();
	}
	
	protected Object getTargetInstance(WSCallRequest aWSCallRequest, String aKey, int aRetryCount) throws TargetException {

		Object result = null;
		
		// lookup and creation are done under the cache lock
		synchronized (cache) {
			if (aRetryCount == 0) {
				// try to read target object from cache
				result = cache.getById(aKey);
			}

			if (result == null) {
				// cache miss
				 result = createTargetInstance(aWSCallRequest, aRetryCount);
				 
				 // update cache
				cache.put(aKey, result, timeout);
			}
		}
		
		return result;
	}

	public int getTargetInstanceCount()
	{
		return cache.size();
	}
	
	/**
	 * @see com.jalmedex.capeconnect.application.ActivationPolicy#dispose()
	 */
	public void dispose() {
		// dispose the invoke cache 
		cache.dispose();
	}
	
	public void disposed(IDisposable aDisposed)
	{
		if (aDisposed instanceof UserSession)
		{
			cache.remove(((UserSession)aDisposed).getSessionTicket());
		}
	}

}
