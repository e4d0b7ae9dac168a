package com.jalmedex.capeconnect.soap.proxy.backend;

import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.wscall.WSCallRequest;
import com.jalmedex.capeconnect.wscall.WSCallResponse;

import javax.xml.rpc.handler.soap.SOAPMessageContext;

/**
 * An interface for types that knows how to execute a client-side request (in
 * call and soap format.)
 *
 */
public interface BackendExecutor {
    /**
     * Executes the specified call request with the specified backend.
     * @param ctx The backend helper.
     * @param callContext The call context.
     * @param requestCall The call request.
     * @return The call response.
     * @throws Exception If that went wrong.
     */
    public WSCallResponse execute(BackendHelper ctx, CallContext callContext, WSCallRequest requestCall) throws Exception;
    /**
     * Executes the specified soap request with the specified backend. Might
     * return null when one-way.
     * @param ctx The backend helper.
     * @param callContext The call context.
     * @param requestSoap The soap request.
     * @param expectReply True if a reply is expected.
     * @return The soap response; might be null.
     * @throws Exception If that went wrong.
     */
    public SOAPMessageContext execute(BackendHelper ctx, CallContext callContext, SOAPMessageContext requestSoap, boolean expectReply) throws Exception;
}
