package com.jalmedex.utils.exception;

import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * This class is an <code>IOException</code> which may contain another chained
 * exception.  This class enhances the <code>IOException</code>
 * class by allowing a nested <code>Exception</code>, which can displayed with
 * the other exception details.
 *
 */
public class NestingIOException extends IOException {
  private Throwable nested;

  public NestingIOException() {
    super();
  }

  /**
   * @param reason Description of this exception.
   */
  public NestingIOException(String reason) {
    super(reason);
  }

  /**
   * @param reason Description of this exception.
   * @param cause The nested exception.
   */
  public NestingIOException(String reason, Throwable cause) {
    this(reason);
    // Stored in this class's own field, which getCause returns in place of Throwable's cause.
    nested = cause;
  }

  /**
   * @param cause The nested exception.
   */
  public NestingIOException(Throwable cause) {
    // The reason is null, so getMessage is null rather than taken from the cause.
    this(null, cause);
  }
  
  /**
   * @param output The <code>PrintStream</code> that the stacktrace is written
      to.
   */
  public void printStackTrace(PrintStream output) {
    super.printStackTrace(output);
    // Only on JDKs before 1.4. Later ones print the chain themselves through the overridden
    // getCause.
    if (ExceptionConstants.FIX_STACK_TRACE && nested!=null) {
      output.println(ExceptionConstants.CAUSED_BY);
      nested.printStackTrace(output);
    }
  }

  /**
   * @param output The <code>PrintWriter</code> that the stacktrace is written
      to.
   */
  public void printStackTrace(PrintWriter output) {
    super.printStackTrace(output);
    if (ExceptionConstants.FIX_STACK_TRACE && nested!=null) {
      output.println(ExceptionConstants.CAUSED_BY);
      nested.printStackTrace(output);
    }
  }

  /**
   * @return The nested exception or <code>null</code>.
   */
  public Throwable getCause() {
    // Returns the field set by the constructors, not Throwable's own cause.
    return nested;
  }
}
