package com.jalmedex.capeconnect.message.logging.impl;

import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageException;
import com.jalmedex.capeconnect.message.logging.CCMessageLogAttributes;
import com.jalmedex.capeconnect.message.logging.CCMessageLogEvent;
import com.jalmedex.capeconnect.message.logging.CCMessageLogWriter;
import com.jalmedex.capeconnect.message.logging.CCMessageLogger;
import com.jalmedex.utils.ClassUtils;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.PropertyUtils;

import java.util.Collections;
import java.util.Map;

/**
 * A default implementation of the {@link CCMessageLogger} interface.
 */
public class CCMessageLoggerImpl implements CCMessageLogger {

	private static final I18NHelper resources = I18NHelper.getInstance(CCMessageLoggerImpl.class);

	private CCMessageLogAttributes logAttributes;
	private CCMessageLogWriter traceWriter;
	private CCMessageLogWriter errorWriter;
	private final Map props;

	/**
	 * CCMessageLoggerImpl constructor
	 * @param props the logging properties
	 */
	public CCMessageLoggerImpl(Map props) {
		// Every writer's init receives this read-only view, so a writer cannot alter the settings.
		// A null map becomes an empty map.
		this.props = props == null ? Collections.EMPTY_MAP : Collections.unmodifiableMap(props);
		// This gets the caller's map, not this.props, so a null map reaches the attributes and
		// leaves their built-in defaults in place.
		logAttributes = new CCMessageLogAttributes(props);
	}

	/**
	 * Gets the log attributes. Log attributes are used to define, for example, whether error or
	 * trace messages are logged.
	 * @return the attributes associated with the specified CCMessageLogger
	 */
	public CCMessageLogAttributes getLogAttributes() {
		return logAttributes;
	}

	/**
	 * Logs a message exchange via the error writer if the response is a fault,
	 * otherwise via the trace writer.
	 * @param event the event to be logged
	 * @throws CCMessageException if a CCMessageLogWriter object can't be created
	 */
	public void log(CCMessageLogEvent event) throws CCMessageException {
		CCMessage response = event.getResponseMessage();
		CCMessageLogWriter writer;
		// An exchange with no response is always treated as a trace, never as an error.
		if (response == null) {
			writer = getTraceWriter();
		} else {
			writer = response.isFault() ? getErrorWriter() : getTraceWriter();
		}
		// A null writer means that kind of logging is disabled, and the event is dropped without
		// error.
		if (writer != null) {
			writer.writeMessage(event, getLogAttributes());
		}
	}

	/**
	 * Gets the CCMessageLogWriter used to write out trace messages.
	 * @throws CCMessageException because createWriter throws an exception
	 * @return the CCMessageLogWriter used to write out trace messages
	 */
	protected CCMessageLogWriter getTraceWriter() throws CCMessageException {
		// The flag is checked before creation, so a disabled writer is never loaded or
		// initialised.
		if (!logAttributes.isTraceLoggingEnabled()) {
			return null;
		}
		if (traceWriter == null) {
			traceWriter = createWriter(PROP_TRACE_CLASSNAME, DEFAULT_IO_CLASS);
		}
		return traceWriter;
	}

	/**
	 * Gets the CCMessageLogWriter used to write out error messages, falling back to
	 * the trace writer if no error writer is configured.
	 * @throws CCMessageException because getTraceWriter or createWriter fails
	 * @return the CCMessageLogWriter used to write out error messages
	 */
	protected CCMessageLogWriter getErrorWriter() throws CCMessageException {
		if (!logAttributes.isErrorLoggingEnabled()) {
			return null;
		}
		if (errorWriter == null) {
			// There is no default class, so null means no error writer is configured. If trace
			// logging is also disabled the fallback is null, faults go unlogged, and this lookup
			// repeats on every fault.
			errorWriter = createWriter(PROP_ERROR_CLASSNAME, null);
			if (errorWriter == null) {
				errorWriter = getTraceWriter();
			}
		}
		return errorWriter;
	}

	/**
	 * Creates the CCMessageLogWriter associated with the supplied property.
	 * @param propName the property to use when creating a CCMessageLogWriter
	 * @param dflt the default CCMessageLogWriter class to be created
	 * @throws CCMessageException if CCMessageLogWriter creation fails
	 * @return the CCMessageLogWriter created, or null if no class name is configured
	 */
	private CCMessageLogWriter createWriter(String propName, String dflt) throws CCMessageException {
		// Get the name of the class that should do the logging
		String className = PropertyUtils.getSystemOrLocalProperty(propName, props, dflt);
		if (className == null) {
			return null;
		}

		try {
			// Load, instantiation, cast and init failures are all wrapped in CCMessageException.
			// Nothing is cached, so the next log call tries again.
			CCMessageLogWriter result = (CCMessageLogWriter) ClassUtils.loadClass(className).newInstance();
			result.init(props);
			return result;
		} catch (Exception e) {
			throw new CCMessageException(resources.msg("message.logger.load.writer",
													   className), e);
		}
	}
}
