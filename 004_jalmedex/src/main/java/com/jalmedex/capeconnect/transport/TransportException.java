/*
 * Base failure for transport send, receive and conversion errors, carrying an optional cause.
 */
package com.jalmedex.capeconnect.transport;

import com.jalmedex.utils.exception.NestingIOException;

public class TransportException extends NestingIOException
{

	public TransportException(String msg)
	{
		super(msg);
	}

	public TransportException(String msg, Throwable ex)
	{
		super(msg, ex);
	}

}
