package com.jalmedex.capeconnect.wscontainer.callback;

import com.jalmedex.capeconnect.application.ServerApplicationContext;
import com.jalmedex.capeconnect.wscall.WSCallProcessor;

/**
 * Extends WSCallProcessor with the common aspects of the processors that
 * Calls pass through during callback processing.
 */
public interface ICallChainProcessor extends WSCallProcessor {

    /**
     * @return The ServerApplicationContext for the application served by this processor.
     */
    public ServerApplicationContext getServerApplicationContext();
    
    /**
     * Method to stop and clear up this call chain processor. No more Calls will be
     * passed to processCall(); it is up to the implementor to define self-cleanup.
     */
    public void terminate();
    
    /**
     * Checked by the container for each incoming Call.
     * @return true if this application is enabled, false if application is disabled.
     */
    public boolean isEnabled();
}
