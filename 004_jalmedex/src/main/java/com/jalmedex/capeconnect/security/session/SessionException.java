/*
 * Signals failures in managing user sessions; each constructor hands its message and optional
 * cause to the NestingException superclass, so a store error can carry its underlying cause.
 */
package com.jalmedex.capeconnect.security.session;

import com.jalmedex.utils.exception.NestingException;

/**
 * Exception thrown if some error occurs in managing a <code>UserSession</code>.
 *
 */
public class SessionException
    extends NestingException
{
    public SessionException()
    {
    }


    public SessionException(String msg)
    {
        super(msg);
    }


    public SessionException(String msg, Exception ex)
    {
        super(msg, ex);
    }


    public SessionException(String msg, Throwable error)
    {
        super(msg, error);
    }
}
