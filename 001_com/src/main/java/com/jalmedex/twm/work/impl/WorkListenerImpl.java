package com.jalmedex.twm.work.impl;

import commonj.work.WorkEvent;
import commonj.work.WorkListener;

/**
 * Sits between the manager or WorkImpl and the caller's optional WorkListener. Each callback first
 * records the matching status on the item and then forwards the event to the delegate, and any
 * Throwable from the delegate is swallowed. Completion also reports the item to its manager, which
 * wakes threads blocked in waitForAll or waitForAny.
 */
class WorkListenerImpl implements WorkListener {
    private final WorkListener delegate;

    private final WorkItemImpl workItem;

    WorkListenerImpl(WorkListener delegate, WorkItemImpl item) {
        this.delegate = delegate;
        this.workItem = item;
    }

    public void workAccepted(WorkEvent we) {
        // The status is set before the delegate runs, so a delegate that queries the item already
        // sees ACCEPTED; WorkImpl.run waits for exactly this value.
        workItem.setStatus(WorkEvent.WORK_ACCEPTED);

        if (delegate != null) {
            try {
                // Swallowing delegate failures keeps a faulty caller listener from aborting
                // schedule() or leaving the status unset.
                delegate.workAccepted(we);
            }
            catch (Throwable t) {
                // delegate has problems, not our concern.
            }
        }
    }

    public void workRejected(WorkEvent we) {
        workItem.setStatus(WorkEvent.WORK_REJECTED);

        if (delegate != null) {
            try {
                delegate.workRejected(we);
            }
            catch (Throwable t) {
                // delegate has problems, not our concern.
            }
        }
    }

    public void workStarted(WorkEvent we) {
        workItem.setStatus(WorkEvent.WORK_STARTED);

        if (delegate != null) {
            try {
                delegate.workStarted(we);
            }
            catch (Throwable t) {
                // delegate has proablems, not our concern.
            }
        }
    }

    public void workCompleted(WorkEvent we) {
        workItem.setStatus(WorkEvent.WORK_COMPLETED);

        if (delegate != null) {
            try {
                delegate.workCompleted(we);
            }
            catch (Throwable t) {
                // delegate has problems, not our concern.
            }
        }

        // This runs last, whether or not there is a delegate, so waiters are released only after
        // the status is COMPLETED and the caller's listener has returned.
        workItem.getWorkManager().completed(workItem);
    }
}
