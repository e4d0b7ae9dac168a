package com.jalmedex.capeconnect.router.interceptor;

import com.jalmedex.capeconnect.router.handler.wsr.WSRoutingPathHelper;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.handler.Handler;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.soap.SOAPFaultException;

/**
 * SOAP-header handler appended last to the router's handlers. It declares the
 * WS-Routing path header as understood, so a wsrp:path header marked
 * mustUnderstand reaches the routing handlers, and lets every message pass
 * through unchanged.
 */
public class WSRoutingMustUnderstandInterceptor implements Handler
{
    private static final QName[] HEADERS = new QName[] {
        new QName(WSRoutingPathHelper.WSROUTING_NS, WSRoutingPathHelper.WSROUTING_PATH)
    };

    public void init(HandlerInfo theHandlerInfo)
    {
    }

    public void destroy()
    {
    }

    public boolean handleRequest(MessageContext theMessageContext)
            throws SOAPFaultException, JAXRPCException
    {
        return true;
    }

    public boolean handleResponse(MessageContext theMessageContext)
    {
        return true;
    }

    public boolean handleFault(MessageContext theMessageContext)
    {
        return true;
    }

    public QName[] getHeaders()
    {
        return (QName[]) HEADERS.clone();
    }
}
