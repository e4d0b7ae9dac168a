package com.jalmedex.capeconnect.message;

import java.util.Map;

/**
 * inbound and outbound return a message instead of only changing the one given, so an interceptor
 * may hand back a replacement.
 */
public interface CCMessageInterceptor {

    /**
     * Hook to process the inbound message before it successfully returns to
     * the client.
     */
    CCMessage inbound(CCMessage message) throws CCMessageException;

    /**
     * Hook to process the outbound message, before it is processed by the backend
     * application.
     *
     * @param request
     *        the current request if this is response message.  Will be null when
     *        the message is a request.
     */
    CCMessage outbound(CCMessage message, CCMessage request) throws CCMessageException;

    /**
     * Hook to allow transports to report an error.
     *
     * @param request
     *        the CCMessage processed
     * @param response
     *        the response message processed
     * @param error
     *        the error thrown by the processing
     */
    void onError(CCMessage request, CCMessage response, Exception error);
    
    /**
     * Called with an options map whose keys are up to each implementation.
     */
    void init(Map options);    
}
