package com.jalmedex.capeconnect.transport;

import com.jalmedex.capeconnect.message.CCMessage;

/**
	Interface for handling incoming async messages.
*/
public interface NotificationCallback 
{
    /**
     * Receives one incoming asynchronous message.
     */
    public void messageAvailable(CCMessage aMessage);     
}
