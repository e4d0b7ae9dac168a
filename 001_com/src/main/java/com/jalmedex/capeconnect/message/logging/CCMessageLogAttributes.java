package com.jalmedex.capeconnect.message.logging;

import com.jalmedex.utils.TypeUtils;

import java.util.Map;

/**
* This class defines the logging preferences.
*/
public class CCMessageLogAttributes {

	/**
	 * Boolean property that determines whether debug messages are sent to the 
	 * {@link CCMessageLogWriter logger}.
	 */
	public static final String PROP_LOGGER_DEBUG = "ccmessage.logger.debug";

	/**
	 * Boolean property that determines whether trace messages are sent to the 
	 * {@link CCMessageLogWriter logger}.
	 */
	public static final String PROP_LOGGER_TRACE = "ccmessage.logger.trace";

	/**
	 * Boolean property that determines whether error messages are sent to the 
	 * {@link CCMessageLogWriter logger}.
	 */
	public static final String PROP_LOGGER_ERROR = "ccmessage.logger.error";

	/**
	 * Boolean property that determines whether attachment content is sent to the 
	 * {@link CCMessageLogWriter logger} for trace messages.
	 */
	public static final String PROP_LOGGER_TRACE_ATTACHMENTS = "ccmessage.logger.trace.attachments";

	/**
	 * Boolean property that determines whether attachment content is sent to the 
	 * {@link CCMessageLogWriter logger} for error messages.
	 */
	public static final String PROP_LOGGER_ERROR_ATTACHMENTS = "ccmessage.logger.error.attachments";

	/**
	 * These initial values are the effective settings whenever the constructor gets a null map:
	 * everything enabled except debug.
	 */
	private boolean traceAttachmentsEnabled = true;
	private boolean errorAttachmentsEnabled = true;
	private boolean traceLoggingEnabled = true;
	private boolean errorLoggingEnabled = true;
	private boolean debugEnabled;

	/**
	 * CCMessageLogAttributes  constructor
	 * @param props any logging properties associated with the application
	 */
	public CCMessageLogAttributes(Map props) {
		// With a null map no property is read at all, not even a JVM system property, so the
		// initial values above stay in force.
		if (props == null) {
			return;
		}
		// Each default passed here matches the field's initial value, so an absent property gives
		// the same result as a null map.
		debugEnabled = TypeUtils.getboolean(getProperty(PROP_LOGGER_DEBUG, props), false);
		traceLoggingEnabled = TypeUtils.getboolean(getProperty(PROP_LOGGER_TRACE, props), true);
		errorLoggingEnabled = TypeUtils.getboolean(getProperty(PROP_LOGGER_ERROR, props), true);
		traceAttachmentsEnabled = TypeUtils.getboolean(getProperty(PROP_LOGGER_TRACE_ATTACHMENTS, props), true);
		errorAttachmentsEnabled = TypeUtils.getboolean(getProperty(PROP_LOGGER_ERROR_ATTACHMENTS, props), true);
	}

	public boolean isTraceAttachmentsEnabled() {
		return traceAttachmentsEnabled;
	}

	public boolean isErrorAttachmentsEnabled() {
		return errorAttachmentsEnabled;
	}

	public boolean isTraceLoggingEnabled() {
		return traceLoggingEnabled;
	}

	public boolean isErrorLoggingEnabled() {
		return errorLoggingEnabled;
	}

	public boolean isDebugEnabled() {
		return debugEnabled;
	}
	
	/**
	* 
	* @param name any logging property name
	* @param props any logging properties associated with the application
	* @return <code>System.getProperty(<i>name</i>)</code> if set, otherwise the property in the
	* supplied properties with the given name
	*/
	private static String getProperty(String name, Map props) {
		// A JVM system property wins over the map, so one -D setting applies to every application
		// in the JVM.
		String result = System.getProperty(name);
		if (result != null) {
			return result;
		}
		// The cast makes a non-String value in the map fail with ClassCastException.
		return props == null ? null : (String) props.get(name);
	}
}
