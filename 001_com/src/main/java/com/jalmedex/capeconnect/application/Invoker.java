package com.jalmedex.capeconnect.application;

import com.jalmedex.capeconnect.wscall.WSCallRequest;
import com.jalmedex.capeconnect.wscall.WSCallResponse;

/**
 * Common interface for all invokers.
 * <p>
 *
 */
public interface Invoker {
    
    /**
     * Called after creation so that the Invoker can do the "real" initialization.
     * <p>
     * @param appCtx    The ApplicationContext to be used by this invoker.
     */
    void init(ServerApplicationContext appCtx) throws ApplicationInitException;
    
    /**
     * Clean up resources before invoker gets GC'd
     */
    void dispose();
    
    /**
     * Accept the call from some call processor and delegate it to the configured
     * application.
     * @param   wsCallRequest   The request info
     * @throws TargetException
     */
    WSCallResponse invoke(WSCallRequest wsCallRequest) throws TargetException;
    
    /**
     *
     * @return number of instances of target service created in this Invoker.
     */
    int getTargetInstanceCount();
}
