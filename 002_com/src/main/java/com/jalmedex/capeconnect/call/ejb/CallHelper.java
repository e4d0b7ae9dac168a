package com.jalmedex.capeconnect.call.ejb;

import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.appmanager.data.ServerDetails;
import com.jalmedex.invocation.Invocable;
import com.jalmedex.invocation.InvocationRequest;
import com.jalmedex.invocation.InvocationResponse;

import java.util.Properties;

/**
 * A helper that invokes methods on a service for a given server.
 */
public interface CallHelper extends Invocable
{
	/**
	 * Invoke a method on a service.
     */
	InvocationResponse invoke(InvocationRequest invocationRequest);

	/**
	 * Initialise the helper with the server to use.
	 * @param server ServerDetails
	 */
	void init(ServerDetails server) throws CCException;


	/**
	 * parse Config Properties and store them.
	 * @param configProperties Properties.
	 */
	void parseConfigProperties(Properties configProperties);


	/**
	 * Dispose a call helper.
	 */
	void dispose();
}
