package com.jalmedex.utils.exception;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * This class is an exception which may contain another chained exception.
 * This class enhances the <code>Exception</code> class by allowing a nested
 * <code>Exception</code>, which can displayed with the other exception details.
 *
 */

public abstract class NestingException extends Exception {
  /**
   * Kept apart from Throwable's own cause field. Because getCause returns this field, initCause
   * does not change what getCause reports.
   */
  private Throwable nested;

  /** Construct a new <code>NestingException</code> object. */
  public NestingException() {
    super();
  }

  /**
   * @param message A message describing this exception.
   */
  public NestingException(String message) {
    super(message);
  }

  /**
   * @param message A message describing this exception.
   * @param cause The nested exception.
   */
  public NestingException(String message, Throwable cause) {
    // The message-only constructor runs first, then the cause is stored. A null cause means no
    // nested exception.
    this(message);
    nested = cause;
  }
  
  /**
   * Prints the complete exception stacktrace including nested exceptions.
   */
  public void printStackTrace() {
    // Writes to System.out, not System.err as Throwable's default does.
    printStackTrace(System.out);
  }

  /**
   * @param output The <code>PrintWriter</code> that the stacktrace is
   * written to.
   */
  public void printStackTrace(PrintWriter output) {
    super.printStackTrace(output);
    // Only on JDKs before 1.4. Later ones print the chain themselves through the overridden
    // getCause.
    if (ExceptionConstants.FIX_STACK_TRACE && nested != null) {
      output.println(ExceptionConstants.NESTED_EXCEPTION);
      nested.printStackTrace(output);
    }
  }

  /**
   * @param output The <code>PrintStream</code> that the stacktrace is
   * written to.
   */
  public void printStackTrace(PrintStream output) {
    super.printStackTrace(output);
    if (ExceptionConstants.FIX_STACK_TRACE && nested != null) {
      output.println(ExceptionConstants.NESTED_EXCEPTION);
      nested.printStackTrace(output);
    }
  }
  
  /**
   * @return The nested exception or <code>null</code>.
   */
  public Throwable getNestedException() {
    // Delegates to getCause, so a subclass overriding getCause changes both methods.
    return getCause();
  }
  
  /**
   * @return The cause of this exception or <code>null</code>.
   */
  public Throwable getCause() {
    return nested;
  }
}
