package com.jalmedex.twm.work.impl;

import com.jalmedex.twm.work.WorkScheduler;
import com.jalmedex.twm.work.WorkSchedulerFactory;

import commonj.work.Work;
import commonj.work.WorkException;
import commonj.work.WorkItem;
import commonj.work.WorkListener;
import commonj.work.WorkManager;

/**
 * Default factory class named by WorkSchedulerFactory.
 */
public class DefaultWorkSchedulerFactory extends WorkSchedulerFactory
{
    /**
     * Runs the work on the threads of the given manager, in this JVM.
     */
    private static final WorkScheduler LOCAL_SCHEDULER = new WorkScheduler() {
        public WorkItem schedule(Work work, WorkListener listener, WorkManager manager) throws WorkException {
            return manager.schedule(work, listener);
        }
    };

    public WorkScheduler getLocalScheduler()
    {
        return LOCAL_SCHEDULER;
    }

    /**
     * This factory runs work in the local JVM only.
     */
    public WorkScheduler getRemoteScheduler()
    {
        throw new UnsupportedOperationException("no remote work scheduler: " + getClass().getName());
    }
}
