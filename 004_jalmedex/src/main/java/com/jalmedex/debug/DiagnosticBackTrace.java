package com.jalmedex.debug;

//--------------------------------------------------------------------
/**
 * Simple Exception for providing a Stack Trace when debugging
 * 
 */
public class DiagnosticBackTrace extends Exception {
	//------------------------------------------------------------------------
    /** Creates the exception; its stack trace shows where it was created.
      * Usage : new DiagnosticBackTrace( "<explanation>" );
      * @param msg - the message to add to the context
      */
	public DiagnosticBackTrace(String msg) {
		// The stack trace is captured when the object is built, so creating it is enough to record
		// where it was made; it need not be thrown.
		super(msg);
	}

}
