package com.jalmedex.capeconnect.transport;

/**
 * Raised when a client request cannot be read or is not acceptable. A
 * TransportException subtype, as BadResponseException is for responses.
 */
public class BadRequestException extends TransportException
{

	public BadRequestException(String msg)
	{
		super(msg);
	}

	public BadRequestException(String msg, Throwable ex)
	{
		super(msg, ex);
	}

}
