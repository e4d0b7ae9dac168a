package com.jalmedex.capeconnect.api.exception;

/**
 * Indicates that a SOAP header marked mustUnderstand was not understood.
 * @see CCErrorCodeManager
 *
 */

public class MustUnderstandException extends CCException {
    private static final String FAULTSTRING = "SOAP Must Understand Error";
    private static final String MAJOR_FAULTCODE = "SOAP-ENV:MustUnderstand";
    
    /**
     * Uses the fixed SOAP fault string as the message.
     */
    public MustUnderstandException() {
        this(FAULTSTRING);
    }
    
    public MustUnderstandException(String msg) {
        super(CCErrorCodeManager.ERROR_HEADER_MUSTUNDERSTAND, msg);
    }
    
    /**
     * Always SOAP-ENV:MustUnderstand, whatever message was given.
     */
    public String getFaultCode() {
        return MAJOR_FAULTCODE;
    }
}
