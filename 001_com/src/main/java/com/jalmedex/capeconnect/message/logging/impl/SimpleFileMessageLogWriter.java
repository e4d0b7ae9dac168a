package com.jalmedex.capeconnect.message.logging.impl;

import com.jalmedex.capeconnect.application.ApplicationContext;
import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.application.CallContextFactory;
import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageException;
import com.jalmedex.capeconnect.message.logging.CCMessageLogAttributes;
import com.jalmedex.capeconnect.message.logging.CCMessageLogEvent;
import com.jalmedex.capeconnect.message.logging.CCMessageLogWriter;
import com.jalmedex.capeconnect.message.logging.CCMessageTextLogFormatter;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.ClassUtils;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.PropertyUtils;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.Map;

/**
 * This class is used to define the contents of a simple file message log writer
 */
public class SimpleFileMessageLogWriter implements CCMessageLogWriter {
	
	private static final Logger logger = LogControl.getLogger(SimpleFileMessageLogWriter.class);
	private static final I18NHelper resources = I18NHelper.getInstance(SimpleFileMessageLogWriter.class);

	/**
	 * The format string that is replaced with the application name in the trace and
	 * error log file names.
	 */
	public static final String FORMAT_APPNAME = "%a";
	public static final String PROP_TRACEFILE = "ccmessage.logger.tracefile";
	public static final String PROP_ERRORFILE = "ccmessage.logger.errorfile";
	public static final String PROP_FORMATTER = "ccmessage.logger.formatter";
	/**
	 * %a is replaced by the application name, so for an application called orders the default is
	 * cctrace-orders.log. A relative name resolves against the JVM working directory.
	 */
	public static final String DEFAULT_TRACEFILE = "cctrace-%a.log";
	public static final String DEFAULT_ERRORFILE = "ccerror-%a.log";
	/**
	 * The formatter used when none is configured. If a configured class cannot be loaded or is not
	 * a formatter, createFormatter logs a warning and uses DefaultTextLogFormatter.
	 */
	public static final String DEFAULT_FORMATTER = "com.jalmedex.capeconnect.message.logging.impl.DefaultTextLogFormatter";
	
	private PrintStream traceOS;
	private PrintStream errorOS;
	private CCMessageTextLogFormatter formatter;
	private Map props;

	/**
	 * CCMessageLogWriter initializer. Specifies a formatter to use for log messages
	 * @param props the properties used to initialize the CCMessageLogWriter 
	 * @throws CCMessageException if creating the formatter fails
	 * @see com.jalmedex.capeconnect.message.logging.CCMessageLogWriter#init(Map)
	 */
	public void init(Map props) throws CCMessageException {
		// The formatter is created here, eagerly. The log files are opened only on the first
		// write.
		this.props = props == null ? Collections.EMPTY_MAP : props;
		String formatterClass = PropertyUtils.getSystemOrLocalProperty(PROP_FORMATTER, this.props, DEFAULT_FORMATTER);
		formatter = createFormatter(formatterClass, this.props);
	}

	/**
	 * Writes the request and response messages of the event to the log
	 * @param event the log event
	 * @param attribs the log attributes
	 * @throws CCMessageException if the message cannot be written.
	 * @see com.jalmedex.capeconnect.message.logging.CCMessageLogWriter#writeMessage(
	 * CCMessageLogEvent, CCMessageLogAttributes)
	 */
	public void writeMessage(CCMessageLogEvent event, CCMessageLogAttributes attribs) throws CCMessageException {
		// Log the request message
		writeMessage(event, attribs, true);
		// Log the response message
		writeMessage(event, attribs, false);
	}

	/**
	 * Writes the message to the outputstream associated with the request/response
	 * @param event the log event
	 * @param attribs the log attributes
	 * @param doRequest true to write the request message, false to write the response message
	 * @throws CCMessageException if the message cannot be written
	 */
	protected void writeMessage(CCMessageLogEvent event, CCMessageLogAttributes attribs, boolean doRequest) throws CCMessageException {
		CCMessage message;
		long timestamp;
		if (doRequest) {
			message = event.getRequestMessage();
			timestamp = event.getRequestTimestamp();
		} else {
			message = event.getResponseMessage();
			timestamp = event.getResponseTimestamp();
		}
		// Request and response are routed independently: a fault response goes to the error stream
		// while its non-fault request goes to the trace stream. A null message, such as a missing
		// response, is skipped.
		if (message == null) {
			return;
		}
		PrintStream os = message.isFault() ? getErrorStream() : getTraceStream();
		// Formatting runs outside the lock and only the print is serialised, so records from
		// concurrent threads do not interleave. When both names resolve to one stream, trace and
		// error share this lock.
		String msgText = formatter.format(attribs, getAppName(), message, timestamp, event.getLogHeaders());
		synchronized (os) {
			os.print(msgText);
		}
	}

	/**
	 * Frees system resources in use by this object (the output streams).
	 * @see com.jalmedex.utils.api.IDisposable#dispose()
	 */
	public void dispose() {
		if (traceOS != System.out) {
			IOUtils.closeOutputStream(traceOS);
		}
		if (traceOS != errorOS && errorOS != System.err) {
			IOUtils.closeOutputStream(errorOS);
		}
		// Nulling the fields makes the next write call initStreams again, which reopens the files
		// for appending.
		traceOS = null;
		errorOS = null;
	}

	/**
	 * Gets the error output stream to which errors are written.
	 * @return the error output stream to which errors are written
	 */
	private PrintStream getErrorStream() {
		// initStreams sets both streams in one call and tests only traceOS to decide whether they
		// are open.
		if (errorOS == null) {
			initStreams();
		}
		return errorOS;
	}

	/**
	 * Gets the trace output stream to which trace messages are written.
	 * @return the trace output stream to which trace messages are written
	 */
	private PrintStream getTraceStream() {
		if (traceOS == null) {
			initStreams();
		}
		return traceOS;
	}

	/**
	 * Sets file names based on the trace/error log files specified (using the current
	 * application name).
	 * Creates the trace/error logs if they don't exist, otherwise appends to the current
	 * trace/error logs.
	 */
	protected synchronized void initStreams() {
		if (traceOS != null) {
			return;
		}
		// Extract the name of the current application from the call context
		CallContext callCtx = CallContextFactory.getCurrentContext();
		ApplicationContext appCtx = callCtx.getApplicationContext();
		String appName = appCtx.getApplicationName();

		// Extract the name of this class's trace file.
		String traceLocation = PropertyUtils.getSystemOrLocalProperty(PROP_TRACEFILE, props, DEFAULT_TRACEFILE);
		// If necessary replace the application name placeholder with the current name.
		traceLocation = StringUtils.replaceString(traceLocation, FORMAT_APPNAME, appName, true);

		// Extract the name of this class's error file.
		String errorLocation = PropertyUtils.getSystemOrLocalProperty(PROP_ERRORFILE, props, DEFAULT_ERRORFILE);
		// If necessary replace the application name placeholder with the current name.
		errorLocation = StringUtils.replaceString(errorLocation, FORMAT_APPNAME, appName, true);
		try {
			// A file that cannot be opened falls back to the console with a warning, so opening
			// never makes a write fail.
			traceOS = openLogFile(traceLocation);
		} catch (IOException e) {
			logger.warning(resources.msg("message.logger.open.trace", traceLocation), e);
			traceOS = System.out;
		}
		// Equal names after substitution share one stream, so the file is opened once. Names that
		// differ as text but point at the same file still get two streams.
		if (traceLocation.equals(errorLocation)) {
			errorOS = traceOS;
		} else {
			try {
				errorOS = openLogFile(errorLocation);
			} catch (IOException e) {
				logger.warning(resources.msg("message.logger.open.error", errorLocation), e);
				errorOS = System.err;
			}
		}
	}

	/**
	 * Opens the log file to write log messages to
	 * @param location the location of the log file
	 * @throws IOException if the file cannot be opened
	 * @return a print stream
	 */
	protected PrintStream openLogFile(String location) throws IOException {
	    File file = new File(location);
		OutputStream os;
		// A new file is created. An existing one is appended to, never truncated, and a directory
		// or unwritable file raises IOException so the console fallback applies.
		if (!file.exists()) {
			os = new FileOutputStream(file);
		} else {
			if (!file.isFile()) {
				throw new IOException(resources.msg("message.logger.logfile.dir"
												    , file));
			}
			if (!file.canWrite()) {
				throw new IOException(resources.msg("message.logger.logfile.denied"
												    , file));
			}
			os = new FileOutputStream(file.getAbsolutePath(), true); // append
		}
		// PrintStream uses the platform default encoding and reports write failures only through
		// checkError, so a failed write never reaches writeMessage's caller.
		return new PrintStream(os);
	}

	/**
	 * Gets the name of the current application.
	 * @return name of the current application
	 */
	protected String getAppName() {
		return CallContextFactory.getCurrentContext().getAppName();
	}

	/**
	 * Creates the formatter used when writing the log message, falling back to
	 * {@link DefaultTextLogFormatter} if the class cannot be loaded.
	 * @param className the name of the formatter class to be used
	 * @param props the properties used to initialize the formatter
	 * @throws CCMessageException if the formatter cannot be initialised
	 * @return the CCMessageTextLogFormatter
	 */
	protected CCMessageTextLogFormatter createFormatter(String className, Map props) throws CCMessageException {
		CCMessageTextLogFormatter result;
		try {
			// Any Throwable here, including ClassCastException for a class that is not a
			// formatter, selects DefaultTextLogFormatter.
			result = (CCMessageTextLogFormatter) ClassUtils.loadClass(className).newInstance();
		} catch (Throwable t) {
			logger.warning(resources.msg("message.logger.formatter.failed", className), t);
			result = new DefaultTextLogFormatter();
		}
		// init runs outside the try, so an init failure still propagates as CCMessageException.
		result.init(props);
		return result;
	}
}
