package com.jalmedex.logger.impl;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implements a logging facility by writing everything to a print stream.
 */
public class BasicLoggerImpl extends AbstractLogger {

	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
		"[dd-MMM-yyyy HH:mm:ss.SSS z]");

	private PrintStream printStream;

	/**
	 * Initiates the basic logger backed by the given print stream
	 * 
	 * @param aName
	 *            The logger name.
	 * @param aPrintStream
	 *            The stream the log lines are written to.
	 */
	public BasicLoggerImpl(String aName, PrintStream aPrintStream) {
		super(aName, false, true, true);
		printStream = aPrintStream;
	}

	public void debug(String message) {
		if(isDebugEnabled()) {
			write("DEBUG", message, null);
		}
	}

	public void debug(String message, Throwable t) {
		if(isDebugEnabled()) {
			write("DEBUG", message, t);
		}
	}

	public void info(String message) {
		if(isInfoEnabled()) {
			write("INFO", message, null);
		}
	}

	public void warning(String message) {
		if(isWarnEnabled()) {
			write("WARN", message, null);
		}
	}

	public void warning(String message, Throwable t) {
		if(isWarnEnabled()) {
			write("WARN", message, t);
		}
	}

	public void error(String message) {
		write("ERROR", message, null);
	}

	public void error(String message, Throwable t) {
		write("ERROR", message, t);
	}

	public void fatal(String message) {
		write("FATAL", message, null);
	}

	/*
	 * @see com.jalmedex.logger.Logger#fatal(java.lang.String,
	 *      java.lang.Throwable)
	 */
	public void fatal(String message, Throwable t) {
		write("FATAL", message, t);
	}
	

	/**
	 * Writes the specified text and throwable parameter (optional) with the given severity.
	 * The resulting line looks like:
	 * 
	 * <code>[date] SEVERITY &lt;logger.name&gt; message</code>.
	 */
	protected void write(String aSeverity, String aMessage, Throwable aThrowable) {
		String date;
		synchronized (DATE_FORMAT) {
			date = DATE_FORMAT.format(new Date());
		}
		
		printStream.print(date);
		printStream.print(" ");
		printStream.print(aSeverity);
		printStream.print(" <");
		printStream.print(getName());
		printStream.print("> ");
		printStream.print(aMessage);
		if (null != aThrowable) {
			printStream.println();
			aThrowable.printStackTrace(printStream);
		}
		printStream.println();
	}

}
