package com.jalmedex.twm.work.impl;

import commonj.work.WorkEvent;
import commonj.work.WorkException;
import commonj.work.WorkItem;

/**
 * Event handed to WorkListeners: its type, the item it concerns and, for a
 * rejected item, the reason.
 */
class WorkEventImpl implements WorkEvent {
    private final int type;
    private final WorkItem workItem;
    private final WorkException exception;

    WorkEventImpl(int type, WorkItem workItem, WorkException exception) {
        this.type = type;
        this.workItem = workItem;
        this.exception = exception;
    }

    public int getType() {
        return type;
    }

    public WorkItem getWorkItem() {
        return workItem;
    }

    public WorkException getException() {
        return exception;
    }
}
