/*
 * Listens on one configured JMS destination and puts each received message onto the shared inbound
 * channel that the processor task drains. Each runInLoop call looks up the destination, reserves a
 * pooled session, creates a consumer and receives until keepRunning becomes false. The finally
 * block closes the consumer and returns the session, marking it good only if the receive loop
 * ended without an exception. handleLoopException logs the first failure in full, silences repeats
 * through the shared getBool/setBool flag, then sleeps for the reconnection polling interval.
 */
package com.jalmedex.capeconnect.transport.jms.server;

import EDU.oswego.cs.dl.util.concurrent.Channel;

import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.jms.JmsEndpoint;
import com.jalmedex.capeconnect.transport.jms.common.JmsSessionPool;
import com.jalmedex.capeconnect.transport.jms.common.JmsUtil;
import com.jalmedex.capeconnect.transport.jms.common.SessionWrapper;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.thread.KeepGoingRunnable;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.naming.NamingException;

/**
 * Thread class that listens for the message on JMS.
 * Puts the received messages onto the inbound queue.
 *
 */
class RequestReceiverTask extends KeepGoingRunnable
{
	private static final Logger logger = LogControl.getLogger( RequestReceiverTask.class );
	private static final Logger messageLogger = LogControl.getLogger( RequestReceiverTask.class.getName()+"-message" );

	private static final I18NHelper resources = I18NHelper.getInstance( RequestReceiverTask.class );

	private final Channel inboundQueue;
	private final JmsSessionPool jmsSessionProvider;
	private final JmsServerConfig jmsServerConfig;
	/**
	 * Read once from the consumer config; it drives both the destination lookup and the
	 * queue-or-topic choice of session.
	 */
	private JmsEndpoint listeningEndpoint;
	
	/**
	 * A value of zero or less makes receive block without a timeout.
	 */
	private long receiveTimeoutMillis;
	private long reConnectionPollingMillis;

	public RequestReceiverTask( Channel aInboundQueue, JmsSessionPool aJmsProviderFacade, JmsServerConfig aJmsConfig)
		throws TransportException
	{
		inboundQueue = aInboundQueue;
		
		jmsSessionProvider = aJmsProviderFacade;
		jmsServerConfig = aJmsConfig;
			
		listeningEndpoint = aJmsConfig.getConsumerConfig().getJmsEndpoint();
		
		receiveTimeoutMillis = jmsServerConfig.getConsumerConfig().getReceiveTimeoutMillis();
		reConnectionPollingMillis = jmsServerConfig.getConnectionConfig().getReconnectionPollingMillis();
	}

	protected void runInLoop() throws InterruptedException, NamingException, JMSException
	{
		SessionWrapper _sessionWrapper = null;
		Destination _destination = null;
		// Stays false if any step throws, so returnSession learns that the session may be
		// unusable.
		boolean _goodSession = false;
		
		MessageConsumer _messageConsumer = null;

		try 
		{
			_destination = jmsSessionProvider.lookupDestination(listeningEndpoint);
			
			if ( logger.isDebugEnabled() )
				logger.debug( "looked up destination for "+ listeningEndpoint+"  ,got: "+_destination );
			
			// The same isTypeQueue value is passed to returnSession, so the session goes back to
			// the side of the pool it came from.
			_sessionWrapper = jmsSessionProvider.reserveSession( listeningEndpoint.isTypeQueue() );
	
			if ( logger.isDebugEnabled() )
				logger.debug( "took session :"+_sessionWrapper );
	
			_messageConsumer = _sessionWrapper.createConsumerFor(_destination);
	
			if ( logger.isDebugEnabled() )
				logger.debug( "consumer created :"+_messageConsumer );
	
			while (keepRunning) {
				Message _jmsMessage = null;
	
				// With a timeout, receive returns null on expiry, letting the loop re-check
				// keepRunning; without one, the check happens only after receive returns.
				if(receiveTimeoutMillis > 0) {
					_jmsMessage = _messageConsumer.receive(receiveTimeoutMillis);
				} else {
					_jmsMessage = _messageConsumer.receive();
				}
	
				// Reaching this point means receive returned normally, so error logging silenced
				// by handleLoopException is re-enabled.
				if ( ! getBool() ) {
					setBool( true );
					logger.info( resources.msg( "requestreceiver.info.restartlogging" ) );
				}		
	
				if ( logger.isDebugEnabled())
					logger.debug( "Received message : " + _jmsMessage );
				if ( messageLogger.isDebugEnabled())
					messageLogger.debug( "Received message : " + JmsUtil.debug(_jmsMessage) );
	
				
				if (_jmsMessage != null) {
					// Redelivered messages are only warned about; they are still queued like any
					// other.
					if ( _jmsMessage.getJMSRedelivered() ) {
						logger.warning( resources.msg("requestreceiver.warn.redelivered", _jmsMessage ) );
					}
					// Channel.put may wait until the channel can accept the message.
					inboundQueue.put(_jmsMessage);
				}
			}
			
			_goodSession = true;
		} finally {
			// The nested finally returns the session even when close throws; if reserveSession
			// itself failed, a null wrapper is passed.
			try {
				if ( _messageConsumer != null ) {
					_messageConsumer.close();
				}
			} finally {
				jmsSessionProvider.returnSession( listeningEndpoint.isTypeQueue(), _sessionWrapper, _goodSession );
			}
		}
	}
	
	protected void handleLoopException( Exception aE )
	{
		// Interruption is taken as a stop request: only a debug message and no reconnect delay.
		if ( Thread.currentThread().isInterrupted() ) {
			if ( logger.isDebugEnabled() ) {
				logger.debug( "Thread " + Thread.currentThread() + " interrupted - stopping" );
			}
		} else if (keepRunning) {
			//do not repeatedly send out error messages
			if ( getBool() ) {
				logger.error( resources.msg( "requestreceiver.error.listening", aE.getMessage() ), aE );
				logger.info( resources.msg( "requestreceiver.info.stoplogging" ) );
				setBool( false );
			} else  if ( logger.isDebugEnabled() ) {
				logger.debug( "Error in listening to inbound messages " + jmsServerConfig.getShortDesc(), aE );
				}
		
			try {
				if (logger.isDebugEnabled())
					logger.debug("Sleeping for "+reConnectionPollingMillis+ " millis before attempt to reconnect");
				// The pause before the next attempt; an interrupt during it only ends the wait
				// early and is logged at debug level.
				Thread.sleep(reConnectionPollingMillis);
			} catch (InterruptedException aInterruptedException) {
				if (logger.isDebugEnabled())
					logger.debug("Interrupted Exception while sleeping");
			}
		} else if ( logger.isDebugEnabled() ) {
				logger.debug( "Error in listening to inbound messages " + jmsServerConfig.getShortDesc(), aE );
			}
	}
}
