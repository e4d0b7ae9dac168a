/*
 * Tracks one scheduled unit of work: an id taken from the manager's counter, the wrapped work, and
 * a status and exception that threads set and read under this object's lock. The constructor wraps
 * the caller's work and listener so that both refer back to this item. getResult throws a stored
 * exception first, and returns the work only once the status is COMPLETED. The manager's waits
 * read getStatus to sort items into done or pending, and items are ordered by id.
 */
package com.jalmedex.twm.work.impl;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import commonj.work.Work;
import commonj.work.WorkEvent;
import commonj.work.WorkException;
import commonj.work.WorkItem;
import commonj.work.WorkListener;

class WorkItemImpl implements WorkItem {
    static Logger logger = LogControl.getLogger(WorkItemImpl.class);

    private final Integer id;
    private final WorkImpl work;
    private final WorkManagerImpl workManager;
    private WorkException exception;
    /**
     * -1 matches none of the named events, so a fresh item reports no known status and
     * getStatusName gives null for it.
     */
    private int status = -1;

    WorkItemImpl(Integer id, Work work, WorkListener listener, WorkManagerImpl workManager) {
        this.id = id;
        this.work = new WorkImpl(work, this, new WorkListenerImpl(listener, this));
        this.workManager = workManager;
    }

    public Work getResult() throws WorkException {
        synchronized (this) {
            if (exception != null)
                throw exception;

            if (status == WorkEvent.WORK_COMPLETED) {
                return work.getWork();
            }
        }

        // work has not completed
        return null;
    }

    public int getStatus() {
        synchronized (this) {
            return status;
        }
    }

    /**
     * Casts without checking, so comparing with any other WorkItem type throws ClassCastException.
     */
    public int compareTo(Object obj) {
        if (this == obj)
            return 0;

        return id.compareTo(((WorkItemImpl) obj).getId());
    }

    Integer getId() {
        return id;
    }

    void setStatus(int status) {
        synchronized (this) {

            if (logger.isDebugEnabled())
                logger.debug("{workId=" + getId() + "} " + "setStatus(" + getStatusName(status) + ")");

            this.status = status;
        }
    }

    void setException(WorkException exception) {
        synchronized (this) {
            this.exception = exception;
        }
    }

    WorkManagerImpl getWorkManager() {
        return workManager;
    }

    WorkImpl getWork() {
        return work;
    }

    String getStatusName(int status) {

        switch (status) {
        case WorkEvent.WORK_ACCEPTED:
            return "ACCEPTED";

        case WorkEvent.WORK_REJECTED:
            return "REJECTED";

        case WorkEvent.WORK_STARTED:
            return "STARTED";

        case WorkEvent.WORK_COMPLETED:
            return "COMPLETED";

        default:
            return null;
        }
    }
}
