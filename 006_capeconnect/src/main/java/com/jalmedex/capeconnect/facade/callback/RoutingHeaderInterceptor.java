/*
 * JAX-RPC handler that declares the wsrp path header and otherwise leaves every message untouched;
 * each handle method returns true, which lets the handler chain go on.
 */
package com.jalmedex.capeconnect.facade.callback;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.handler.Handler;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.soap.SOAPFaultException;

/**
 * SOAP-header handler that declares the wsrp:path routing header and lets
 * every request, response and fault pass through unchanged.
 */
public final class RoutingHeaderInterceptor implements Handler
{

    public synchronized void init(HandlerInfo theHandlerInfo)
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
        // Reports the path header by the same namespace and local name that getViaValue searches
        // for, so the runtime counts that header as handled here.
        QName[] headers = new QName[1];

        headers[0] = new QName(BaseAsynchronousFacade.ROUTING_HEADER_ELEMENT_NS,
                BaseAsynchronousFacade.ROUTING_HEADER_ELEMENT_NAME);
        return headers;
    }
}
