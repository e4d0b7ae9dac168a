/*
 * Fixed-size thread pool built on the util.concurrent PooledExecutor, used by WorkManagerImpl as
 * its default WorkThreadPool. Work beyond the running threads waits in the given Channel; the
 * default is 10 threads and a 20-entry BoundedBuffer. Shutdown either drains the queue or stops at
 * once.
 */
package com.jalmedex.twm.work.impl;

import EDU.oswego.cs.dl.util.concurrent.BoundedBuffer;
import EDU.oswego.cs.dl.util.concurrent.Channel;
import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;

import com.jalmedex.twm.work.WorkThreadPool;

public class UtilConcurrentWorkThreadPool extends PooledExecutor implements WorkThreadPool {

    private final static int DEFAULT_MAX_THREADS = 10;
    private final static int DEFAULT_MAX_QUEUE_LENGTH = 20;

    public UtilConcurrentWorkThreadPool() {
        this(DEFAULT_MAX_THREADS, DEFAULT_MAX_QUEUE_LENGTH);
    }

    public UtilConcurrentWorkThreadPool(int maxThreads, int maxQueue) {
        // A maxQueue of 0 or less passes null instead of a buffer, e.g. (10, 0) gives no
        // BoundedBuffer.
        this(maxQueue <= 0 ? null : new BoundedBuffer(maxQueue), maxThreads);
    }

    public UtilConcurrentWorkThreadPool(Channel channel) {
        this(channel, DEFAULT_MAX_THREADS);
    }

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
            shutdownAfterProcessingCurrentlyQueuedTasks();
        }
        else {
            shutdownNow();
        }
    }
}
