package com.jalmedex.capeconnect.transport;

import com.jalmedex.capeconnect.application.ServerApplicationContext;

/**
 * Supplies application contexts and service endpoint URIs; TransportHandlerImpl returns its
 * TransportManager as this.
 */
public interface EndpointProvider
{

	/**
	 * Looks up a server application context by name.
	 * 
	 * @param name the name of the application
	 * @return the matching server application context
	 */
	public ServerApplicationContext getServerApplicationContext(String name);

	/**
	 * Gets the endpoints for a service.
	 * 
	 * @param aService the service name
	 * @return the endpoint URIs of the service
	 */
	public String[] getEndpoints(String aService);

}
