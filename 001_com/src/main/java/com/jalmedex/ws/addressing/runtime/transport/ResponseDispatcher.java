package com.jalmedex.ws.addressing.runtime.transport;

import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageException;
import com.jalmedex.capeconnect.message.CCMessageInterceptor;
import com.jalmedex.capeconnect.transport.ClientTransport;
import com.jalmedex.capeconnect.transport.Endpoint;
import com.jalmedex.capeconnect.transport.EndpointFactory;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.ws.addressing.AddressingConstants;
import com.jalmedex.ws.addressing.AddressingProperties;
import com.jalmedex.ws.addressing.AttributedURI;

import java.util.Map;

/**
 * Message interceptor for dispatching WS-Addressing response messages appropriately.
 * <p>If the response's To address is set, is not the anonymous URI and differs from the
 * request's From address, the response is sent to that address over its own client transport
 * and no reply message is returned. Otherwise the response is passed on unchanged.
 */
public class ResponseDispatcher implements CCMessageInterceptor {
    public void init(Map properties) {
    }

    public CCMessage inbound(CCMessage requestMsg) throws CCMessageException {
        return requestMsg;
    }

    public CCMessage outbound(CCMessage requestMsg, CCMessage responseMsg) throws CCMessageException {
        if (responseMsg == null) {
            return null;
        }

        CallContext ctx = responseMsg.getCallContext();
        if (ctx == null) return responseMsg;

        AddressingProperties responseHeaders = (AddressingProperties) ctx.getProperty("wsa.response.headers");
        if (responseHeaders == null) return responseMsg;

        AttributedURI toURI = responseHeaders.getTo();
        if (toURI == null || toURI.getURI() == null) return responseMsg;

        AddressingConstants constants = responseHeaders.getProvider().getConstants();
        if (constants.getAnonymousURI().equals(toURI.getURI())) {
            return responseMsg;
        }

        String toString = toURI.getURI().toString();
        AddressingProperties requestHeaders = (AddressingProperties) ctx.getProperty("wsa.request.properties");
        if (requestHeaders != null && requestHeaders.getFrom() != null) {
            if (toString.equals(requestHeaders.getFrom().getAddress().getURI().toString())) {
                return responseMsg;
            }
        }

        // send the response separately to its WS-Addressing To address
        dispatchMessage(responseMsg, toString);

        // the response has already been dispatched, so no reply message is returned
        return null;
    }

    public void onError(CCMessage requestMsg, CCMessage replyMsg, Exception exception) {
        try {
            outbound(requestMsg, replyMsg);
        } catch (CCMessageException e) {
            //ignored
        }
    }

    protected void dispatchMessage(CCMessage message, String to) throws CCMessageException {
        try {
            Endpoint endpoint = EndpointFactory.create(to);
            ClientTransport transport = endpoint.getClientTransport();
            transport.send(endpoint, message);
        } catch (TransportException e) {
            throw new CCMessageException("failed to dispatch to address '" + to + "'. Reason: " + e.getMessage(), e);
        }
    }

}
