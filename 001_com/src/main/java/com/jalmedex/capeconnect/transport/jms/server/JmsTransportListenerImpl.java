/*
 * Specialises QueueTransportListener for JMS: the superclass gets an inbound queue of the
 * configured capacity and the configured number of processing threads. The constructor builds a
 * connection pool and, over it, a session pool, then registers two tasks on the same inbound
 * channel: a receiver that fills it from JMS and a processor that drains it into the transport
 * handler. start prepares sessions before the superclass launches threads, and stop runs in
 * reverse, stopping threads before releasing sessions and then connections.
 */
package com.jalmedex.capeconnect.transport.jms.server;

import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.TransportHandler;
import com.jalmedex.capeconnect.transport.TransportListener;
import com.jalmedex.capeconnect.transport.jms.common.JmsConnectionPool;
import com.jalmedex.capeconnect.transport.jms.common.JmsSessionPool;
import com.jalmedex.capeconnect.transport.queue.QueueTransportListener;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

class JmsTransportListenerImpl extends QueueTransportListener
{
	private static final Logger logger = LogControl.getLogger( JmsTransportListenerImpl.class );

	private static final String THREAD_GROUP_NAME = "JMS-processingThreadGroup";
	private static final String PROCESSING_TASK_NAME = "JMS-queueToQueueTask";
	private static final String RECEIVER_TASK_NAME = "JMS-requestReceiverTask";

	private JmsServerConfig jmsServerConfig;
	private JmsSessionPool jmsSessionPool;
	private JmsConnectionPool jmsConnectionPool;

	public JmsTransportListenerImpl( JmsServerConfig jmsServerConfig, TransportHandler transportHandler, ClassLoader classLoader, TransportListener aTransportListener ) throws TransportException
	{
		// The superclass has to be built first, since getInboundQueue below returns the channel it
		// creates.
		super( classLoader, jmsServerConfig.getInboundCapacity(), jmsServerConfig.getProcessingThreadsCount(), logger, aTransportListener );
		
        this.jmsServerConfig = jmsServerConfig;
        jmsConnectionPool = new JmsConnectionPool(jmsServerConfig);
        // The session pool takes its connections from the pool built on the line above, so this
        // order is required.
        jmsSessionPool = new JmsSessionPool(jmsServerConfig, jmsConnectionPool);
        
		// Both tasks get the same getInboundQueue channel, which is their only link: the receiver
		// puts messages and the processor takes them.
		setListenerTask( new RequestReceiverTask( getInboundQueue(), jmsSessionPool, jmsServerConfig ) );		
		setProcessorTask( new RequestProcessorTask( getInboundQueue(), jmsSessionPool, jmsServerConfig, transportHandler ) );
	}

	public void start() throws TransportException {
		
		if ( logger.isDebugEnabled() ) {
			logger.debug( "starting "+this+" "+jmsServerConfig.getShortDesc() );
		}		

		// Sessions are prepared before super.start launches the receiver thread, which reserves a
		// session right away.
		jmsSessionPool.init();

		super.start();
	}
    	
	public void stop() throws TransportException
	{
		if ( logger.isDebugEnabled() ) {
			logger.debug( "stopping "+this+" "+jmsServerConfig.getShortDesc() );
		}
		
		// Threads stop first, so no task still holds a session while the pools are released.
		super.stop();

		jmsSessionPool.releaseResources();
		// Connections are released after sessions, because the session pool was built on this
		// connection pool.
		jmsConnectionPool.releaseResources();
	}
	
	/**
	 * These overrides pass this transport's own thread-group and task names to the superclass
	 * helpers.
	 */
	protected void startProcessingThreads() {
		startProcessingThreads( THREAD_GROUP_NAME, PROCESSING_TASK_NAME );
	}
	
	protected void startReceiverThread() {
		startReceiverThread( RECEIVER_TASK_NAME );
	}
}
