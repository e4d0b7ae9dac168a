package com.jalmedex.capeconnect.call.context;

import com.jalmedex.capeconnect.api.call.WSCallRequest;
import com.jalmedex.capeconnect.api.call.context.CallContext;

import java.util.Properties;

public class CallContextManager
{
	private static final CallContextImpl staticContext =
		new CallContextImpl();
	
	/**
	 * Gets the <code>CallContext</code> object
	 * @return the context
	 */
	public static final CallContext getCallContext()
	{
		return(staticContext);
	}

	/**
	 * Setup the <code>CallContextImpl</code> for
	 * the current call context. Need to call <em>before</em>
	 * calling into application code.
	 * @param callRequest the current call request
	 */
	public static void setupCallContext(WSCallRequest callRequest)
	{
		CallContextImpl.setupCallContext(callRequest);
	}

	/**
	 * Set up the application configuration properties for
	 * the current call context. Need to call <em>before</em>
	 * calling into application code.
	 * @param appConfigProperties the application configuration properties
	 */
	public static void setupAppContext(Properties appConfigProperties)
	{
		CallContextImpl.setupAppContext(appConfigProperties);
	}

	/**
	 * Unset the <code>CallContextImpl</code> for
	 * the current call context. Need to call <em>after</em>
	 * calling into application code. 
	 */
	public static void unsetCallContext()
	{
		CallContextImpl.unsetCallContext();
	}
}
