package com.jalmedex.soapdirect;

/**
 ** A SOAP transport mechanism.
 ** <p>
 ** @see SDRequest#invoke
 */
public interface SDTransportMechanism
{

	/**
	 ** Sends a message on the transport and receives a reply.
	 ** <p>
	 ** @param targetAddress the URL for the target SOAP receiver
	 ** @param message the outgoing message
	 ** @return the response to the outgoing message
	 ** @exception SDTransportFailureException if an error occurs sending the message
	 */
	public SDMessage send(String targetAddress, SDUri targetURI, SDMessage message)
		throws SDTransportFailureException;

	/**
	 ** Sends a message on the transport.
	 ** <p>
	 ** @param targetAddress the URL for the target SOAP receiver
	 ** @param message the outgoing message
	 ** @exception SDTransportFailureException if an error occurs sending the message
	 */
	public void asynchSend(String targetAddress, SDUri targetURI, SDMessage message)
		throws SDTransportFailureException;
	/**
	 ** Retrieves the protocol used by this transport mechanism
	 ** (e.g., "smtp", "http", "https").
	 ** <p>
	 ** @return the protocol
	 */
	public String getProtocol();
	
	
	/**
	 ** Retrieves the type used by this transport mechanism
	 ** (e.g., "soap").
	 ** <p>
	 ** @return the type
	 */
	public String getType();

	/**
	 ** Disposes this transport mechanism.
	 */
	public void dispose();
}
