package com.jalmedex.twm.work;

import commonj.work.Work;
import commonj.work.WorkException;
import commonj.work.WorkItem;
import commonj.work.WorkListener;
import commonj.work.WorkManager;

/**
 * Local interface for implementing commonj.WorkManager.
 * Thread pooling functionality from it is offered by
 * WorkThreadPool, the WorkManager.schedule is offered
 * by WorkScheduler.
 */
public interface WorkScheduler {
    /**
     * Same role as WorkManager.schedule, except that the manager owning the resulting WorkItem is
     * passed in explicitly.
     */
    public WorkItem schedule(Work work, WorkListener listener, WorkManager manager) throws WorkException;
}
