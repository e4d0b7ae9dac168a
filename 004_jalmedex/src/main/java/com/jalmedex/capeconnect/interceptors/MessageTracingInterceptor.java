package com.jalmedex.capeconnect.interceptors;

import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageInterceptor;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.xml.utils.XmlFormatter;

import java.io.IOException;
import java.util.Map;

/**
 * <p/>
 * This class represents an extremely basic interceptor that can be used to
 * assist in debugging. The inbound and outbound messages are written to
 * the request and response loggers.
 */
public class MessageTracingInterceptor implements CCMessageInterceptor
{

	/**
	 * Suffix of both logger names, e.g. "messages.request.MessageTracer".
	 */
	protected static final String MODULE_NAME = "MessageTracer";

	protected Logger requestsLogger;
	
	protected Logger responsesLogger;

    /**
     * Creates the request and response loggers.
     *
     * @param props Map
     */
    public void init(Map props)
	{
		requestsLogger = LogControl.getLogger("messages.request." + MODULE_NAME);
		responsesLogger = LogControl.getLogger("messages.response." + MODULE_NAME);
	}

    /**
     * Just logs the incoming message.
     * @param requestMsg CCMessage
     * @return CCMessage
     */
    public CCMessage inbound(CCMessage requestMsg)
    {
		logRequest(requestMsg);
        return requestMsg;
    }

    /**
     * Just logs the outgoing message.
     * @param reqMsg CCMessage
     * @param respMsg CCMessage
     * @return CCMessage
     */
    public CCMessage outbound(CCMessage reqMsg, CCMessage respMsg)
    {
        // A null response is passed on without logging.
        if (respMsg != null)
        	logResponse(respMsg);

        return respMsg;
    }

    /**
     * Errors are not traced.
     * @param requestMsg CCMessage
     * @param replyMsg CCMessage
     * @param exception Exception
     */
    public void onError(CCMessage requestMsg, CCMessage replyMsg, Exception exception)
    {
    }

	protected void logRequest(CCMessage aRequestMsg) {
		String appName = aRequestMsg.getAppName();
		String msgId = aRequestMsg.getMessageID();
		// A message without an ID gets a sequential one. It is set on the message itself, so later
		// readers of it see the same ID as the log.
		if (msgId == null) {
			msgId = String.valueOf(nextId());
			aRequestMsg.setMessageID(msgId);
		}
		requestsLogger.info("\n========== START REQUEST (" + appName + ") ID=(" + msgId + ") ==========\n"
			+ getFormattedXml(aRequestMsg) + "\n"
			+ "==========  END  REQUEST (" + appName + ") ID=(" + msgId + ") ==========\n");
	}
	
	private static long nextId=0;
	/**
	 * Synchronized so concurrent requests never get the same number. Numbering starts at 1 each
	 * time the class is loaded.
	 */
	private static synchronized long nextId() {
		return ++nextId;
	}
	
	protected void logResponse(CCMessage aResponseMsg) {
		String appName = aResponseMsg.getAppName();
		String msgId = aResponseMsg.getMessageID();
		responsesLogger.info("\n========== START RESPONSE (" + appName + ") ID=(" + msgId + ") ==========\n"
			+ getFormattedXml(aResponseMsg) + "\n"
			+ "==========  END  RESPONSE (" + appName + ") ID=(" + msgId + ") ==========\n");
	}
	/**
	 * A formatting failure becomes part of the log text instead of an exception, so tracing cannot
	 * abort the call. Only IOException is caught.
	 */
	protected static String getFormattedXml(CCMessage aMessage) {
		try {
			return new XmlFormatter().formatXmlText(aMessage.getRootPartText());
		} catch (IOException e) {
			return "ERROR formatting message " + e.getMessage();
		}   
	}
}
