/*
 * Builds a JMS server listener in which one receiver thread moves messages from a JMS destination
 * into a bounded in-memory queue and a pool of processing threads drains it. The constructor
 * creates the queue, a connection pool and a session pool on top of it, and both tasks, which
 * share the queue and the session pool. start initialises the sessions and then runs the
 * processors before the receiver. stop reverses that order and frees the pools last.
 */
package com.jalmedex.capeconnect.transport.jms.server;

import EDU.oswego.cs.dl.util.concurrent.BoundedLinkedQueue;
import EDU.oswego.cs.dl.util.concurrent.Channel;

import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.TransportHandler;
import com.jalmedex.capeconnect.transport.jms.common.JmsConnectionPool;
import com.jalmedex.capeconnect.transport.jms.common.JmsSessionPool;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

class JmsTransportListenerImpl {
    private static final Logger logger = LogControl.getLogger(JmsTransportListenerImpl.class);

    private JmsServerConfig jmsServerConfig;
    private Channel inboundQueue;
    private JmsSessionPool jmsSessionPool; // shared by the receiver and processor tasks
    private JmsConnectionPool jmsConnectionPool;
    private RequestReceiverTask listenerTask;
    private RequestProcessorTask processorTask;
    int processingThreadCount;
    private ThreadGroup processingThreadGroup;
    private Thread listenerThread;
    private final ClassLoader classLoader;

    public JmsTransportListenerImpl(JmsServerConfig aJmsServerConfig, TransportHandler aTransportHandler, ClassLoader aClassLoader) throws TransportException {
        classLoader = aClassLoader;

        if(logger.isDebugEnabled()) {
            logger.debug("loaded by " + getClass().getClassLoader() + "\n" +
                         "ThraedCtxCl=" + Thread.currentThread().getContextClassLoader());
        }

        jmsServerConfig = aJmsServerConfig;

        // create inbound buffer
        inboundQueue = new BoundedLinkedQueue(jmsServerConfig.getInboundCapacity());
        jmsConnectionPool = new JmsConnectionPool(jmsServerConfig);
        jmsSessionPool = new JmsSessionPool(jmsServerConfig, jmsConnectionPool);

        listenerTask = new RequestReceiverTask(inboundQueue, jmsSessionPool, jmsServerConfig);

        processorTask = new RequestProcessorTask(inboundQueue, jmsSessionPool,
                jmsServerConfig, aTransportHandler);
        // The count is read once here and used by every later start; a count of zero starts no
        // processing threads.
        processingThreadCount = jmsServerConfig.getProcessingThreadsCount();
    }

    public void start() throws TransportException {
        if (logger.isDebugEnabled()) {
            logger.debug("starting " + this + " " + jmsServerConfig.getShortDesc());
        }

        // Sessions are initialised before any thread runs, because both tasks reserve sessions
        // from this pool.
        jmsSessionPool.init();

        // The flag is set before the threads start, so their loops see it as true from their first
        // check.
        processorTask.setKeepRunning(true);
        startProcessingThreads();

        listenerTask.setKeepRunning(true);
        startReceiverThread();
    }

    public void stop() throws TransportException {
        if (logger.isDebugEnabled()) {
            logger.debug("stopping " + this + " " + jmsServerConfig.getShortDesc());
        }

        // Shutdown order: stop the receiver so nothing new is queued, give processors up to one
        // second to drain, interrupt them and wait for all threads to end, then release sessions
        // and connections last, because both tasks use them.
        listenerTask.setKeepRunning(false);
        if (listenerThread != null) {
            // The interrupt can end a blocking put on the queue; joinThread then waits for the
            // receiver to leave its loop.
            listenerThread.interrupt();
            joinThread(listenerThread);
            listenerThread = null;
            // The wait runs only when a receiver thread existed, which means start has been
            // called.
            waitForQueueEmpty(inboundQueue, 1000L);
        }

        processorTask.setKeepRunning(false);
        if (processingThreadGroup != null) {
            processingThreadGroup.interrupt();
            // activeCount is only an estimate, so the loop uses the number that enumerate actually
            // copied into the array.
            Thread[] _threads = new Thread[processingThreadGroup.activeCount()];
            int _count = processingThreadGroup.enumerate(_threads);
            for (int i = 0; i < _count; i++) {
                joinThread(_threads[i]);
            }
        }

        jmsSessionPool.releaseResources();
        jmsConnectionPool.releaseResources();
      }

    /**
     * Peeks without removing anything and sleeps 100 ms while an element remains, until the
     * deadline passes; with 1000 ms that is about ten checks at most. An interrupt ends the wait
     * at once.
     */
    private void waitForQueueEmpty(Channel aQueue, long aMaxWaitMillis) {
        long _waitUpTo = System.currentTimeMillis() + aMaxWaitMillis;
        Object _o = null;
        do {
            _o = aQueue.peek();
            if (_o != null) {
                try{
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        } while (_o != null && (System.currentTimeMillis() < _waitUpTo));
    }

    private void startProcessingThreads() {
        // Each start makes a new group. Marking the group as daemon lets it be destroyed once its
        // last thread ends; it does not make its threads daemon threads.
        processingThreadGroup = new ThreadGroup("JMS-processingThreadGroup");
        processingThreadGroup.setDaemon(true);

        Thread[] processingThreads = new Thread[processingThreadCount];

        // Every thread runs the same processorTask instance and gets the supplied class loader as
        // its context loader. All threads are created before any of them starts.
        for (int i = 0; i < processingThreads.length; i++) {
            processingThreads[i] = new Thread(processingThreadGroup, processorTask,
                                              "JMS-queueToQueueTask-" + i);
            processingThreads[i].setContextClassLoader(classLoader);
        }

        for (int i = 0; i < processingThreads.length; i++) {
            processingThreads[i].start();
        }
    }

    /**
     * Waits with no time limit. If the caller is interrupted, the flag is restored, so each later
     * join in stop throws and returns at once without waiting.
     */
    private static void joinThread(Thread aThread) {
        try {
            // A stop called from one of these threads does not wait for itself.
            if (aThread != Thread.currentThread())
                aThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void startReceiverThread() {
        listenerThread = new Thread(listenerTask, "JMS-requestReceiverTask");
        // As a daemon, the receiver does not keep the JVM alive.
        listenerThread.setDaemon(true);
        listenerThread.setContextClassLoader(classLoader);
        listenerThread.start();
    }

}
