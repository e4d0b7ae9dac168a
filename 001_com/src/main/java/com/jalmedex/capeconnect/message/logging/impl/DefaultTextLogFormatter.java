package com.jalmedex.capeconnect.message.logging.impl;

import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageException;
import com.jalmedex.capeconnect.message.logging.CCMessageLogAttributes;
import com.jalmedex.capeconnect.message.logging.CCMessageTextLogFormatter;
import com.jalmedex.utils.PropertyUtils;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * The default {@link CCMessageTextLogFormatter} class.
 */
public class DefaultTextLogFormatter implements CCMessageTextLogFormatter {

	private static final String PROP_DATEFORMAT = "cclogger.format.dateformat";
	/**
	 * The pattern gives day, abbreviated month name and four-digit year, then 24-hour hours,
	 * minutes, seconds and milliseconds, joined by dashes. The month name follows the default
	 * locale.
	 */
	private static final String DEFAULT_DATEFORMAT = "ddMMMyyyy-HHmmss-SSS";

	private DateFormat dateFormat;

	/**
	 * Initializes the DefaultTextLogFormatter
	 * @param props the supplied properties
	 * @see com.jalmedex.capeconnect.message.logging.CCMessageTextLogFormatter#init(Map)
	 */
	public void init(Map props) throws CCMessageException {
		String dformat = PropertyUtils.getSystemOrLocalProperty(PROP_DATEFORMAT, props, DEFAULT_DATEFORMAT);
		// An invalid pattern makes SimpleDateFormat throw IllegalArgumentException, not
		// CCMessageException.
		dateFormat = new SimpleDateFormat(dformat);
	}

	/**
	 * Formats the text of the message to log
	 * @param attribs the log attributes
	 * @param appName the name of the application
	 * @param message the log message
	 * @param timestamp a representation of time
	 * @param logHeaders where log data is stored
	 * @see com.jalmedex.capeconnect.message.logging.CCMessageTextLogFormatter#format(
	 * CCMessageLogAttributes, String, CCMessage, long, Map)
	 */
	public String format(CCMessageLogAttributes attribs, String appName, CCMessage message, long timestamp, Map logHeaders) {
		// init must run first. Otherwise dateFormat is null and the synchronized block throws
		// NullPointerException.
		StringBuffer buf = new StringBuffer(512);
		String type = message.isRequest() ? "REQUEST" : "RESPONSE";
		String msgId = message.getMessageID();
		buf.append("\nAPPNAME: ").append(appName);
		buf.append("\nID: ").append(msgId);
		buf.append("\nTYPE: ").append(type);
		String timeStr;
		// DateFormat is not thread-safe
		synchronized (dateFormat) {
			timeStr = dateFormat.format(new Date(timestamp));
		}
		buf.append("\nTIME: " + timeStr);
		if (logHeaders != null) {
			// Headers follow the map's iteration order. Keys must be Strings, and values go
			// through String.valueOf, so a null value prints as null.
			for (Iterator iter = logHeaders.entrySet().iterator(); iter.hasNext(); ) {
				Map.Entry entry = (Map.Entry) iter.next();
				String name = (String) entry.getKey();
				String value = String.valueOf(entry.getValue());
				buf.append('\n').append(name).append(": ").append(value);
			}
		}

		buf.append("\nMESSAGE TEXT START\n");
		// A body that cannot be read does not abort the record: the reason is written in its place
		// and the END marker still follows.
		try {
			buf.append(message.getRootPartText());
		} catch (IOException e) {
			buf.append("--- FAILED TO GET TEXT, REASON=\"").append(e.getMessage()).append('"');
		}
		buf.append("\nMESSAGE TEXT END\n");

		return buf.toString();
	}
}
