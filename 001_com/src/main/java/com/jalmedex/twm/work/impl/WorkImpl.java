/*
 * Wraps a client Work so that its run follows the item's lifecycle. The run waits on this object's
 * monitor until WorkManagerImpl.schedule, which holds that monitor while it hands the wrapper to a
 * thread, has marked the item ACCEPTED and called notifyAll. It then reports STARTED, runs the
 * delegate, stores any Throwable on the item as a WorkException and reports COMPLETED through the
 * WorkListenerImpl.
 */
package com.jalmedex.twm.work.impl;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import commonj.work.Work;
import commonj.work.WorkEvent;
import commonj.work.WorkException;

class WorkImpl implements Work {
    static Logger logger = LogControl.getLogger(WorkImpl.class);

    private final Work delegate;
    private final WorkItemImpl item;
    private final WorkListenerImpl listener;

    WorkImpl(Work delegate, WorkItemImpl item, WorkListenerImpl listener) {
        this.delegate = delegate;
        this.item = item;
        this.listener = listener;
    }

    /**
     * A failing release on the delegate is swallowed, so cleanup never throws.
     */
    public void release() {
        try {
            delegate.release();
        }
        catch (Throwable t) {
            // delegate isnt required for us, means little to us, ignore.
        }
    }

    /**
     * Any Throwable from the delegate falls back to non-daemon, which sends the work to the thread
     * pool.
     */
    public boolean isDaemon() {
        try {
            return delegate.isDaemon();
        }
        catch (Throwable t) {
            // delegate has problems, we just assume it doesnt care
            return false;
        }
    }

    public void run() {
        try {
            synchronized (this) {

                if (logger.isDebugEnabled())
                    logger.debug("{workId=" + item.getId() + "} " + "run: Work lock acquired");

                // The status starts at -1, so a thread that starts before schedule() reaches
                // workAccepted loops and waits; the loop also guards against spurious wake-ups.
                while (item.getStatus() != WorkEvent.WORK_ACCEPTED) {
                    if (item.getStatus() == WorkEvent.WORK_REJECTED) {

                        if (logger.isDebugEnabled())
                            logger.debug("{workId=" + item.getId() + "} " + "run: item REJECTED");

                        // A rejected item returns straight out of run, so neither STARTED nor
                        // COMPLETED is reported and the manager's completed() is not called from
                        // here.
                        return;
                    }

                    if (logger.isDebugEnabled())
                        logger.debug("{workId=" + item.getId() + "} "
                                + "run: waiting for ACCEPTED: current status=" + item.getStatusName(item.getStatus()));

                    wait();
                }
            }

            if (logger.isDebugEnabled())
                logger.debug("{workId=" + item.getId() + "} "
                        + "run: Work lock released, work ACCEPTED. Setting status to STARTED");

            // set the status to WORK_STARTED and notify the work listener
            listener.workStarted(new WorkEventImpl(WorkEvent.WORK_STARTED, item, null));

            if (logger.isDebugEnabled())
                logger.debug("{workId=" + item.getId() + "} " + "run: work STARTED. Running now");

            // run the work
            delegate.run();
        }
        catch (Throwable t) {
            // record the exception
            WorkException e = new WorkException("error: " + t.getMessage(), t);
            // The recorded exception makes getResult throw; execution falls through, so COMPLETED
            // is still reported and waiters are woken.
            item.setException(e);
        }

        // set the status to completed. Work listeners and the work manager
        // are notified
        listener.workCompleted(new WorkEventImpl(WorkEvent.WORK_COMPLETED, item, null));
    }

    WorkListenerImpl getWorkListener() {
        return listener;
    }

    Work getWork() {
        return delegate;
    }

}
