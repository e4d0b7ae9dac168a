package com.jalmedex.capeconnect.transport;

/**
 * An addressable destination for messages; ties an endpoint to the
 * client transport that can use it.
 */
public interface Endpoint
{
	/**
	 * @return ClientTransport that can use this kind of endpoint
	 */
	public ClientTransport getClientTransport();
	
	/**
	 *
	 * @return the original uri String used to create this Endpoint
	 */
	public String getUri();
	
	/**
	 *
	 * @return the scheme of the URI used to create this endpoint
	 */
	public String getScheme();
}
