/*
 * Default factory that builds this package's in-memory message, attachment and header
 * implementations. Requests are named after their queue. A response either comes from the request
 * itself or, when there is no request, is built fresh around the current call context.
 */
package com.jalmedex.capeconnect.message.impl;

import com.jalmedex.capeconnect.application.CallContextFactory;
import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageAttachment;
import com.jalmedex.capeconnect.message.CCMessageFactory;
import com.jalmedex.capeconnect.message.CCMessageHeaders;

public class CCMessageFactoryImpl extends CCMessageFactory {

    /**
     * The queue name becomes the message's application name, and the message is marked as a
     * request.
     */
    public CCMessage createRequestMessage(String queueName) {
        return new CCMessageImpl(queueName, true);
    }

    public CCMessage createResponseMessage(CCMessage request) {

        CCMessage result;
        // With a null request, the response has no application name and takes whatever
        // CallContextFactory reports as the current context. Otherwise the request's own
        // createResponseMessage decides what is copied.
        if (request == null) {
            result = new CCMessageImpl(false);
            result.setCallContext(CallContextFactory.getCurrentContext());
        } else {
            result = request.createResponseMessage();
        }
        
        return result;
    }

    public CCMessageAttachment createAttachment() {
        return new CCMessageAttachmentImpl();
    }

    public CCMessageHeaders createDefaultHeaders() {
        return new CCMessageHeadersImpl();
    }

    /**
     * Header reads that miss the cache fall through to the given backend.
     */
    public CCMessageHeaders createHeaders(CCMessageHeaders.Backend backend) {
        return new CCMessageHeadersImpl(backend);
    }
}
