package com.jalmedex.capeconnect.api.call;

/**
 * Provides a layer that handles the default action during processing a WSCallRequest
 * By default, a call is processed as follows
 * <ol>
 *   <li>Applies a wrapper to the request, which reserves an instance of the invoked object</li>
 *   <li>Executes the inbound process chain</li>
 *   <li>calls the invoked method/http, based on the ProcessingModel that is set
 *   <li>Executes the outbound process chain</li>
 *   <li>returns the result of the call as a WSCallResponse</li>
 *   <li>applies a reverse wrapper to the response, to release the reservation on the obeject</li>
 * </ol>
 * 
 * Implementing classes can do whatever pre or post processing they desire before and or after this processing.
 * For example, a call might be routed to a cluster (in which case the call should be submitted to another listener
 * of class CallDispatcher).
 * 
 */
public interface CallDispatcher extends com.jalmedex.capeconnect.api.call.CallHandler
{
    /** Sets the handler registry for this listener. 
     * The Registry can be used to for the CallDisptacher to forward the request to 
     * another handler
     * 
     * @param registry the reg
     */
    void setHandlerRegistry(CallHandlerRegistry registry);
    
    /**
     * Returns the registry given to setHandlerRegistry, through which this dispatcher may look up
     * another handler by key and forward the request to it instead of processing it locally.
     */
    CallHandlerRegistry getHandlerRegistry();
}
