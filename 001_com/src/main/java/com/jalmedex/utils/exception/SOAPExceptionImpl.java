package com.jalmedex.utils.exception;

import java.io.PrintStream;
import java.io.PrintWriter;

import javax.xml.soap.SOAPException;

/**
 * A <code>SOAPException</code> that also prints its nested throwable
 * when stack traces need fixing.
 * @see javax.xml.soap.SOAPException
 *
 */
public class SOAPExceptionImpl extends SOAPException {

  public SOAPExceptionImpl() {
    super();
  }

  public SOAPExceptionImpl(String reason) {
    super(reason);
  }

  public SOAPExceptionImpl(String reason, Throwable cause) {
    super(reason, cause);
  }

  public SOAPExceptionImpl(Throwable cause) {
    super(cause);
  }

  /**
   * Prints this <code>SOAPException</code> object to
   * the given <code>PrintStream</code> object.
   */
  public void printStackTrace(PrintStream s) {
    super.printStackTrace(s);
    // Only on JDKs before 1.4. Later JDKs print the cause themselves after the main trace.
    if (ExceptionConstants.FIX_STACK_TRACE) {
      // Uses SOAPException's getCause, so the cause given to the constructor is what gets printed
      // here.
      Throwable _t = getCause();
      if (_t!=null) {
        s.println(ExceptionConstants.NESTED_THROWABLE);
        _t.printStackTrace(s);
      }
    }
  }

  /**
   * Prints this <code>SOAPException</code> object to
   * the given <code>PrintWriter</code> object.
   */
  public void printStackTrace(PrintWriter s) {
    super.printStackTrace(s);
    // Same rule as the PrintStream version, so both outputs show the same chain.
    if (ExceptionConstants.FIX_STACK_TRACE) {
      Throwable _t = getCause();
      if (_t!=null) {
        s.println(ExceptionConstants.NESTED_THROWABLE);
        _t.printStackTrace(s);
      }
    }
  }

}
