/*
 * Passes web-service call requests from callers to consumers through one in-memory queue. invoke
 * enqueues a request and returns a freshly generated id string. callback takes the oldest waiting
 * request, waiting at most the given timeout. The two methods share only that bounded first-in,
 * first-out queue, so requests come out in the order they went in.
 */
package com.jalmedex.capeconnect.wscall.asynch.impl;

import EDU.oswego.cs.dl.util.concurrent.BoundedLinkedQueue;
import EDU.oswego.cs.dl.util.concurrent.Channel;

import com.jalmedex.capeconnect.wscall.WSCallException;
import com.jalmedex.capeconnect.wscall.WSCallRequest;
import com.jalmedex.capeconnect.wscall.asynch.AsynchCallInvoker;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.uid.UUIDGenerator;

public class AsynchCallInvokerImpl implements AsynchCallInvoker {

    private static final Logger logger = LogControl.getLogger(AsynchCallInvokerImpl.class);
    private static final I18NHelper resources = I18NHelper.getInstance(AsynchCallInvokerImpl.class);

    /**
     * Holds at most 1000 requests. Once it is full, put in invoke blocks until a callback removes
     * an entry or the calling thread is interrupted.
     */
    private final Channel inboundQueue = new BoundedLinkedQueue(1000);
    private UUIDGenerator idGenerator = UUIDGenerator.getDefaultInstance();

    public String invoke(WSCallRequest request) throws WSCallException {
        // With debug on, a request whose getMethodInfo is null is logged without a signature.
        if (logger.isDebugEnabled()) {
            logger.debug(resources.msg("asynchinvoker.debug.invoke",
                                       request.getApplicationName(),
                                       request.getMethodInfo() == null ? "null"
                                               : request.getMethodInfo().getMethodSignature().toString()));
        }
        // The id is made before enqueueing and is returned only to the caller; the queue holds the
        // request object alone.
        String requestId = generateRequestId();
        try {
            this.inboundQueue.put(request);

        } catch (InterruptedException intExc) {
            throw new WSCallException(resources.msg("asynchinvoker.error.queue.put",
                                                    intExc.getLocalizedMessage()), intExc);
        }
        return requestId;
    }

    public WSCallRequest callback(long timeoutInMilliseconds) throws WSCallException {
        WSCallRequest call = null;
        try {
            // poll returns null when nothing arrives within the timeout, so callers must handle a
            // null result.
            call = (WSCallRequest) this.inboundQueue.poll(timeoutInMilliseconds);
        } catch (InterruptedException intExc) {
            throw new WSCallException(resources.msg("asynchinvoker.error.queue.take",
                                                    intExc.getLocalizedMessage()), intExc);
        }
        if (logger.isDebugEnabled()) {
            if (call == null) {
                logger.debug(resources.msg("asynchinvoker.debug.no_callback",
                                           new Long(timeoutInMilliseconds)));
            } else {
                logger.debug(resources.msg("asynchinvoker.debug.callback",
                                           call.getApplicationName(),
                                           call.getMethodInfo() == null ? "null"
                                                   : call.getMethodInfo().getMethodSignature().toString()));
            }
        }
        return call;
    }

    /**
     * synchronized makes callers use the shared generator one at a time; the result is "id:"
     * followed by the UUID's text.
     */
    private synchronized String generateRequestId() {
        return new StringBuffer().append("id:").append(idGenerator.newUUID().toString()).toString();
    }
}
