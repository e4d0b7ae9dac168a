/*
 * IOException that holds its cause in its own field, returns it from getCause and appends it after
 * a Caused by: line when printing a stack trace. The Throwable-only constructor leaves the message
 * null.
 */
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
     * Null unless one of the two cause-taking constructors set it, in which case both
     * printStackTrace overloads skip the extra section.
     */
    private Throwable nested;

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
        this(null, aCause);
    }

    public void printStackTrace(PrintStream s)
    {
        super.printStackTrace(s);
        if (nested != null)
        {
            s.println("Caused by:");
            nested.printStackTrace(s);
        }
    }

    public void printStackTrace(PrintWriter s)
    {
        super.printStackTrace(s);
        if (nested != null)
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
