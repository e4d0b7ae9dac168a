package com.jalmedex.utils.exception;

import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * This IOException allows the retrieval of the nested root cause.
 *
 */
public class NestingIOException extends IOException
{
    /**
     * The cause reported by getCause and appended to printed traces.
     */
    private Throwable nested;
    private static final boolean fixStackTrace = ExceptionUtils.isJdkLessThan14();

    public NestingIOException()
    {
    }

    public NestingIOException(String aReason)
    {
        super(aReason);
    }

    public NestingIOException(String aReason, Throwable aCause)
    {
        this(aReason);
        nested = aCause;
    }

    public NestingIOException(Throwable aCause)
    {
        // The message is null, so getMessage returns null.
        this(null, aCause);
    }

    public void printStackTrace(PrintStream s)
    {
        super.printStackTrace(s);
        // Only on JDKs before 1.4, as in NestingException. Later ones print the chain themselves
        // through the overridden getCause.
        if (fixStackTrace && nested != null)
        {
            s.println("Caused by:");
            nested.printStackTrace(s);
        }
    }

    public void printStackTrace(PrintWriter s)
    {
        super.printStackTrace(s);
        if (fixStackTrace && nested != null)
        {
            s.println("Caused by:");
            nested.printStackTrace(s);
        }
    }

    public Throwable getCause()
    {
        return nested;
    }
}
