package com.jalmedex.capeconnect.transport.asynch;

import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.TransportHandler;
import com.jalmedex.capeconnect.transport.TransportListener;
import com.jalmedex.capeconnect.transport.queue.QueueTransportListener;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

/**
 * The asynchronous caller implementation which uses a QueueTransportListener
 * for the majority of the work. 
 */
class AsynchCallTransportListenerImpl
        extends QueueTransportListener
{
    /**
     * The logger used by the asynch transport classes.
     */
    private static final Logger logger = LogControl.getLogger(AsynchCallTransportListenerImpl.class);

    /**
     * The name of the thread group assigned to this transport listener
     */
    private static final String THREAD_GROUP_NAME = "AsynchCall-processingThreadGroup";

    /**
     * The thread name given to the processing threads.
     */
    private static final String PROCESSING_TASK_NAME = "AsynchCall-queueToQueueTask";

    /**
     * The thread name given to the receiver thread.
     */
    private static final String RECEIVER_TASK_NAME = "AsynchCall-requestReceiverTask";

    /**
     * Constructor for the listener implementation
     * @param asynchConfig the configuration object for the transport
     * @param aHandler the handler for the transport
     * @param aClassLoader the classloader for all resources
     * @param aTransportListener the parent transport listener of the new impl instance.
     * @throws TransportException
     */
    public AsynchCallTransportListenerImpl(AsynchCallTransportConfig asynchConfig,
                                TransportHandler aHandler,
                                ClassLoader aClassLoader,
                                TransportListener aTransportListener)
    throws TransportException
    {
        // The superclass must be constructed first, with inbound capacity and processing thread
        // count from the config, because the tasks below use its inbound queue.
        super(aClassLoader, 
                asynchConfig.getInboundCapacity(), 
                asynchConfig.getProcessingThreadsCount(),
                logger,
                aTransportListener);

        // The receiver and processor tasks share one inbound queue, which connects received calls
        // to their processing.
        setListenerTask(new AsynchCallReceiverTask(getInboundQueue(), asynchConfig));
        setProcessorTask(new AsynchCallProcessorTask(getInboundQueue(), asynchConfig, aHandler));
    }

    /**
     * @see QueueTransportListener#startProcessingThreads()
     */
    protected void startProcessingThreads()
    {
        // Processing threads are started in a named thread group so they can be told apart from
        // other transports' threads.
        super.startProcessingThreads(THREAD_GROUP_NAME, PROCESSING_TASK_NAME);
    }

    /**
     * @see QueueTransportListener#startReceiverThread()
     */
    protected void startReceiverThread()
    {
        // The receiver thread gets its own name, separate from the processing threads.
        super.startReceiverThread(RECEIVER_TASK_NAME);
    }

}
