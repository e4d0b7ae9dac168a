package com.jalmedex.capeconnect.router.destination;

import com.jalmedex.capeconnect.router.RouterException;
import com.jalmedex.capeconnect.router.config.DestinationConfig;

import javax.xml.rpc.handler.soap.SOAPMessageContext;

/**
 * A DestinationInterceptor is a pluggable object used to add
 * pre and post processing capabilities to the Router's message
 * forwarding.
 */
public interface DestinationInterceptor {

    /**
     * Interceptors run in registration order, and each receives the context returned by the one
     * before it.
     */
    public SOAPMessageContext processInbound(SOAPMessageContext inContext, DestinationConfig config) throws RouterException;

    /**
     * Runs on the response context, and only for two-way calls that return a SOAP envelope.
     */
    public SOAPMessageContext processOutbound(SOAPMessageContext inContext, DestinationConfig config) throws RouterException;

    public String getName();

}// end interface
