package com.jalmedex.capeconnect.application.impl;

import com.jalmedex.capeconnect.application.TargetException;
import com.jalmedex.capeconnect.wscall.WSCallRequest;
import com.jalmedex.utils.api.IDisposable;
import com.jalmedex.utils.counter.Counter;

import javax.xml.rpc.server.ServiceLifecycle;

/**
 * <b>Request activation policy</b><br>
 * A target instance is created for each request.<br>
 * On release, {@link javax.xml.rpc.server.ServiceLifecycle#destroy} is called if the instance implements
 * {@link javax.xml.rpc.server.ServiceLifecycle}, otherwise {@link IDisposable#dispose} if it implements {@link IDisposable}.
 */
public class RequestActivationPolicy extends AbstractActivationPolicy {

	public static final String NAME = "request";

	private Counter instanceCount = new Counter();

	/**
	 * The name.
	 * @return the policy name
	 */
	public String getName() {
		return NAME;
	}

	public Object getTargetInstance(final WSCallRequest aWire, final int aRetryNumber) throws TargetException {
		// Counted only after creation returns, so a failed creation leaves the count unchanged.
		final Object _target = createTargetInstance(aWire, aRetryNumber);
		// The counter is guarded by its own monitor because requests may run concurrently.
		synchronized (instanceCount) {
			instanceCount.incr();
		}
		return _target;
	}

	public void releaseTargetInstance(final Object anObject) {
		// An object implementing both interfaces gets only destroy, never dispose.
		if (anObject instanceof ServiceLifecycle) {
			((ServiceLifecycle)anObject).destroy();
		} else if (anObject instanceof IDisposable) {
			((IDisposable)anObject).dispose();
		}
		// If destroy or dispose throws, this decrement is skipped.
		synchronized (instanceCount) {
			instanceCount.decr();
		}
	}

	public int getTimeout() {
		return -1;
	}

	public int getTargetInstanceCount() {
		return instanceCount.getValue();
	}

}
