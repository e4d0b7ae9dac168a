package com.jalmedex.capeconnect.message.logging;

import com.jalmedex.capeconnect.message.CCMessage;

import java.util.Properties;

/**
 * Encapsulates the data that is logged for a request/response message exchange.
 */
public class CCMessageLogEvent {

	/**
	 * Stores the references it is given without copying. Either message may be null: the logger
	 * sends an event without a response to the trace writer, and the file writer skips a null
	 * message.
	 */
	private CCMessage requestMessage;
	private CCMessage responseMessage;
	/**
	 * The text formatter passes these to new Date(...), so they are milliseconds since the epoch.
	 */
	private long requestTimestamp;
	private long responseTimestamp;
	/**
	 * Shared, not copied: changes to this Properties object after construction appear in the
	 * logged headers.
	 */
	private Properties logHeaders;

	/**
	 * CCMessageLogEvent constructor.
	 * 
	 * @param requestMessage the request message
	 * @param requestTimestamp the absolute time of the CCMessage request
	 * @param responseMessage the response message
	 * @param responseTimestamp the absolute time of the CCMessage response
	 * @param logHeaders where log data is stored
	 */
	public CCMessageLogEvent(CCMessage requestMessage, long requestTimestamp, CCMessage responseMessage, long responseTimestamp, Properties logHeaders) {
		this.requestMessage = requestMessage;
		this.requestTimestamp = requestTimestamp;
		this.responseMessage = responseMessage;
		this.responseTimestamp = responseTimestamp;
		this.logHeaders = logHeaders;
	}

	/**
	 * Gets the request CCMessage
	 * @return the request CCMessage
	 */
	public CCMessage getRequestMessage() {
		return requestMessage;
	}

	/**
	 * Gets the response CCMessage
	 * @return the response CCMessage
	 */
	public CCMessage getResponseMessage() {
		return responseMessage;
	}

	/**
	 * Gets the absolute time of the request CCMessage
	 * @return the absolute time of the request CCMessage
	 */
	public long getRequestTimestamp() {
		return requestTimestamp;
	}

	/**
	 * Gets the absolute time of the response CCMessage
	 * @return the absolute time of the response CCMessage
	 */
	public long getResponseTimestamp() {
		return responseTimestamp;
	}

	/**
	 * Gets where the log data is stored
	 * @return where the log data is stored
	 */
	public Properties getLogHeaders() {
		return logHeaders;
	}
}
