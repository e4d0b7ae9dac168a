package com.jalmedex.capeconnect.api.exception;

import com.jalmedex.utils.exception.NestingException;

/**
 * Base exception class used by all JalmeDex classes.
 * See {@link #getErrorCode} for a description of the
 * options for error handling.
 * @see CCErrorCodeManager
 */
public class CCException extends NestingException
{
    /**
     * The default error to use on creation
     */
    private static final CCErrorCode DEFAULT_ERROR_CODE = CCErrorCodeManager.ERROR_GENERAL;
    
    /**
     * The error code of this exception. The error code should be
     * assigned for all the exceptions thrown by the JalmeDex
     * backend and extensions. This is used for mapping onto
     * faults or other error display mechanisms to provide more
     * meaningful details to the end user.
     */
    private CCErrorCode errorCode = DEFAULT_ERROR_CODE;

    /**
     * Keeps the ERROR_GENERAL default.
     */
    public CCException() 
    {
        super();
    }

    public CCException(CCErrorCode errorCode, String msg, Throwable root) 
    {
        super(msg, root);
        // A null errorCode replaces the default, so getErrorCode can then return null.
        this.errorCode = errorCode;
    }
    
    public CCException(CCErrorCode errorCode, String msg) 
    {
        this(errorCode,  msg, null);
        this.errorCode = errorCode;
    }

    public CCException(CCErrorCode errorCode, Throwable root) 
    {
        // Passes a null message along with the root cause.
        this(errorCode, null, root);
    }
    
    /**
     * Returns the error code for this error. All errors should have an
     * associated CCErrorCode. This used for mapping onto SOAP faults
     * or other error display mechanisms.
     *
     * @return the error code for this exception
     * @see CCErrorCodeManager
     * @see CCErrorCodeMapper
     */
    public CCErrorCode getErrorCode() 
	{
		// ERROR_GENERAL only when the no-argument constructor was used; otherwise whatever code
		// was passed in, even null.
		return errorCode;
	}

}
