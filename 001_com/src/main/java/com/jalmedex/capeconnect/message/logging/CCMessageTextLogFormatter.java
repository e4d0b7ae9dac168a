package com.jalmedex.capeconnect.message.logging;

import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageException;

import java.util.Map;

/**
 * Logging a message as text.
 */
public interface CCMessageTextLogFormatter {

	/**
	 * Initialises the formatter.
	 * @param props the properties to use when initializing this object
	 * @throws CCMessageException if initialisation failed
	 */
	void init(Map props) throws CCMessageException;

	/**
	 * Formats the log message.
	 * @param attribs attributes of the logged message
	 * @param appName name of the application associated with the log message
	 * @param msg the message to be logged
	 * @param timestamp the absolute time of the message
	 * @param logHeaders the log headers to include
	 * @return the formatted message
	 */
	String format(CCMessageLogAttributes attribs, String appName, CCMessage msg, long timestamp, Map logHeaders);
	
}
