/*
 * Checked exception for BPEL failures, carrying a message and optionally a nested cause through
 * the NestingException constructors.
 */
package com.jalmedex.capeconnect.bpel;

import com.jalmedex.utils.exception.NestingException;

public class BpelException extends NestingException
{
    public BpelException()
    {
    }

    public BpelException( String msg )
    {
        super( msg );
    }

    public BpelException( String msg, Exception ex )
    {
        super( msg, ex );
    }

    public BpelException( String msg, Throwable error )
    {
        super( msg, error );
    }
}
