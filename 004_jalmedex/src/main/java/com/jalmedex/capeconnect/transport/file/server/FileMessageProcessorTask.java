package com.jalmedex.capeconnect.transport.file.server;

import EDU.oswego.cs.dl.util.concurrent.Channel;

import com.jalmedex.capeconnect.transport.TransportHandler;
import com.jalmedex.capeconnect.transport.file.FileDropConfig;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.thread.KeepGoingRunnable;

import java.io.File;

/**
 * Reads messages from a queue and processes them using the handler.
 */
class FileMessageProcessorTask extends KeepGoingRunnable
{
	private static final Logger logger = LogControl.getLogger(FileMessageProcessorTask.class);
	private static final I18NHelper resources = I18NHelper.getInstance(FileMessageProcessorTask.class);
	private static final String RESOURCE_PREFIX = "FileMessageProcessor.";
	private final Channel inboundQueue;
	private final TransportHandler messageHandler;
	private final FileDropConfig fileTransportConfig;
	private RecursiveNewFileChecker fileChecker;

	/**
	 * Creates the processing task.
	 * @param fileChecker checker to notify once a file has been processed
	 * @param aInboundQueue queue to read received files from
	 * @param fileTransportConfig configuration data
	 * @param aTransportHandler handler to pass the messages to processing
	 */
	public FileMessageProcessorTask(RecursiveNewFileChecker fileChecker, Channel aInboundQueue,
			FileDropConfig fileTransportConfig, TransportHandler aTransportHandler)
	{
		this.inboundQueue = aInboundQueue;
		this.messageHandler = aTransportHandler;
		this.fileTransportConfig = fileTransportConfig;
		this.fileChecker = fileChecker;
	}

	/**
	 * @see KeepGoingRunnable#runInLoop()
	 */
	protected void runInLoop() throws InterruptedException
	{
		//read message from queue.
		QueuedMessageHolder messageHolder = (QueuedMessageHolder) this.inboundQueue.take();
		if (messageHolder != null)
		{
			File file = (File) messageHolder.getMessage();
			if (logger.isDebugEnabled())
			{ logger.debug("Got a file " +file.getName()+ " on Thread " +Thread.currentThread()); }

			//process it
			//pass it to content handler
			FileContentReaderWriter readerWriter = new FileContentReaderWriter(file, messageHolder.getReceivedOnEndpoint(), this.fileTransportConfig);

			try
			{ this.messageHandler.handle(readerWriter); }
			finally // delete the input file anyway
			{
				if (file.exists() && !file.delete())
				{
					logger.error(resources.msg(
						"FileMessageProcessor.error.input.delete",
						file.getAbsolutePath() )
						);
				}
				// Only a file gone from its path is passed to markFileAsNew; a file that could not
				// be deleted is not marked.
				if (!file.exists())
				{
					if (logger.isDebugEnabled())
					{ logger.debug("Marking file " +file.getName()+ " as new from now on, on Thread " + Thread.currentThread()); }
					this.fileChecker.markFileAsNew(file);
				}
			}
		}
	}

	/**
	 * @see KeepGoingRunnable#handleLoopException(Exception)
	 */
	protected void handleLoopException(Exception exc)
	{
		// An interrupt, or an exception after keepRunning was cleared, is treated as shutdown and
		// logged only at debug level.
		if (Thread.currentThread().isInterrupted())
		{
			if (logger.isDebugEnabled())
			{ logger.debug("Thread " +Thread.currentThread()+ " interrupted - stopping"); }
		}
		else if (keepRunning)
		{
			logger.error(resources.msg(
				"FileMessageProcessor.error.processing",
				exc.getLocalizedMessage() ),
				 exc
			);
		}
		else
		{
			if (logger.isDebugEnabled())
			{
				logger.debug("Error in processing to inbound messages on "
					+this.fileTransportConfig+ " " +Thread.currentThread()
					,exc
				);
			}
		}
	}
}
