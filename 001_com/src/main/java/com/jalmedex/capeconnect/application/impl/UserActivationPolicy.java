package com.jalmedex.capeconnect.application.impl;

import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.application.CallContextFactory;
import com.jalmedex.capeconnect.application.TargetException;
import com.jalmedex.capeconnect.wscall.WSCallRequest;
import com.jalmedex.utils.I18NHelper;

import java.security.Principal;

/**
 * implements the user activation policy
 */
public class UserActivationPolicy extends SessionActivationPolicy {

	/** activation policy name ("user", used as key in config file) */
	public static final String NAME = "user";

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

		// get the user of the incoming request
		Principal user = context.getCallerPrincipal();

		if (user == null) {
			throw new TargetException(
				resources.msg(
					"activationlogic.error.missing.principal",
					aWSCallRequest.getApplicationName()));
		}

		// compute key
		String key = new StringBuffer().append(user.getName().length()).append(':').append(user.getName()).append(aWSCallRequest.getInterfaceName()).toString();

		return getTargetInstance(aWSCallRequest, key, aRetryCount);
	}

	public void dropTargetInstance(WSCallRequest aWSCallRequest) {
		CallContext context = CallContextFactory.getCurrentContext();

		// get the user of the incoming request
		Principal user = context.getCallerPrincipal();

		if (user == null) {
			return;
		}

		// compute key
		String key = new StringBuffer().append(user.getName().length()).append(':').append(user.getName()).append(aWSCallRequest.getInterfaceName()).toString();

		dropTargetInstance(key);
	}

	private static final I18NHelper resources = I18NHelper.getInstance(UserActivationPolicy.class);
}
