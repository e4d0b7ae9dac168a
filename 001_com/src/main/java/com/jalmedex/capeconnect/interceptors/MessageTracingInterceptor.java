package com.jalmedex.capeconnect.interceptors;

import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageInterceptor;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.xml.utils.XmlFormatter;

import java.io.IOException;
import java.util.Map;

/**
 * MessageTracingInterceptor is a message logger interceptor that can be deployed in your message processing chain to trace messages as they flow through the system. It does not transform the message in
 * any way, it is just a means of accessing the contents while debugging.
 * <p>
 * The callcontext for the message will be filed with a unique message identifier returned in the ccmessage.getMessageId(). The id can be matched with response/request log entries and is also logged inline
 * for convenience. The logged message content is generated using a XML formatter.
 * </p>
 * 
 */
public class MessageTracingInterceptor implements CCMessageInterceptor {
	protected static final String MODULE_NAME = "MessageTracer";
	/**
	 * Both loggers are assigned only in init, so init must run before inbound or outbound is
	 * called.
	 */
	protected Logger requestsLogger, responsesLogger;
	private static final String PROP_TRACER_MSGID = "cc.tracer.msgid";

	public MessageTracingInterceptor() {
		super();
	}

	/**
	 * @see com.jalmedex.capeconnect.message.CCMessageInterceptor#inbound(com.jalmedex.capeconnect.message.CCMessage)
	 */
	public CCMessage inbound(CCMessage requestMsg) {
		logRequest(requestMsg);
		return requestMsg;
	}

	/**
	 * @see com.jalmedex.capeconnect.message.CCMessageInterceptor#outbound(com.jalmedex.capeconnect.message.CCMessage, com.jalmedex.capeconnect.message.CCMessage)
	 */
	public CCMessage outbound(CCMessage requestMsg, CCMessage responseMsg) {
		// A null response is not logged and is passed on as null.
		if (responseMsg != null) {
			logResponse(responseMsg);
		}
		return responseMsg;
	}

	/**
	 * @see com.jalmedex.capeconnect.message.CCMessageInterceptor#onError(com.jalmedex.capeconnect.message.CCMessage, com.jalmedex.capeconnect.message.CCMessage, java.lang.Exception)
	 */
	public void onError(CCMessage requestMsg, CCMessage replyMsg, Exception exception) {
	}

	/**
	 * @see com.jalmedex.capeconnect.message.CCMessageInterceptor#init(java.util.Map)
	 */
	public void init(Map properties) {
		requestsLogger = LogControl.getLogger("messages.request." + MODULE_NAME);
		responsesLogger = LogControl.getLogger("messages.response." + MODULE_NAME);
	}

	/**
	 * Formats and logs the request.
	 * Noteably, before logging a request message, the message will have a unique ID added, this unique ID is also added to the callcontext. There is no mechanism in the SOAP standard to add a unique
	 * identifier into the message itself.
	 * 
	 * @param aRequestMsg the request message.
	 */
	protected void logRequest(CCMessage aRequestMsg) {
		String appName = aRequestMsg.getAppName();
		String msgId = aRequestMsg.getMessageID();
		// An ID already set on the message is kept; only a message without one gets a new number.
		if (msgId == null) {
			msgId = String.valueOf(nextId());
			// adding the message id to the call context will allow it to now be associated with both the response and request
			// it will also allow anyone downstream to know they are in fact dealing with the same message data
			aRequestMsg.setMessageID(msgId);
		}
		// The ID is stored even when it was not generated here, so logResponse can recover it for
		// a response that carries no ID of its own.
		CallContext callCtx = aRequestMsg.getCallContext();
		if (callCtx != null) { // should not really be the case in reality
			callCtx.setProperty(PROP_TRACER_MSGID, msgId); // for the response message
		}
		requestsLogger.info("\n========== START REQUEST (" + appName + ") ID=(" + msgId + ") ==========\n" + getFormattedXml(aRequestMsg) + "\n==========  END  REQUEST (" + appName + ") ID=(" + msgId + ") ==========\n");
	}

	/**
	 * Shared by all instances, so IDs are unique across every tracer in this class loader and
	 * start at 1. Reads and increments go only through the synchronized nextId().
	 */
	private static long nextId = 0; // requires sync

	private static synchronized long nextId() {
		return ++nextId;
	}

	/**
	 * Formats and logs the response.
	 * 
	 * @param aResponseMsg the response message.
	 */
	protected void logResponse(CCMessage aResponseMsg) {
		String appName = aResponseMsg.getAppName();
		String msgId = aResponseMsg.getMessageID();
		if (msgId == null) { // if the message id is null, get from properties
			CallContext callCtx = aResponseMsg.getCallContext();
			if (callCtx != null) {
				// use the ID that was assigned to the request message, if any
				msgId = (String) aResponseMsg.getCallContext().getProperty(PROP_TRACER_MSGID);
			}
		}
		// If neither the response nor its call context has an ID, the entry shows ID=(null).
		responsesLogger.info("\n========== START RESPONSE (" + appName + ") ID=(" + msgId + ") ==========\n" + getFormattedXml(aResponseMsg) + "\n==========  END  RESPONSE (" + appName + ") ID=(" + msgId + ") ==========\n");
	}

	/**
	 * Formats the message's XML representation with carriage returns and indenting.
	 * 
	 * @param aMessage a message.
	 */
	protected static String getFormattedXml(CCMessage aMessage) {
		try {
			XmlFormatter xmlFormatter = new XmlFormatter();

			String formattedText = xmlFormatter.formatXmlText(aMessage.getRootPartText());

			return formattedText;
		} catch (IOException e) {
			// An IOException from reading or formatting becomes the logged text instead of
			// propagating, so tracing does not stop the message.
			return "ERROR formatting message " + e.getMessage();
		}
	}
}
