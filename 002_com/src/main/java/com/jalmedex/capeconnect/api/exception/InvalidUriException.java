package com.jalmedex.capeconnect.api.exception;

/**
 * The Exception used to represent an invalid URI.
 */
public class InvalidUriException extends CCException
{
	/**
	 * Keeps the default ERROR_GENERAL code; only the message forms use ERROR_INVALID_URI.
	 */
	public InvalidUriException() 
	{
		super();
	}

	public InvalidUriException(String msg) 
	{
		super(CCErrorCodeManager.ERROR_INVALID_URI, msg);
	}
	
	public InvalidUriException(String msg, Throwable ex)
	{
		super(CCErrorCodeManager.ERROR_INVALID_URI, msg, ex);
	}
}
