package com.jalmedex.capeconnect.soap.proxy.backend.impl;

import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.soap.proxy.backend.BackendExecutor;
import com.jalmedex.capeconnect.soap.proxy.backend.BackendHelper;
import com.jalmedex.capeconnect.wscall.WSCallRequest;
import com.jalmedex.capeconnect.wscall.WSCallResponse;

import javax.xml.rpc.handler.soap.SOAPMessageContext;

/**
 * Default implementation of the backend executor.
 * The WSCall request is encoded into SOAP, the SOAP message
 * is processed by the helper and the SOAP response is decoded
 * back into a WSCall response.
 */
public class DefaultBackendExecutor implements BackendExecutor {

    /**
     * Encodes the request to SOAP, processes it and decodes the SOAP response.
     */
    public WSCallResponse execute(BackendHelper helper,
            CallContext callContext, WSCallRequest request) throws Exception {
        SOAPMessageContext encodedRequest = 
            helper.$_encodeCallRequestToSoap(request);
        // This dispatches to the SOAP-level execute, which subclasses can override to route the
        // message elsewhere while keeping this encode and decode.
        SOAPMessageContext soapContext = execute(helper, callContext, encodedRequest, request.isOneWay());
        WSCallResponse response =
            helper.$_decodeSoapToCallResponse(soapContext);
        return response;
    }
    
    /**
     * Processes the SOAP message through the helper.
     */
    public SOAPMessageContext execute(BackendHelper helper,
            CallContext callContext, SOAPMessageContext requestCtx, boolean isOneWay) throws Exception {
        
        // The base behaviour passes the message and the one-way flag straight to the helper.
        return helper.$_processSoapMessage(callContext, requestCtx, isOneWay);
    	}
}
