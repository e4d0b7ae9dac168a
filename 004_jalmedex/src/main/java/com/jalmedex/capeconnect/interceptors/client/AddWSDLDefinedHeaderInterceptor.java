package com.jalmedex.capeconnect.interceptors.client;

import com.jalmedex.capeconnect.interceptors.AbstractSOAPHeaderInterceptor;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.soap.SOAPException;

/**
 * Interceptor that adds a header with a given name and value to an outgoing request.
 *
 */
public class AddWSDLDefinedHeaderInterceptor extends AbstractSOAPHeaderInterceptor {

    private static final Logger logger = LogControl.getLogger(AddWSDLDefinedHeaderInterceptor.class);
    private static final I18NHelper resources = I18NHelper.getInstance(AddWSDLDefinedHeaderInterceptor.class);

    /**
     * The header name cannot change after construction, so a null name means no header is added.
     */
    private QName headerName;
    private Object headerValue;

    /**
     * Constructor.
     */
    public AddWSDLDefinedHeaderInterceptor(QName headerName, Object headerValue) {
        this.headerName = headerName;
        this.headerValue = headerValue;
    }

    /**
     * Getter for the headerValue.
     */
    public synchronized Object getHeaderValue() {
        return(headerValue);
    }

    /**
     * Setter for the headerValue.
     */
    public synchronized void setHeaderValue(Object headerValue) {
        this.headerValue = headerValue;
    }

    /**
     * Adds the header to the request if both its name and value are set.
     */
    public synchronized boolean handleRequest(MessageContext callRequest) {
        if(logger.isDebugEnabled())
            logger.debug("in " + getClass().getName() + " interceptor handleRequest()");

        // In a JAX-RPC handler, returning false stops the rest of the handler chain, so an unset
        // name or value returns true and the request goes on without the header.
        if (headerName!= null && headerValue !=null) {
            try {
                addHeader(callRequest,headerName,headerValue);
                return(true);
            } catch (SOAPException se){
                // A SOAPException is logged and not rethrown; the false return then stops the
                // handler chain.
                logger.error(resources.msg("AddWSDLDefinedHeaderInterceptor.error.adding.header",headerName,headerValue),se);
                return(false);
            }
        }
        else
            return true;
    }
}
