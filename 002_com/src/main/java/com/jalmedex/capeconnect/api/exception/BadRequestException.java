package com.jalmedex.capeconnect.api.exception;

/**
 * The Base Exception used to represent any problems with client 
 * request.
 *
 */
public class BadRequestException extends CCException
{
	/**
	 * The no-argument form keeps the default ERROR_GENERAL code, not ERROR_BAD_REQUEST.
	 */
	public BadRequestException() {
		super();
	}

    public BadRequestException(String msg) {
        super(CCErrorCodeManager.ERROR_BAD_REQUEST, msg);
	}
	
	public BadRequestException(String msg, Throwable ex) {
		super(CCErrorCodeManager.ERROR_BAD_REQUEST, msg, ex);
	}
}
