/*
 * Exception for WSDL generator failures; each constructor passes its message and optional nested
 * cause to NestingException.
 */
package com.jalmedex.capeconnect.wsdl.generator;

import com.jalmedex.utils.exception.NestingException;

public class WsdlGenException extends NestingException 
{
    public WsdlGenException() 
    {
        super();
    }

    public WsdlGenException(String msg )
    {
        super(msg);
    }

    public WsdlGenException(String msg, Throwable nested)
    {
        super(msg, nested);
    }
}
