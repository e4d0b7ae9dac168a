/*
 * SOAPException that can append the cause's stack trace to its own, under a Nested Throwable:
 * line.
 */
package com.jalmedex.utils.exception;

import java.io.PrintStream;
import java.io.PrintWriter;

import javax.xml.soap.SOAPException;

public class SOAPExceptionImpl extends SOAPException
{
    /**
     * Evaluated once at class load. ExceptionUtils.isJdkLessThan14 is true only when java.version
     * starts with 1.2 or 1.3 or the property cannot be read, so on other runtimes both
     * printStackTrace overloads print only the superclass output.
     */
    private static final boolean fixStackTrace = ExceptionUtils.isJdkLessThan14(); // don't want to do this every time
                                                            // we use a different constructor

    public SOAPExceptionImpl()
    {
    }

    public SOAPExceptionImpl(String reason)
    {
        super(reason);
    }

    public SOAPExceptionImpl(String reason, Throwable cause)
    {
        super(reason, cause);
    }

    public SOAPExceptionImpl(Throwable cause)
    {
        super(cause);
    }


    public void printStackTrace(PrintStream s)
    {
        super.printStackTrace(s);
        if ( fixStackTrace )
        {
            // The cause is the one SOAPException recorded from the cause-taking constructors, and
            // a null cause skips the extra section.
            final Throwable _t = getCause();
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
            final Throwable _t = getCause();
            if ( _t != null )
            {
                s.println("Nested Throwable: ");
                _t.printStackTrace(s);
            }
        }
    }
}
