package com.jalmedex.capeconnect.transport;

/**
 * Encapsulates operational aspects of a TransportListener. For example, the number
 * of threads used by the listener or its current connections.
 */
public interface ITransportListenerInfo
{
    /**
     * Method getName.  Returns the name assigned to the TransportListener 
     * that this ITransportListenerInfo operates against.
     * @return String
     */
    public String getName();
    
    /**
     * Returns the size of the listener's thread pool.
     * @return Integer
     */
    public Integer getThreadPoolSize();
    
    /**
     * Returns the size of the listener's inbound queue.
     * @return Integer
     */
    public Integer getInboundQueueSize();
    
    /**
     * Returns the number of messages currently queued.
     * @return Integer
     */
    public Integer getMessagesQueuedCount();
    
    /**
     * Indicates whether the Transport is currently started, 
     * ie: listening to incoming requests.
     * @return Boolean
     */
    public Boolean isStarted();
    
    /**
     * Starts a transport which was stopped with a previous stop() call.
     * @return Boolean true if the transport was started, false if the transport was
     * already started, in which case no action was performed.
     */
    public Boolean start();

    /**
     * Stops the transport from listening to incoming requests.
     * @return Boolean true if the transport was stopped, false if the transport was
     * already stopped, in which case no action was performed.
     */
    public Boolean stop();
    
}  // end ITransportListenerInfo
