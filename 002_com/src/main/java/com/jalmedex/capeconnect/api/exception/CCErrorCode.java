package com.jalmedex.capeconnect.api.exception;

import java.io.Serializable;

/**
 * A class representing a particular error within the CapeConnect system.
 * ErrorCode should be retrieved from <code>CCErrorCodeManager.getErrorCode</code>,
 * or created using the <code>CCErrorCode</code> constructor, or by creating a
 * class extension of this class.
 *
 * Note CCErrorCode is deliberately not an Exception sub class, so that they can
 * be re-used by non-exception based calling techniques.
 *
 * @see CCErrorCodeManager
 */


public class CCErrorCode implements Serializable {
    private Integer errorNumber;
    private String errorText;
    
    /**
     * Leaves the number and text null and registers nothing.
     */
    public CCErrorCode() {
    }
    
    /**
     * Every instance built here registers itself, so creating a second code with an existing
     * number throws IllegalArgumentException.
     */
    public CCErrorCode(int errorNum, String errorText) {
        this.errorNumber = new Integer(errorNum);
        this.errorText = errorText;
        CCErrorCodeManager.addErrorCode(this);
    }
    
    /**
     * Get the error code associated with this error
     * @return an <code>Integer</code> representing the code
     */
    public final Integer getErrorCode() 
    {
    	return errorNumber;
    }

    /**
     * Get the human readable text describing this error
     * @return the error message.
     */    
    public final String getErrorText() 
	{
		return errorText;
	}
    
}
