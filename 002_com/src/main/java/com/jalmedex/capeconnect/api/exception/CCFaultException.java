package com.jalmedex.capeconnect.api.exception;

import com.jalmedex.capeconnect.api.message.CCFault;
import com.jalmedex.capeconnect.api.message.CCFaultDetail;
import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.CompoundValue;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * This is the class for wrapping content of a Fault.  Basically it provides a convenient way to get to the
 * detail of the fault. It also handles serialization/deserialization of nested exception properly for client side
 * faults.
 *
 */
public class CCFaultException extends Exception {
    private static final long serialVersionUID = -3976325816385378432L;

    private static final String MODULE = "capeconnect.api.exception.CCFaultException";
    private static final DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);
    private static final Logger logger = LogControl.getLogger(MODULE);
    
    public static final String NAME_EXCEPTION = "exception";

    public static final String FIELD_TYPE = "type";
    public static final String FIELD_VALUE = "value";

    public static final String FIELD_STACKTRACE = "stacktrace";

    private CCFault fault;
    
    /**
     * fault must not be null: its fault string becomes the message and every getter reads from it.
     */
    public CCFaultException (CCFault fault) {
        super(fault.getFaultString());
        this.fault = fault;
    }

    /**
     * Prints the stackTrace of the original exception
     */
    public void printStackTrace() {
        // Unlike Throwable, the no-argument form prints to System.out rather than System.err.
        printStackTrace(System.out);
    }

	/**
	 * Prints the stackTrace of the original exception
	 * @param out PrintStream
	 */
	public void printStackTrace(PrintStream out) {
		// Routes through the PrintWriter form; flushed because the writer is not closed and would
		// otherwise keep buffered text.
		PrintWriter writer = new PrintWriter(out);
		printStackTrace(writer);
		writer.flush();
	}

	/**
	 * Prints the stackTrace of the original exception
	 * @param out PrintWriter
	 */
	public void printStackTrace(PrintWriter out) {
        String result = getFaultStackTrace();
        // Prints the remote stack trace carried in the fault when present, otherwise this
        // exception's own local trace.
        if (result != null) {
            out.println(result);
        } else {
            super.printStackTrace(out);
        }
    }

    /**
     * Reads the stacktrace entry of the first fault detail only; returns null when there is no
     * detail, no such entry, or the value cannot be read as a String.
     */
    public String getFaultStackTrace() {
        String result = null;
        if (fault.getDetailCount() > 0) {
            try {
                CCFaultDetail detail = fault.getFaultDetail(0);
                if (detail != null) {
                    // Detail is logged only above debug level 7.
                    if (DEBUG.getDebugLevel() > 7)
                        logger.debug("detail="+detail);

                    CCValue entry = detail.getEntry(FIELD_STACKTRACE);
                    if (entry != null) {
                        result = (String)entry.getValueAs(String.class);
                    }
                }
            } catch (IllegalArgumentException ie) {
                //fall back
            } catch (NullPointerException ne) {
                //fall back
            } catch (CCValueException ce) {
                //fall back
            }
        }

        return result;
    }

    public CCFault getFault() {
        return fault;
    }

    /**
     * Gets the original exception
     * @return the original exception, or this exception if it cannot be recreated
     */
    public Throwable getOriginalException() {
        // Rebuilds the exception from the first detail's exception entry, whose type member names
        // the class and whose value member holds its data.
        Throwable result = this;
        if (fault.getDetailCount() > 0) {
            try {
                CCFaultDetail detail = fault.getFaultDetail(0);
                if (detail != null) {
                    if (DEBUG.getDebugLevel() > 7)
                        logger.debug("detail="+detail);

                    // A non-compound entry throws ClassCastException, which is caught below and
                    // leaves this as the result.
                    CompoundValue cv = (CompoundValue)detail.getEntry(NAME_EXCEPTION);

                    if (cv != null) {
                        String type = (String)cv.getMemberValueAs(FIELD_TYPE,
                                                                  String.class);

                        CompoundValue value = (CompoundValue)cv.getMemberRepresentation(FIELD_VALUE);

                        if (type != null && value != null) {
                            // Loaded through this class's loader without running its initialisers;
                            // a type that loader cannot see makes the method return this.
                            Class exceptionClass = Class.forName(type, false, CCFaultException.class.getClassLoader());
                            // A type that is not a Throwable is ignored and this is returned.
                            if (Throwable.class.isAssignableFrom(exceptionClass)) {
                                result = (Throwable)((CCValue)value).getValueAs(exceptionClass);
                            }
                        }
                    }
                }
            } catch (Exception ie) {
                //just fall back thru to the original exception
            }
        }
        return result;
    }
    
    /** 
     * Converts the object to its String representation
     *
     * @return the String representation of the Object
     */
    public String toString() {
        return "CCFaultException[message='"+getMessage()+"',fault="+fault+"]";
    }







}
