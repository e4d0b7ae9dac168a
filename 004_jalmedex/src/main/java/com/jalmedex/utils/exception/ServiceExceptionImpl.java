/*
 * ServiceException whose printStackTrace overloads print the normal output and then the linked
 * cause, under a Nested Throwable: line, whenever a cause is present.
 */
package com.jalmedex.utils.exception;

import java.io.PrintStream;
import java.io.PrintWriter;

import javax.xml.rpc.ServiceException;

public class ServiceExceptionImpl extends ServiceException
{

    /**
     * Fixed at true, unlike the version-dependent flag in SOAPExceptionImpl, so the nested section
     * is printed on every runtime.
     */
    private static final boolean fixStackTrace = true;

    public ServiceExceptionImpl(){}

    public ServiceExceptionImpl(String message){
        super(message);
    }

    public ServiceExceptionImpl(String message, Throwable cause){
        super(message, cause);
    }

    public ServiceExceptionImpl(Throwable cause){
        super(cause);
    }

    public void printStackTrace(PrintStream s)
    {
        super.printStackTrace(s);
        if ( fixStackTrace )
        {
            // getLinkedCause comes from ServiceException and returns the cause handed to the
            // constructors, and a null cause prints nothing extra.
            final Throwable _t = getLinkedCause();
            if ( _t != null )
            {
                s.println("Nested Throwable: ");
                _t.printStackTrace(s);
            }
        }
    }

    public void printStackTrace(PrintWriter s)
    {
        super.printStackTrace(s);
        if ( fixStackTrace )
        {
            final Throwable _t = getLinkedCause();
            if ( _t != null )
            {
                s.println("Nested Throwable: ");
                _t.printStackTrace(s);
            }
        }
    }

}
