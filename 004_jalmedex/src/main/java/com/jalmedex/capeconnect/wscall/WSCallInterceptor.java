package com.jalmedex.capeconnect.wscall;

import java.util.Map;

/**
 * Classes implementing this interface can act as an interceptor for the Web Service
 * runtime system.WSCallInterceptor objects are given an opportunity
 * to 'see' an inbound WSCall before the Application see's it, and an opportunity
 * to 'see' an outbound WSCall before it is sent to the client.
 *
 * Initialization parameters can be passed to an WSCallInterceptor
 * using a param="name=value" parameter in the domain definitions for
 * the application or container.
 */
public interface WSCallInterceptor {
    /**
     * Called after a WSCall is received, but before the WSCall is
     * dispatched to an application.
     *
     * This method gives an WSCallInterceptor object an opportunity to
     * determine if a new WSCall should be processed.
     * A WSCallInterceptor  can
     * throw a WSCallException, which is immediately returned to
     * the sender without passing the WSCall on to an application.
     * <p>
     * This object has an opportunity to modify the WSCall.
     * Returning null causes the WSCall to be discarded.
     *
     * @param request request call coming from client
     * @return possibly modified request
     */
    WSCall inbound(WSCallRequest request)
    throws WSCallException ;

    /**
     * Called after a WSCall Object is returned by the application
     * service, but before the response is sent to the client.
     *
     * This method is called for both successful calls, and for
     * calls that terminated due to a WSCallException being thrown.
     *
     * This object has an opportunity to modify the WSCall.
     * Returning null causes the WSCall to be discarded and is equivalent
     * to throwing a WSCallException.
     *
     * @param request request call coming from client
     * @param response from service
     * @return possibly modified response
     */
    WSCallResponse outbound(WSCallRequest request, WSCallResponse response)
    throws WSCallException ;

    /**
     * Called when an error occurs processing a call.
     */
    void onError(WSCallRequest request, WSCallResponse response, Exception ex) ;

    /**
     * Called when a WSCallProcessor is created. Contains a map of parameters supplied
     * from the initparams element.
     *
     * @param args a map of name=value args supplied using param="name=value" parameter
     * in the CapeConnect application definition.
     */
    void init(Map args) ;
}
