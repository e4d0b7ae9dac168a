/*
 * Transport failure subtype with no extra state, catchable apart from other transport failures.
 */
package com.jalmedex.capeconnect.transport;

public class BadResponseException extends TransportException
{

	public BadResponseException(String msg)
	{
		super(msg);
	}

	public BadResponseException(String msg, Throwable ex)
	{
		super(msg, ex);
	}

}
