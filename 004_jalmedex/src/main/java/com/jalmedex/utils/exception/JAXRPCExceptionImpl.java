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
     * Always true, so the linked cause is always appended here, unlike the classes gated on the
     * JDK version.
     */
    private static final boolean fixStackTrace = true;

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
