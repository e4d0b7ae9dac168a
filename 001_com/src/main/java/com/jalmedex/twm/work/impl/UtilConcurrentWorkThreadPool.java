package com.jalmedex.twm.work.impl;

import EDU.oswego.cs.dl.util.concurrent.BoundedBuffer;
import EDU.oswego.cs.dl.util.concurrent.Channel;
import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;
import EDU.oswego.cs.dl.util.concurrent.SynchronousChannel;

import com.jalmedex.twm.work.WorkThreadPool;

public class UtilConcurrentWorkThreadPool extends PooledExecutor implements WorkThreadPool {

    private final static int DEFAULT_MAX_THREADS = 10;
    private final static int DEFAULT_MAX_QUEUE_LENGTH = 20;

    public UtilConcurrentWorkThreadPool() {
        this(DEFAULT_MAX_THREADS, DEFAULT_MAX_QUEUE_LENGTH);
    }

    public UtilConcurrentWorkThreadPool(int maxThreads, int maxQueue) {
        // A maxQueue of zero or less gives PooledExecutor a direct hand-off channel instead of a BoundedBuffer.
        this(maxQueue <= 0 ? (Channel) new SynchronousChannel() : new BoundedBuffer(maxQueue), maxThreads);
        // With no queue, a task waits for a free thread. Run in the caller, as by default, it would
        // wait inside WorkManagerImpl.schedule for the acceptance that only the caller gives.
        if (maxQueue <= 0) waitWhenBlocked();
    }

    public UtilConcurrentWorkThreadPool(Channel channel) {
        this(channel, DEFAULT_MAX_THREADS);
    }

    /**
     * With the minimum equal to maxThreads, a new thread is started for each task until maxThreads
     * exist, before anything is queued.
     */
    public UtilConcurrentWorkThreadPool(Channel channel, int maxThreads) {
        super(channel, maxThreads);

        // min pool size = maxThreads
        setMinimumPoolSize(maxThreads);
    }


    /**
     * Waiting lets all queued work units complete, which may take a long
     * time; otherwise the pool is shut down immediately.
     */
    public void shutdown(boolean wait) {
        if (wait) {
            // Tasks already queued still run, and new tasks are refused.
            shutdownAfterProcessingCurrentlyQueuedTasks();
        }
        else {
            // Worker threads are interrupted without waiting for queued work.
            shutdownNow();
        }
    }
}
