package com.jalmedex.capeconnect.api.call;

import com.jalmedex.capeconnect.api.exception.CCException;

/**
 * The interface to be used to handle CallRequests
 */
public interface CallHandler
{
    /**
     * Processes one request and returns its response; failures surface as CCException.
     */
    WSCallResponse process(WSCallRequest req) throws CCException;
    void init() throws RuntimeException;
    void shutdown(boolean gracefully);
}
