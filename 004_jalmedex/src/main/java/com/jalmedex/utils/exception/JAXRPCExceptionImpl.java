package com.jalmedex.utils.exception;

import java.io.PrintStream;
import java.io.PrintWriter;

import javax.xml.rpc.JAXRPCException;

/**
 * Appends the linked cause to its own stack trace under a "Caused by: " heading.
 */
public class JAXRPCExceptionImpl extends JAXRPCException
{

    /**
     * True only when the JDK's own stack trace does not already print the cause, so the linked
     * cause is appended here exactly once.
     */
    private static final boolean fixStackTrace = ExceptionUtils.isJdkLessThan14();

    public JAXRPCExceptionImpl(){}

    public JAXRPCExceptionImpl(String message){
        super(message);
    }

    public JAXRPCExceptionImpl(String message, Throwable cause){
        super(message, cause);
    }

    public JAXRPCExceptionImpl(Throwable cause){
        super(cause);
    }

    /**
     * Print this exception and nested exceptions to the given print stream.
     * @param s the print stream
     */
    public void printStackTrace(PrintStream s)
    {
        super.printStackTrace(s);
        if ( fixStackTrace )
        {
            final Throwable _t = getLinkedCause();
            if ( _t != null )
            {
                s.println("Caused by: ");
                _t.printStackTrace(s);
            }
        }
    }

    /**
     * Print this exception and nested exceptions to the given print writer.
     * @param s the print writer
     */
    public void printStackTrace(PrintWriter s)
    {
        super.printStackTrace(s);
        if ( fixStackTrace )
        {
            final Throwable _t = getLinkedCause();
            if ( _t != null )
            {
                s.println("Caused by: ");
                _t.printStackTrace(s);
            }
        }
    }

    /**
     * Reports the linked cause, so that generic cause-chain walkers see it.
     */
    public Throwable getCause()
    {
        return getLinkedCause();
    }
}
