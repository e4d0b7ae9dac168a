/*
 * Pairs a received message object with the endpoint it arrived on, so a queue consumer gets both
 * from one item; both fields are set only by the constructor.
 */
package com.jalmedex.capeconnect.transport.file.server;

import com.jalmedex.capeconnect.transport.Endpoint;

/**
 * Holds the endpoint information about a queued message.
 */
public class QueuedMessageHolder 
{
    private Object message;
    private Endpoint receivedOnEndpoint;
    
    public QueuedMessageHolder (Object message, Endpoint endpoint)
    {
        this.message = message;
        this.receivedOnEndpoint = endpoint;
    }

    public Object getMessage()
    {
        return message;
    }

    public Endpoint getReceivedOnEndpoint()
    {
        return receivedOnEndpoint;
    }
}
