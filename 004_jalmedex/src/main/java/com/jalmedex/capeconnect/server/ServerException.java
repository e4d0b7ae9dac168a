/*
 * Exception for server failures, holding a message and optionally a cause; Main prints the cause's
 * message instead when one is present.
 */
package com.jalmedex.capeconnect.server;

import com.jalmedex.utils.exception.NestingException;

public class ServerException extends NestingException
{
    public ServerException(String msg)
    {
        super(msg);
    }
    
    public ServerException(String message, Throwable th)
    {
        super(message, th);
    }
}
