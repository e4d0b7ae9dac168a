package com.jalmedex.utils.exception;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * This class is an exception which may contain another chained exception.
 * This class enhances the <code>RuntimeException</code> class by allowing a nested
 * <code>Exception</code>, which can displayed with the other exception details.
 *
 */

public abstract class NestingRuntimeException extends RuntimeException {
  private Throwable nested;

  /** Construct a new <code>NestingRuntimeException</code> object. */
  public NestingRuntimeException() {
    super();
  }

  public NestingRuntimeException(String msg) {
    super(msg);
  }

  public NestingRuntimeException(String msg, Exception ex) {
    this(msg);
    // Calls passing an Exception bind here as the more specific overload. Both overloads store the
    // same field.
    nested = ex;
  }

  public NestingRuntimeException(String msg, Throwable ex) {
    this(msg);
    nested = ex;
  }

  public void printStackTrace() {
    // Writes to System.out, not System.err as Throwable's default does.
    printStackTrace(System.out);
  }

  public void printStackTrace(PrintWriter writer) {
    super.printStackTrace(writer);
    // Only on JDKs before 1.4. Later ones print the chain themselves through the overridden
    // getCause.
    if (ExceptionConstants.FIX_STACK_TRACE && (nested != null)) {
      writer.println(ExceptionConstants.NESTED_EXCEPTION);
      nested.printStackTrace(writer);
    }
  }

  public void printStackTrace(PrintStream writer) {
    super.printStackTrace(writer);
    if (ExceptionConstants.FIX_STACK_TRACE && (nested != null)) {
      writer.println(ExceptionConstants.NESTED_EXCEPTION);
      nested.printStackTrace(writer);
    }
  }

  /**
   * Return the nested exception or <code>null</code>.
   *
   * @return the nested exception or <code>null</code>.
   * @see com.jalmedex.utils.exception.NestingRuntimeException#getCause()
   */
  public Throwable getNestedException() {
    // Same field as getCause, so the two always agree.
    return nested;
  }

  /**
   * Return the cause or <code>null</code> if none known.
   *
   * @return the cause or <code>null</code> if none known.
   */
  public Throwable getCause() {
    return nested;
  }
}
