package com.jalmedex.capeconnect.interceptors;

import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.Handler;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.MessageContext;

/**
 * Base SOAP handler whose request, response and fault handlers let every
 * message pass. Subclasses override the handlers they need.
 */
public abstract class AbstractSoapInterceptor implements Handler {

    /**
     * Handles a request message.
     * In this implementation, it just returns <code>true</code>.
     * 
     * @param callRequest the request context of the call including the
     *                    SOAP message and call configuration settings.
     * @return boolean flag indicating if processing of the chain should continue.
     */
    public synchronized boolean handleRequest(MessageContext callRequest) {
        // Only this handler is synchronized; an override does not inherit the lock unless it
        // declares it again.
        return true;
    }

    /**
     * Handles a response message.
     * In this implementation, it just returns <code>true</code>.
     * 
     * @param response the message context.
     * @return boolean flag indicating if processing of the chain should continue.
     */
    public boolean handleResponse(MessageContext response) {
        return true;
    }

    /**
     * Handles a fault message.
     * In this implementation, it just returns <code>true</code>.
     * 
     * @param fault the message context.
     * @return boolean flag indicating if processing of the chain should continue.
     */
    public boolean handleFault(MessageContext fault) {
        return true;
    } 

    /** The handler configuration data from the handler info. */
    protected Map handlerConfig;
    
    /**
     * Initializes this handler with configuration data.
     * 
     * @param info the configuration and handler meta-data.
     */
    public void init(HandlerInfo info) {
        // A null info leaves handlerConfig null, so subclasses must check it before use.
        if( info != null ) {
            this.handlerConfig = info.getHandlerConfig();
        }
    }

    /**
     * No resources are held, so there is nothing to release.
     */
    public void destroy() {
    }

    public QName[] getHeaders() {
        // Declares no SOAP headers; each call returns a new empty array.
        return new QName[0];
    }

}
