package com.jalmedex.capeconnect.interceptors;

import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageException;
import com.jalmedex.capeconnect.message.CCMessageInterceptor;
import com.jalmedex.capeconnect.message.logging.CCMessageLogEvent;
import com.jalmedex.capeconnect.message.logging.CCMessageLogger;
import com.jalmedex.capeconnect.message.logging.impl.CCMessageLoggerImpl;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.TypeUtils;

import java.util.Map;

/**
 * Server-side CCMessageInterceptor used to log inbound and outbound messages.
 *
 * The following properties may be configured:
 * <ul>
 * <li>{@link #PROP_LOG_ONRESPONSE} - flag controlling whether messages are logged as
 *     request/response pairs or singly (default is <b>true</b>)</li>
 * </ul>
 */
public class MessageLoggingInterceptor implements CCMessageInterceptor {

    /** The logger. */
    private static final Logger logger = LogControl.getLogger(MessageLoggingInterceptor.class);

    /**
     * Controls whether the interceptor logs request and response messages together
     * on response ({@link Boolean#TRUE}), or logs each message singly as it passes
     * ({@link Boolean#FALSE}). The default is to log them together.
     */
    public static final String PROP_LOG_ONRESPONSE = "message.logging.onresponse";

    /**
     * Property key for storing the timestamp of when a request message arrived at
     * the interceptor.
     */
    private static final String PROP_REQUEST_TIME = "ccmli.request.time";

    /**
     * Counter appended to the millisecond timestamp, after a dash,
     * to make message IDs unique.
     */
    private static int idGuarantee = 0;

    /** The message logger to persist message details. */
    private CCMessageLogger messageLogger;

    /**
     * Flag controlling whether messages are logged as request/response pairs or
     * singly. Logging on response writes out both request and response whereas
     * otherwise each message is logged on its own.
     */
    private boolean onResponse;

    /**
     * Initializes this <code>CCMessageInterceptor</code> with
     * configuration properties.
     *
     * @param properties  map of configuration properties.
     */
    public void init(Map properties) {
        // Each interceptor gets its own message logger, configured from the same property map.
        messageLogger = new CCMessageLoggerImpl(properties);
        // A missing property keeps paired logging on.
        onResponse = TypeUtils.getboolean(properties.get(PROP_LOG_ONRESPONSE), true);
    }

    /**
     * Log the incoming request message unless logging is configured on response;
     * in that case remember its arrival time. Load the message with an ID if none existed.
     *
     * @param requestMessage  the inbound request message to be
     *                        processed by this interceptor.
     * @return CCMessage the (potentially) decorated request message
     *                   returned to the CapeConnect framework.
     * @throws CCMessageException never
     */
    public CCMessage inbound(CCMessage requestMessage) throws CCMessageException {
        // An existing ID is kept. The response later inherits this ID in outbound when it has none
        // of its own.
        if (requestMessage.getMessageID() == null) {
            requestMessage.setMessageID(createUniqueMsgID());
        }

        // In paired mode the arrival time is stored in the call context, so outbound can log the
        // request together with the response.
        if (onResponse) {
            // cache request time on request and log once response msg is ready
            requestMessage.getCallContext().setProperty(PROP_REQUEST_TIME, new Long(System.currentTimeMillis()));
        } else {
            // just log request - no response
            log(requestMessage, System.currentTimeMillis(), null, 0);
        }

        return requestMessage;
    }

    /**
     * Log request and response message pairs if configured for response messages,
     * otherwise log the response message alone.
     *
     * @param requestMessage  the request message received by this interceptor.
     * @param responseMessage  the outbound response message.
     * @return CCMessage the (potentially) decorated response message
     *                   destined for the client of the CapeConnect instance.
     * @throws CCMessageException never...
     */
    public CCMessage outbound(CCMessage requestMessage, CCMessage responseMessage)
            throws CCMessageException {
        if (responseMessage.getMessageID() == null) {
            responseMessage.setMessageID(requestMessage.getMessageID());
        }

        if (onResponse) {
            Long time = (Long)requestMessage.getCallContext().getProperty(PROP_REQUEST_TIME);
            long timestamp;
            // With no stored arrival time, the request time falls back to the moment of logging,
            // which gives a near-zero duration.
            if (time == null) {
                // just use current time if the request time was not stored on arrival.
                timestamp = System.currentTimeMillis();
            } else {
                timestamp = time.longValue();
            }
            log(requestMessage, timestamp, responseMessage, System.currentTimeMillis());
        } else {
            // just log response - no request
            log(null, 0, responseMessage, System.currentTimeMillis());
        }

        return responseMessage;
    }

    /**
     * Called when an error occurs during message processing. Logs the
     * messages as {@link #outbound} does.
     *
     * @param requestMessage the request message.
     * @param responseMessage the response, or error message, being sent to the client.
     * @param exception the exception that occurred while processing the message.
     */
    public void onError(CCMessage requestMessage, CCMessage responseMessage, Exception exception) {
        try {
            // The error path reuses outbound, and its exceptions are logged rather than rethrown,
            // so onError never throws.
            outbound(requestMessage, responseMessage);
        } catch (Exception e) {
            logger.error("failed to log error condition in message logger", e);
        }
    }

    /**
     * Logs message details with configured message logger.
     *
     * @param requestMessage the request message.
     * @param requestTime the timestamp of when the request message arrived.
     * @param responseMessage the outbound response message.
     * @param responseTime the timestamp of when the response message was finished.
     */
    protected void log(CCMessage requestMessage, long requestTime,
                       CCMessage responseMessage, long responseTime) {
        CCMessageLogEvent logEvent = new CCMessageLogEvent(requestMessage, requestTime,
                                                           responseMessage, responseTime, null);
        try {
            // Logging failures only produce a warning and never interrupt message processing.
            messageLogger.log(logEvent);
        } catch (CCMessageException e) {
            logger.warning(
                    "failed to log request/response message: " + e.getMessage());
        }
    }

    /**
     * Private utility to use date and a guarantee counter to make a
     * Unique ID for the incoming message request.
     *
     * @return String     the date portion of the ID is big-endian,
     *                    i.e. most significant numerals are leftmost.
     */
    private synchronized String createUniqueMsgID() {
       // IDs take the form <millis>-<counter>. For example, time 1000 with the counter at 0 gives
       // "1000-1" and leaves the counter at 2.
       long time = System.currentTimeMillis();
        synchronized (MessageLoggingInterceptor.class) {
            idGuarantee = (idGuarantee + 1) % 100000;

            return new StringBuffer().append(time).append("-").append(idGuarantee++).toString();
        }
    }
}
