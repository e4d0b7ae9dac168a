package com.jalmedex.capeconnect.corba.stubs;

/**
 * A generated stub class (a Helper) could not be found or called.
 */
public class CorbaStubException extends Exception
{
    public CorbaStubException(String message)
    {
        super(message);
    }

    public CorbaStubException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
