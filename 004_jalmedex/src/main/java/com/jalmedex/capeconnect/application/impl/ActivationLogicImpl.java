/*
 * Picks the object that serves each web service call and caches it in an in-memory expirable
 * store, keyed according to the configured activation policy. init must run first, because it sets
 * the provider, policy, timeout, retry limit and store that every other method reads.
 * getTargetInstance derives a lookup key and, on the first attempt, reuses the cached instance;
 * otherwise it creates a new one through the provider, and ServiceLifecycle targets are
 * initialised. After a system error, the key's entry is removed so that a later call builds a
 * fresh instance. canRetry bounds the attempts, and dispose releases the store.
 */
package com.jalmedex.capeconnect.application.impl;

import com.jalmedex.capeconnect.application.ActivationLogic;
import com.jalmedex.capeconnect.application.ApplicationInitException;
import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.application.TargetException;
import com.jalmedex.capeconnect.application.TargetProvider;
import com.jalmedex.capeconnect.application.config.ActivationConfig;
import com.jalmedex.capeconnect.application.config.ActivationPolicy;
import com.jalmedex.capeconnect.application.config.InvalidConfigException;
import com.jalmedex.capeconnect.application.statestore.ExpirableStore;
import com.jalmedex.capeconnect.application.statestore.ExpirableStoreFactory;
import com.jalmedex.capeconnect.wscall.WSCallRequest;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringUtils;

import java.security.Principal;
import java.util.Arrays;

import javax.xml.rpc.ServiceException;
import javax.xml.rpc.server.ServiceLifecycle;

/**
 * Default implementation of {@link ActivationLogic jalmedex.activation.ActivationLogic}
 * which supports activation "by user", "by session", "by application" and "by request".
 *
 */
public class ActivationLogicImpl implements ActivationLogic {

//  ------------------------------------------------------------------------------------------------
//  Static constants
//  ------------------------------------------------------------------------------------------------

	private static final Logger logger =
		LogControl.getLogger(ActivationLogicImpl.class);

	private static final I18NHelper resources =
		I18NHelper.getInstance(ActivationLogicImpl.class);

	/** Interval that target timeout cleanup thread will wait between checks */
	private static final long STORE_REAPER_INTERVAL_MILLIS = 30 * 1000;

//  ------------------------------------------------------------------------------------------------
//  Instance fields
//  ------------------------------------------------------------------------------------------------

	private TargetProvider targetProvider;
	private ActivationPolicy policy;
	/**
	 * Shared by all calling threads; its monitor guards each get-then-put sequence in
	 * getTargetInstance.
	 */
	private ExpirableStore targetCache;
	/**
	 * Passed on every put, including when a cached instance is reused.
	 */
	private long timeoutMillis;
	private int maxRetries;

//  ------------------------------------------------------------------------------------------------
//  Public methods
//  ------------------------------------------------------------------------------------------------

	public void init(ActivationConfig anActivationConfig,
	                 TargetProvider aTargetProvider) throws ApplicationInitException {
		try {
			targetProvider = aTargetProvider;
			policy = ActivationPolicy.getActivationPolicy(anActivationConfig.getPolicy());
			// The long literal makes the product a long, so 3600 seconds becomes 3,600,000
			// milliseconds.
			timeoutMillis = anActivationConfig.getTimeoutSeconds() * 1000L;
			maxRetries = anActivationConfig.getMaxRetries();
			// The reaper interval comes from getReaperInterval, which is 30 seconds by default.
			targetCache = ExpirableStoreFactory.create(
				"in-memory",
				getReaperInterval()
			);

			if (logger.isDebugEnabled()) {
				logger.debug("init() [targetProvider=" + targetProvider.toString() +
				             ",policy=" + policy +
				             ",timeoutMillis=" + timeoutMillis +
				             ",maxRetries=" + maxRetries +
				             ",targetCache=" + "in-memory" + "]");
			}
		} catch (InvalidConfigException e) {
			// Wraps any InvalidConfigException raised by the configuration calls above, so init
			// only ever fails with ApplicationInitException.
			throw new ApplicationInitException(
				resources.msg("activationlogic.error.init", e.getMessage()), e
			);
		}
	}

	public Object getTargetInstance(WSCallRequest aCall, int anAttemptNumber) throws TargetException {
		// Computed outside the lock; under the user policy it can throw TargetException when there
		// is no principal, and that exception is rethrown below unchanged.
		Object _lookupKey = getLookupKey(aCall);
		Object _target = null;

		if (logger.isDebugEnabled()) {
			logger.debug("getTargetInstance() [" + aCall.getApplicationName() + "," +
		               aCall.getInterfaceName() + "," +
			             aCall.getMethodInfo().getMethodName() +
			             "][_lookupKey=" + _lookupKey + "]");
		}

		try {

			if (_lookupKey != null) {
				// use object lock for getting and putting to the store to ensure
				// that no other threads get in!
				synchronized (targetCache) {
					// Only attempt 0 reads the cache. A retry always builds a new instance, which
					// then replaces the cached entry, so an instance that just failed is not
					// handed out again.
					if (anAttemptNumber == 0) {
						_target = targetCache.getById(_lookupKey);
					}
					if (_target == null) {
						_target = createTargetInstance(aCall, anAttemptNumber);
					}
					// Runs for cache hits too, so every access stores the instance again with the
					// full timeout.
					targetCache.put(_lookupKey, _target, timeoutMillis);
				}
			} else {
				// A null key, as under the request policy, means the instance is created per call
				// and never cached.
				_target = createTargetInstance(aCall, anAttemptNumber);
			}

			return _target;

		} catch (TargetException e) {

			if (logger.isDebugEnabled()) {
				logger.debug(resources.msg("activationlogic.error.gettarget", e.getMessage()), e);
			}
			throw e;

		} catch (Exception e) {

			if (logger.isDebugEnabled()) {
				logger.debug(resources.msg("activationlogic.error.gettarget", e.getMessage()), e);
			}
			// Any other failure is wrapped, so callers only ever see TargetException.
			throw new TargetException(
				resources.msg("activationlogic.error.gettarget", e.getMessage()), e
			);
		}
	}

	public boolean canRetry(WSCallRequest aCallRequest, int anAttemptNumber) throws TargetException {
		// With maxRetries 3, this returns true for attempts 0 to 2 and false from attempt 3
		// onward; with maxRetries 0 it is never true.
		return anAttemptNumber < maxRetries;
	}

	public void systemErrorOccurredOn(WSCallRequest aCallRequest, int anAttemptNumber)
		throws TargetException {
		// Removing the entry makes the next getTargetInstance create a fresh instance for this
		// key.
		dropTargetInstance(aCallRequest);
	}

	public void dispose() {
		targetCache.dispose();
	}

	private Object createTargetInstance(WSCallRequest aCall, int aRetryNumber)
		throws TargetException {

		Object _target = targetProvider.createTargetInstance(aCall, aRetryNumber);
		// Targets implementing ServiceLifecycle receive the application context before first use;
		// a ServiceException becomes a TargetException naming the application and interface.
		if (_target instanceof ServiceLifecycle) {
			ServiceLifecycle _slc = (ServiceLifecycle) _target;
			try {
				_slc.init(aCall.getCallContext().getApplicationContext());
			} catch (ServiceException e) {
				throw new TargetException(
					resources.msg("activationlogic.error.init.service",
					              aCall.getApplicationName(), aCall.getInterfaceName(), e.getMessage()),
					e);
			}
		}
		return _target;
	}

	private void dropTargetInstance(WSCallRequest aCallRequest) throws TargetException {
		Object _lookupKey = getLookupKey(aCallRequest);
		if (_lookupKey != null) {
			targetCache.remove(_lookupKey);
		}
	}

	/**
	 * Builds the cache key for the active policy. The application policy gives one key per
	 * interface, shared by all callers. The user policy gives one per interface and principal, and
	 * the session policy one per interface and session. The request policy, and any policy
	 * matching no branch, yields null.
	 */
	private Object getLookupKey(WSCallRequest aCall) throws TargetException {

		String _interfaceName = aCall.getInterfaceName();
		CallContext _callContext = aCall.getCallContext();
		Object _lookupKey = null;

		if (policy == ActivationPolicy.INSTANCE_APPLICATION) {

			_lookupKey = _interfaceName;

		} else if (policy == ActivationPolicy.INSTANCE_USER) {

			Principal _principal = _callContext.getCallerPrincipal();
			if (_principal == null) {
				throw new TargetException(
					resources.msg("activationlogic.error.missing.principal", aCall.getApplicationName())
				);
			}
			// A list compares by its elements, so the same interface and principal name from
			// separate calls find the same entry.
			_lookupKey = Arrays.asList(_interfaceName, _principal.getName());

		} else if (policy == ActivationPolicy.INSTANCE_SESSION) {

			// Plain concatenation with no separator, e.g. "Orders" and session "abc" give
			// "Ordersabc".
			_lookupKey = _interfaceName + getOrCreateSessionId(_callContext);

		} else if (policy == ActivationPolicy.INSTANCE_REQUEST) {

			_lookupKey = null; // instance per request

		}
		return _lookupKey;
	}

//  ------------------------------------------------------------------------------------------------
//  Protected methods
//  ------------------------------------------------------------------------------------------------

	/**
	 * The default implementation uses a const value. This can be overriden in
	 * sub-classes to read the value from some configuration.
	 * @return long
	 */
	long getReaperInterval() {
		return STORE_REAPER_INTERVAL_MILLIS;
	}

	protected String getOrCreateSessionId(CallContext aCallContext) {
		// When the context carries no session ID, a random one is generated and stored back in the
		// context. Later calls with that context then produce the same session key.
		String _sessionId = aCallContext.getSessionID();
		if (_sessionId == null) {
			_sessionId = StringUtils.generateRandomString();
			aCallContext.setSessionID(_sessionId);
		}
		return _sessionId;
	}
}
