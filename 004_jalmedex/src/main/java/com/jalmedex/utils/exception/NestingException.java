package com.jalmedex.utils.exception;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Convenience class for exceptions that can contain nested exceptions.
 * <p>When using this class, you can extend the exception from this class
 * instead of java.lang.Exception. This allow you to use the benefits of
 * nested exceptions without having to re-write all the nested exceptions
 * work.
 * <p>
 */
public abstract class NestingException extends Exception
{
    /**
     * Evaluated once per class load. On 1.4 and later, Throwable already prints the getCause()
     * chain itself, so the nested trace is appended only on older JDKs.
     */
    private static final boolean fixStackTrace =
        ExceptionUtils.isJdkLessThan14(); // don't want to do this every time
                                          // we use a different constructor
	private Throwable nested;

	/**
	 * Constructs an Exception.
	 */
	public NestingException()
	{
		super();
	}

	/**
	 * Constructs an Exception.
	 * @param msg the message
	 */
	public NestingException(String msg)
	{
		super(msg);
	}

	/**
	 * Constructs an Exception.
	 * @param msg the message
	 * @param nested the nested exception
	 */
	public NestingException(String msg, Exception nested)
	{
		// Behaves the same as the Throwable overload.
		this(msg);
		this.nested = nested;
	}

    /**
     * Constructs an Exception.
     * @param msg the message
     * @param error The Error
     */
	public NestingException(String msg, Throwable error)
	{
		this(msg);
		this.nested = error;
	}

	/**
	 * Print this exception and nested exceptions to System.out.
	 */
	public void printStackTrace()
	{
		// Goes to System.out, not System.err as Throwable's default does.
		printStackTrace(System.out);
	}

	/**
	 * Print this exception and nested exceptions to the given print writer.
	 * @param writer the print writer
	 */
	public void printStackTrace(PrintWriter writer)
	{
		super.printStackTrace(writer);
        if ( fixStackTrace && nested != null )
        {
            writer.println("Nested Exception: ");
            nested.printStackTrace(writer);
        }
	}

	/**
	 * Print this exception and nested exceptions to the given print stream.
	 * @param writer the print stream
	 */
	public void printStackTrace(PrintStream writer)
	{
		super.printStackTrace(writer);
        if ( fixStackTrace && nested != null )
        {
            writer.println("Nested Exception: ");
            nested.printStackTrace(writer);
        }
	}

	/**
	 * Returns the cause.
	 * @return the cause
	 */
	public Throwable getNestedException()
	{
		// Delegates to getCause, so an override of getCause changes this result too.
		return getCause();
	}

    /**
     * Returns the cause.
     * @return the cause
     */
    public Throwable getCause()
    {
        // Overrides Throwable's own cause; a value passed to initCause is not returned here.
        return nested;
    }
}
