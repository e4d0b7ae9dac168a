package com.jalmedex.soapdirect;

/**
 ** An exception indicating an error sending a SOAP message over the 
 ** transport mechanism.
 ** <p>
 ** @see SDTransportMechanism
 ** @see SDRequest#invoke
 */
public class SDTransportFailureException extends SDException
{
	public SDTransportFailureException()
	{
		super();
	}

	public SDTransportFailureException(String message)
	{
		super(message);
	}

	/**
	 * The HTTP and SMTP transports use this constructor to wrap any exception raised while
	 * sending.
	 */
	public SDTransportFailureException(Throwable exc)
	{
		super(exc);
	}

	public SDTransportFailureException(String message, Throwable exc)
	{
		super(message, exc);
	}

}
