package com.jalmedex.capeconnect.transport.file.server;

import EDU.oswego.cs.dl.util.concurrent.BoundedLinkedQueue;
import EDU.oswego.cs.dl.util.concurrent.Channel;

import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.TransportHandler;
import com.jalmedex.capeconnect.transport.file.FileDropConfig;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.MultiplePatternFilenameFilter;

import java.io.File;
import java.io.FilenameFilter;

/** 
 * Listens to some directory for files to appear and passes their content to system.
 */
class FileDropTransportListenerImpl
{
	private static final Logger logger = LogControl.getLogger(FileDropTransportListenerImpl.class);

	private Channel inboundQueue;
	private FileMessageReceiverTask listenerTask;
	private FileMessageProcessorTask processorTask;
	int processingThreadCount;
	private ThreadGroup processingThreadGroup;
	private Thread listenerThread;
	private final ClassLoader classLoader;

	/**
	 * Creates and initializes a file drop listener.
	 * @param fileTransportConfig configuration data
	 * @param aHandler handler to pass the messages to processing
	 * @param aClassLoader context class loader for the created threads
	 * @throws TransportException if there was a problem with the configuration
	 */
	public FileDropTransportListenerImpl(FileDropConfig fileTransportConfig, TransportHandler aHandler,
			ClassLoader aClassLoader)
		throws TransportException
	{
		this.classLoader = aClassLoader;
		if (logger.isDebugEnabled())
		{
			logger.debug(
				new StringBuffer()
					.append("loaded by ")
						.append(this.getClass().getClassLoader())
						.append("\n")
					.append("ThreadCtxCl=")
						.append(Thread.currentThread().getContextClassLoader())
					.toString()
			);
		}

		//create the queues
		this.inboundQueue = new BoundedLinkedQueue(fileTransportConfig.getInboundCapacity());

		//create the checker task for processing input directory
		File inputDir = new File(fileTransportConfig.getInputDirectory());
		FilenameFilter inputFileFilter = MultiplePatternFilenameFilter.fromPattern(
			fileTransportConfig.getInputFilePattern()
		);
		// One checker is shared by the receiver and the processor, so the processor can call
		// markFileAsNew on the same checker after handling a file.
		RecursiveNewFileChecker fileChecker = new RecursiveNewFileChecker(inputDir, inputFileFilter);

		this.listenerTask = new FileMessageReceiverTask(
			fileChecker
			, inboundQueue // output
			, fileTransportConfig
		);
		
		//create the processing task of processing input directory
		this.processorTask = new FileMessageProcessorTask(
			fileChecker
			, inboundQueue // input
			, fileTransportConfig
			, aHandler // handler for processing the queue
		);
		// A count of 0 creates no processing threads, and a negative count makes the array
		// allocation in startProcessingThreads throw.
		this.processingThreadCount = fileTransportConfig.getProcessingThreadsCount();
	}

	/**
	 * Start the listener threads.
	 * @throws TransportException if an error occures
	 */
	public void start()
		throws TransportException
	{
		if (logger.isDebugEnabled())
		{ logger.debug("starting " +this); }

		// Processors start before the receiver, so the queue has consumers before the first file
		// is queued.
		this.processorTask.setKeepRunning(true);
		startProcessingThreads();

		this.listenerTask.setKeepRunning(true);
		startReceiverThread();
	}

	/**
	 * Stop the receiver and the queue-to-processing drifter threads.
	 * <p>
	 * After stopping the receiver thread,
	 * this method waits for the queue to become empty
	 * before stopping the processing threads.<br>
	 * No new messages will go through the receiver thread
	 * into the inbound queue while it is waiting.
	 * This may take up to about a second.
	 * </p>
	 * @throws TransportException if an error occurs while stopping
	 */
	public void stop()
		throws TransportException
	{
		if (logger.isDebugEnabled())
		{ logger.debug("stopping " +this); }

		//stop generating any new requests first
		this.listenerTask.setKeepRunning(false);
		if (this.listenerThread != null)
		{
			// The interrupt wakes the receiver if it is blocked. Clearing the reference makes a
			// second stop skip the queue wait.
			this.listenerThread.interrupt();
			this.listenerThread = null;

			//wait for the queue to become empty
			waitForQueueEmpty(this.inboundQueue, 1000);
		}

		//stop any reply-requests also
		this.processorTask.setKeepRunning(false);
		//terminate the threads
		if (this.processingThreadGroup != null)
		{ this.processingThreadGroup.interrupt(); }
	}

	/**
	 * Wait for queue to become empty.
	 * @param aQueue queue to watch
	 * @param aMaxWaitMillis max time to wait (ms)
	 */
	private void waitForQueueEmpty(Channel aQueue, long aMaxWaitMillis)
	{
		// The queue is polled every 100 ms, so a 1000 ms limit gives about ten checks; an empty
		// queue returns at once, and an interrupt ends the wait early.
		long _waitUpTo = System.currentTimeMillis() + aMaxWaitMillis;
		Object _o = null;
		do
		{
			_o = aQueue.peek();
			if (_o != null)
			{
				try
				{ Thread.sleep(100); } // 0.1 sec
				catch (InterruptedException e)
				{ break; } //stop waiting
			}
		} while (_o != null  &&
			System.currentTimeMillis() < _waitUpTo
			);
	}

	/** Start the queue-to-processing drifter threads. */
	private void startProcessingThreads()
	{
		//create a group and some processing threads
		processingThreadGroup = new ThreadGroup("FileDrop-processingThreadGroup");
		// This only lets the group be destroyed once its last thread ends; the threads do not
		// become daemon through it.
		processingThreadGroup.setDaemon(true);

		// All threads run the same processorTask instance, and a fresh group is made on each
		// start.
		Thread[] processingThreads = new Thread[processingThreadCount];
		for (int i = 0; i < processingThreads.length; i++)
		{
			processingThreads[i] = new Thread(processingThreadGroup,
				this.processorTask, 
				new StringBuffer()
					.append("FileDrop-queueToQueueTask-")
					.append(i)
					.toString()
				);
			// The context class loader lets handler code on these threads load classes through the
			// transport's loader.
			processingThreads[i].setContextClassLoader(this.classLoader);
		}
		
		//start all processing threads
		for (int i = 0; i < processingThreads.length; i++)
		{ processingThreads[i].start(); }
	}

	private void startReceiverThread()
	{
		this.listenerThread = new Thread(this.listenerTask, "FileDrop-requestReceiverTask");
		// As a daemon, the receiver does not keep the JVM alive.
		this.listenerThread.setDaemon(true);
		this.listenerThread.setContextClassLoader(this.classLoader);
		this.listenerThread.start();
	}

}
