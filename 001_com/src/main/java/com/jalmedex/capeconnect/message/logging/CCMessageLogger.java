package com.jalmedex.capeconnect.message.logging;

import com.jalmedex.capeconnect.message.CCMessageException;

/**
 * Interface for a CCMessage Logger.
 */
public interface CCMessageLogger {
	
	/**
	 * Property that says which {@link CCMessageLogWriter} class to use for writing trace
	 * messages.
	 * If this property is not set then the {@link #DEFAULT_IO_CLASS default} is used.
	 */
	public static final String PROP_TRACE_CLASSNAME = "cclogger.trace.writer";

	/**
	 * Property that says which {@link CCMessageLogWriter} class to use for writing error
	 * messages.
	 * If this property is not set then the {@link #PROP_TRACE_CLASSNAME trace writer} is
	 * used.
	 */
	public static final String PROP_ERROR_CLASSNAME = "cclogger.error.writer";

	/**
	 * The default {@link CCMessageLogWriter} class name.
	 * @see #PROP_TRACE_CLASSNAME
	 */
	public static final String DEFAULT_IO_CLASS = "com.jalmedex.capeconnect.message.logging.impl.XmlMessageLogWriter";
	
	/**
	 * Get the log attributes. Log attributes are used to define, for example, whether error or
	 * trace messages are logged.
	 * @return the attributes associated with the specified CCMessageLogger
	 */
	CCMessageLogAttributes getLogAttributes();
	
	/**
	 * Log a message exchange.
	 * @param event the event to be logged
	 * @throws CCMessageException if the event cannot be logged
	 */
	void log(CCMessageLogEvent event) throws CCMessageException;

}
