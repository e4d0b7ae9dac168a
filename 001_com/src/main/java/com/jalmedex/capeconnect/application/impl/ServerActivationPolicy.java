/*
 * Makes target instances up front instead of on first call: after the inherited setAllowedTargets
 * runs, one instance is requested for each allowed interface name. The requests run under the
 * application's class loader and share one call context that carries the application context. A
 * failure on one name is logged and the loop moves on to the next name.
 */
package com.jalmedex.capeconnect.application.impl;

import com.jalmedex.capeconnect.application.ApplicationContext;
import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.application.CallContextFactory;
import com.jalmedex.capeconnect.application.TargetException;
import com.jalmedex.capeconnect.wscall.WSCallRequest;
import com.jalmedex.capeconnect.wscall.impl.WSCallRequestImpl;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.util.Iterator;
import java.util.Set;

/**
 * Implements the <b>ServerActivationPolicy</b>.<br>
 * Target instances are created eagerly when the allowed targets are set.<br>
 *
 */
public class ServerActivationPolicy extends ApplicationActivationPolicy {

	private static final Logger logger = LogControl.getLogger(ServerActivationPolicy.class);
    private static final I18NHelper resources = I18NHelper.getInstance(ServerActivationPolicy.class);

	/**
	 * The name.
	 */
	public static final String NAME = "server";

	/**
	 * @see ApplicationActivationPolicy#setAllowedTargets
	 */
	public void setAllowedTargets(final ApplicationContext appCtx, final Set appInterfaces) throws TargetException {
		// The inherited setup runs even when appInterfaces is null, and only the eager creation is
		// skipped.
		super.setAllowedTargets(appCtx, appInterfaces);
		if (appInterfaces == null) {
			return;
		}
		// The context class loader is swapped so target classes resolve through the application
		// loader; the finally block puts the old one back.
		final Thread currentThread = Thread.currentThread();
		final ClassLoader oldClassLoader = currentThread.getContextClassLoader();
		final ClassLoader cl = appCtx.getClassLoader();
		if (cl != null) {
			currentThread.setContextClassLoader(cl);
		}
		// One call context, holding the application context under "_a_c_", is shared by every
		// request built in the loop.
		final CallContext callCtx = CallContextFactory.createCallContext();
		callCtx.setProperty("_a_c_", appCtx);
		try {
			final Iterator iter = appInterfaces.iterator();
			while (iter.hasNext()) {
				// This cast sits outside the inner try, so a non-String element ends the loop with
				// a ClassCastException, though the finally block still restores the loader.
				final String name = (String) iter.next();
				try {
					final WSCallRequest request = new WSCallRequestImpl(appCtx.getApplicationName(), false, callCtx, name, null);

					// The returned instance is not used here; the call is made for what the
					// inherited getTargetInstance does.
					getTargetInstance(request, 0);
				}
				catch (Throwable t) {
					logger.warning(resources.msg("activation.policy.app.instance", name));
				}
			}
		}
		finally {
			currentThread.setContextClassLoader(oldClassLoader);
		}
	}

}
