/*
 * Pulls JMS messages from a shared inbound channel, wraps each in a reader-writer and hands it to
 * the transport handler. The constructor resolves an optional configured reader-writer class once,
 * checking that it declares a constructor taking (Message, JmsSessionPool, JmsServerConfig), and
 * throws TransportException if the class or that constructor is missing. Each message is then
 * wrapped either through that constructor or as a SoapJmsReaderWriter. runInLoop and
 * handleLoopException share the inherited getBool/setBool flag so that a failure is logged in full
 * once, then only at debug level until a message is handled again.
 */
package com.jalmedex.capeconnect.transport.jms.server;

import EDU.oswego.cs.dl.util.concurrent.Channel;

import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.TransportHandler;
import com.jalmedex.capeconnect.transport.jms.common.JmsSessionPool;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.thread.KeepGoingRunnable;

import java.lang.reflect.Constructor;

import javax.jms.Message;

/**
 * Takes JMS messages from the inbound queue and passes them, wrapped in a
 * JmsReaderWriter, to the transport handler.
 *
 */
class RequestProcessorTask extends KeepGoingRunnable
{
	private static final Logger logger = LogControl.getLogger( RequestProcessorTask.class );

	private static final I18NHelper resources = I18NHelper.getInstance( RequestProcessorTask.class );

	private final Channel inboundQueue;
	private final TransportHandler messageHandler;
	private final JmsSessionPool jmsSessionProvider;
	private final JmsServerConfig jmsServerConfig;
	
	/**
	 * Exact parameter types, in order, that the custom class must declare; also used to list the
	 * expected signature when the lookup fails.
	 */
	static final Class rdrWriterCtrTypes[] = {Message.class, JmsSessionPool.class, JmsServerConfig.class};
	private Constructor rdrWriterConstructor;
	/**
	 * Set only after the constructor lookup succeeds, so whenever this is true
	 * rdrWriterConstructor is non-null.
	 */
	private boolean useCustomReaderWriter;

	public RequestProcessorTask( Channel aInboundQueue, JmsSessionPool aJmsSessionProvider, JmsServerConfig aJmsServerConfig, TransportHandler aTransportHandler ) throws TransportException
	{
		inboundQueue = aInboundQueue;
		messageHandler = aTransportHandler;
		jmsSessionProvider = aJmsSessionProvider;
		jmsServerConfig = aJmsServerConfig;
		
		// set up the reader-writer if supplied
		String jmsReaderWriterClassName = jmsServerConfig.getJmsReaderWriterClass();
		// With no class name configured the custom fields keep their defaults and every message
		// gets a SoapJmsReaderWriter.
		if ( ! StringUtils.isNullOrEmpty( jmsReaderWriterClassName, true) ) {
			if ( logger.isDebugEnabled() ) {
				logger.debug( "Using custom reader-writer class " + jmsReaderWriterClassName );
			}
			
			// make sure the class can be loaded
			// and it has a ctr that takes a Message, a JmsSessionPool and a JmsServerConfig
			try {
				// The name is trimmed before loading, so surrounding spaces in the configuration
				// do not cause a ClassNotFoundException.
				Class readerWriterClass = Class.forName( jmsReaderWriterClassName.trim() );
				// getDeclaredConstructor matches only the exact parameter types and may return a
				// non-public constructor; any failure to invoke it surfaces later in
				// getJmsReaderWriter.
				rdrWriterConstructor = readerWriterClass.getDeclaredConstructor( rdrWriterCtrTypes );
			} catch ( ClassNotFoundException clsNotFoundExc ) {
				throw new TransportException(
							resources.msg( "requestprocessor.error.reader_writer_not_found", jmsReaderWriterClassName ),
							clsNotFoundExc
					);
			} catch ( NoSuchMethodException noSuchMethodExc ) {
				// Produces "javax.jms.Message, " followed by the fully qualified names of the
				// other two types, for the error text.
				StringBuffer strBuf = new StringBuffer( rdrWriterCtrTypes[0].getName() );
				for ( int i = 1; i < rdrWriterCtrTypes.length; i++ ) {
					strBuf.append( ", " + rdrWriterCtrTypes[i].getName() );
				} 
				throw new TransportException(
						resources.msg( "requestprocessor.error.reader_writer_no_ctr", jmsReaderWriterClassName, strBuf.toString() ),
						noSuchMethodExc
				);
			}

			// if the constructor is available, then we are OK to use the custom reader-writer
			useCustomReaderWriter = true;
		}
	}

	protected void runInLoop() throws InterruptedException
	{
		// Blocks until the receiver task puts a message; an interrupt here propagates as
		// InterruptedException.
		Message _jmsRequestMessage = (Message) inboundQueue.take();
		
		if ( _jmsRequestMessage != null ) {
			JmsReaderWriter _readerWriter = getJmsReaderWriter( _jmsRequestMessage );
			if ( _readerWriter == null ) {
				// The message is dropped rather than retried.
				return; // getJmsReaderWriter has logged why no reader-writer could be made
			}
			messageHandler.handle( _readerWriter );
			
			// A false flag means error logging was silenced by handleLoopException; a successful
			// hand-off turns it back on and logs the restart.
			if ( ! getBool() ) {
				setBool( true );
				logger.info( resources.msg( "requestprocessor.info.restartlogging" ) );
			}		
		}	
	}
	
	protected void handleLoopException( Exception aE )
	{
		// An interrupted thread is treated as a stop request and logged only at debug level.
		if ( Thread.currentThread().isInterrupted() ) {
			if ( logger.isDebugEnabled() ) {
				logger.debug( "Thread " + Thread.currentThread() + " interrupted - stopping" );
			}
		} else if (keepRunning) {
			//do not repeatedly send out error messages
			if ( getBool() ) {
				logger.error( resources.msg( "requestprocessor.error.processing", aE.getMessage() ), aE );
				logger.info( resources.msg( "requestprocessor.info.stoplogging" ) );
				setBool( false );
			} else  if ( logger.isDebugEnabled() ) {
				logger.debug( "Error in processing to inbound messages on " + jmsServerConfig.getShortDesc() + " " + Thread.currentThread(), aE );
				}
		}
	}

	/**
	 * Returns null when the custom constructor cannot be invoked, after logging the class name and
	 * cause.
	 */
	private JmsReaderWriter getJmsReaderWriter( Message _jmsRequestMessage )
	{		
		JmsReaderWriter _readerWriter = null;
		
		if ( ! useCustomReaderWriter ) {
			_readerWriter = new SoapJmsReaderWriter( _jmsRequestMessage, jmsSessionProvider, jmsServerConfig );
		} else {
			Object initArgs[] = new Object[3];
			initArgs[0] = _jmsRequestMessage;
			initArgs[1] = jmsSessionProvider;
			initArgs[2] = jmsServerConfig;
			
			try {
				// Exceptions thrown inside the constructor arrive wrapped in
				// InvocationTargetException; that and a failed cast are both caught and logged
				// below.
				_readerWriter = (JmsReaderWriter) rdrWriterConstructor.newInstance( initArgs );
			} catch ( Exception exc ) {
				logger.error( 
					resources.msg( 
						"requestprocessor.error.create_reader_writer",
						jmsServerConfig.getJmsReaderWriterClass(),
						exc.getMessage()
					),
					exc
				);
			} 	
		}
		
		return _readerWriter;
	}
}
