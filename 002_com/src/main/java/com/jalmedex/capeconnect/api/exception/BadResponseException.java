package com.jalmedex.capeconnect.api.exception;

/**
 * The Base Exception used to represent any problems preparing
 * a client response, e.g creating a SOAP or SOAPJMS fault.
 */
public class BadResponseException extends CCException
{
	/**
	 * The no-argument form keeps the default ERROR_GENERAL code, not ERROR_BAD_RESPONSE.
	 */
	public BadResponseException() {
		super();
	}
		
    public BadResponseException(String msg) {
        super(CCErrorCodeManager.ERROR_BAD_RESPONSE, msg);
	}
	
	public BadResponseException(String msg, Throwable ex) {
		super(CCErrorCodeManager.ERROR_BAD_RESPONSE, msg, ex);
	}
}
