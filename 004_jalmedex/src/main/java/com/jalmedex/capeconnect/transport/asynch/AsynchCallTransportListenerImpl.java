package com.jalmedex.capeconnect.transport.asynch;

import EDU.oswego.cs.dl.util.concurrent.BoundedLinkedQueue;
import EDU.oswego.cs.dl.util.concurrent.Channel;

import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.TransportHandler;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

/**
 * Asynchronous transport listener that enqueues incoming asynchCalls and process them.
 *
 */
class AsynchCallTransportListenerImpl {
	
	private static final Logger logger = LogControl.getLogger(AsynchCallTransportListenerImpl.class); 
	
	/**
	 * The inboundQueue that the listenerTask enqueues into and the processorTask reads from
	 */
	private Channel	inboundQueue;

	/**
	 * monitors and enqueues incoming asynchCalls 
	 */
	private AsynchCallReceiverTask listenerTask;

	/**
	 * reads asynchCalls from the inboundQueue and processes them. 
	 */
	private AsynchCallProcessorTask	processorTask;
	
	int processingThreadCount;

	private ThreadGroup processingThreadGroup;

	private Thread listenerThread;

	/**
	 * Used to set the thread context class loaders on the threads that we spawn.
	 */
	private final ClassLoader classLoader;

	private AsynchCallTransportConfig callbackConfig;

	public AsynchCallTransportListenerImpl( 
	        AsynchCallTransportConfig asynchConfig, 
	        TransportHandler aHandler,
			ClassLoader aClassLoader ) throws TransportException
	{
		this.classLoader = aClassLoader;

		if ( logger.isDebugEnabled() ) {
			logger.debug(
			    "loaded by " + getClass().getClassLoader() + "\n" +
			    "ThreadCtxCl=" + Thread.currentThread().getContextClassLoader()
			);
		}

		// bound the queue so we don't grow without bound!
		this.inboundQueue = new BoundedLinkedQueue(asynchConfig.getInboundCapacity());
		this.listenerTask = new AsynchCallReceiverTask(inboundQueue, asynchConfig);
		this.processorTask = new AsynchCallProcessorTask(inboundQueue, asynchConfig, aHandler);
		this.processingThreadCount = asynchConfig.getProcessingThreadsCount();
	}

	/**
	 * Start the asynchCallReceiver task thread and background threads.
	 */
	public void start() throws TransportException
	{
		if ( logger.isDebugEnabled() ) {
			logger.debug( "starting " + this );
		}

		// Processors get keepRunning and are started before the receiver, so anything the receiver
		// enqueues already has consumers. Each flag is set before its threads start so their loops
		// do not exit at once.
		this.processorTask.setKeepRunning(true);
		startProcessingThreads();

		this.listenerTask.setKeepRunning(true);
		startReceiverThread();
	}

	/**
	 * Stop the asynchCallReceiver task thread and background threads.
	 */
	public void stop() throws TransportException
	{
		if ( logger.isDebugEnabled() ) {
			logger.debug( "stopping " + this );
		}

		// Order matters: stop the receiver first so the queue stops filling, then give the
		// processors up to 1000ms to drain it, and only then stop them.
		this.listenerTask.setKeepRunning(false);
		// If start() never ran there is no receiver thread, and the drain wait is skipped.
		if ( this.listenerThread != null ) {
			this.listenerThread.interrupt();
			this.listenerThread = null;
			// we will wait up until 1000ms for the processing of this queue
			this.waitForQueueEmpty(this.inboundQueue, 1000);
		}

		this.processorTask.setKeepRunning(false);
		if ( this.processingThreadGroup != null ) {
			// Interrupting the group reaches every processing thread, including any blocked
			// waiting on the queue.
			this.processingThreadGroup.interrupt();
		}
	}
	
	/**
	 * Waits until the given queue is empty or the maximum wait time has passed.
	 */
	private void waitForQueueEmpty( Channel aQueue, long aMaxWaitMillis )
	{
		// give background threads this long to drain the queue
		final long waitUpTo = System.currentTimeMillis() + aMaxWaitMillis;
		Object head = null;
		// peek() does not remove the head. The loop ends when the queue is empty, the deadline
		// passes or this thread is interrupted. With 1000ms and 100ms sleeps that is about 10
		// polls at most.
		do {
			head = aQueue.peek();
			if ( head != null ) try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				break; // out of the do-while
			}
		} while (
			head != null && System.currentTimeMillis() < waitUpTo
		);
	}
	/**
	 * Create the set of worker threads.
	 */
	private void startProcessingThreads()
	{
		this.processingThreadGroup = new ThreadGroup("AsynchCall-processingThreadGroup");
		// A daemon thread group is destroyed once its last thread ends. It does not make the
		// threads in it daemon threads.
		this.processingThreadGroup.setDaemon(true);

		// All threads share the one processorTask instance. A count of zero starts no processors,
		// so nothing drains the queue. A negative count throws NegativeArraySizeException.
		Thread[] processingThreads = new Thread[processingThreadCount];
		for ( int i = 0; i < processingThreads.length; ++i ) {
			processingThreads[i] = new Thread(
				this.processingThreadGroup,
				this.processorTask,
				"AsynchCall-queueToQueueTask-" + i
			);
			processingThreads[i].setContextClassLoader(this.classLoader);
		}
		// Every thread is created and given its class loader before any of them starts.
		for ( int i = 0; i < processingThreads.length; ++i ) {
			processingThreads[i].start();
		}
	}

	/**
	 * Create the daemon thread that runs the listenerTask. 
	 */
	private void startReceiverThread()
	{
		this.listenerThread = new Thread(this.listenerTask, "AsynchCall-requestReceiverTask");
		// As a daemon, the receiver does not keep the JVM alive.
		this.listenerThread.setDaemon(true);
		this.listenerThread.setContextClassLoader(classLoader);
		this.listenerThread.start();
	}
	
}
