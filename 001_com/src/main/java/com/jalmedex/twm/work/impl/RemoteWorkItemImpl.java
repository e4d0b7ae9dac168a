/*
 * Work item that WorkManagerImpl.schedule creates when the submitted Work is Serializable; it is
 * pinned to the manager that created it.
 */
package com.jalmedex.twm.work.impl;

import commonj.work.RemoteWorkItem;
import commonj.work.Work;
import commonj.work.WorkListener;
import commonj.work.WorkManager;

class RemoteWorkItemImpl extends WorkItemImpl implements RemoteWorkItem {
    RemoteWorkItemImpl(Integer id, Work work, WorkListener listener, WorkManagerImpl manager) {
        super(id, work, listener, manager);
    }

    public void release() {
        getWork().release();
    }

    public WorkManager getPinnedWorkManager() {
        return getWorkManager();
    }
}
