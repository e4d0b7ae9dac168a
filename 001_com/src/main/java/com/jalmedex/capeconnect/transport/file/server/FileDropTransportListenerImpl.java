/*
 * Connects a file-drop input directory to the queue-based transport listener. The constructor
 * first hands the inbound capacity, processing thread count, class loader and parent listener to
 * the superclass. It then resolves the input directory and file pattern into one
 * RecursiveNewFileChecker. A receiver task and a processor task both use that checker and the
 * inherited inbound queue. The two start methods only add the thread group and task names this
 * listener uses.
 */
package com.jalmedex.capeconnect.transport.file.server;

import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.TransportHandler;
import com.jalmedex.capeconnect.transport.TransportListener;
import com.jalmedex.capeconnect.transport.file.FileDropConfig;
import com.jalmedex.capeconnect.transport.queue.QueueTransportListener;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.FileUtils;
import com.jalmedex.utils.MultiplePatternFilenameFilter;

import java.io.File;
import java.io.FilenameFilter;

class FileDropTransportListenerImpl extends QueueTransportListener {
	private static final Logger logger = LogControl.getLogger(FileDropTransportListenerImpl.class);
	
	private static final String THREAD_GROUP_NAME = "FileDrop-processingThreadGroup";
	private static final String PROCESSING_TASK_NAME = "FileDrop-queueToQueueTask";
	private static final String RECEIVER_TASK_NAME = "FileDrop-requestReceiverTask";
	
	public FileDropTransportListenerImpl(
				FileDropConfig fileTransportConfig, TransportHandler transportHandler, 
				ClassLoader transportClassLoader, TransportListener parentTransportListener
			) throws TransportException {
			
		// Java runs this call before any other statement, so getInboundQueue() below is reached
		// only after the superclass has been built with the configured capacity and thread count.
		super(transportClassLoader, fileTransportConfig.getInboundCapacity(), 
				fileTransportConfig.getProcessingThreadsCount(), logger, parentTransportListener);
		File inputDir = FileUtils.resolveRelativePath(fileTransportConfig.getInputDirectory());
		FilenameFilter inputFileFilter = MultiplePatternFilenameFilter.fromPattern(fileTransportConfig.getInputFilePattern());	
		// The same checker object goes to both tasks, so the receiver and the processor work
		// through one checker rather than two separate scans.
		RecursiveNewFileChecker fileChecker = new RecursiveNewFileChecker(inputDir, inputFileFilter);
		setListenerTask(new FileMessageReceiverTask(fileChecker, getInboundQueue(), fileTransportConfig));
		setProcessorTask(new FileMessageProcessorTask(fileChecker, getInboundQueue(), fileTransportConfig,
																								transportHandler));
	}

	/**
	 * @see com.jalmedex.capeconnect.transport.queue.QueueTransportListener#startProcessingThreads()
	 */
	protected void startProcessingThreads() {
		// The group and task names here label the processing threads that the superclass starts.
		super.startProcessingThreads(THREAD_GROUP_NAME, PROCESSING_TASK_NAME);
	}

	/**
	 * @see com.jalmedex.capeconnect.transport.queue.QueueTransportListener#startReceiverThread()
	 */
	protected void startReceiverThread() {
		super.startReceiverThread(RECEIVER_TASK_NAME);
	}
	
}
