package com.jalmedex.twm.work.impl;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.twm.work.WorkThreadPool;

import commonj.work.Work;
import commonj.work.WorkEvent;
import commonj.work.WorkException;
import commonj.work.WorkItem;
import commonj.work.WorkListener;
import commonj.work.WorkManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Runs work on a pool or, for daemon work, on a new thread, and tracks callers blocked in
 * waitForAll and waitForAny.
 */
public class WorkManagerImpl implements WorkManager {
    static Logger logger = LogControl.getLogger(WorkManagerImpl.class);

    private final WorkThreadPool threadPool;
    /**
     * Ids start at 1 and are handed out only through the synchronized nextId.
     */
    private int idcounter = 1;

    /**
     * Registered WaitFor objects. These lists, and every WaitFor's ids map, are changed only while
     * holding STATUS_LOCK.
     */
    private ArrayList waitForAll = new ArrayList(10);
    private ArrayList waitForAny = new ArrayList(10);
    private Object STATUS_LOCK = new Object();

    /**
     * Use the UtilConcurrentWorkThreadPool implementation of the thread pool.
     */
    public WorkManagerImpl() {
        // The cast selects the WorkThreadPool constructor; null there means a new default pool of
        // 10 threads with a queue of 20.
        this((WorkThreadPool)null);
    }

    public WorkManagerImpl(WorkThreadPool threadPool) {
        this.threadPool = threadPool == null ? new UtilConcurrentWorkThreadPool() : threadPool;
    }

    public WorkItem schedule(Work work) throws WorkException, IllegalArgumentException {
        return schedule(work, null);
    }

    /**
     * Schedule a Work object for execution and assigns a WorkItem with it.<br>
     * @param work the Work object to schedule
     * @param wl the listener to notify on events
     * @return the WorkItem associated with the Work object
     * @throws WorkException if the work manager fails to schedule the Work
     * @throws IllegalArgumentException if work is null
     */
    public WorkItem schedule(Work work, WorkListener wl) throws WorkException, IllegalArgumentException {
        // Null work is refused before an id is consumed.
        if (work == null) {
            throw new IllegalArgumentException();
        }

        // create work item
        WorkItemImpl result = work instanceof Serializable
                ? new RemoteWorkItemImpl(nextId(), work, wl, this)
                : new WorkItemImpl(nextId(), work, wl, this);

        if (logger.isDebugEnabled())
            logger.debug("{workId=" + result.getId() + "} " 
            		+ "schedule: WorkItem created");

        // get the WorkImpl wrapping the work object
        work = result.getWork();

        // get the WorkListener
        wl = result.getWork().getWorkListener();

        // From here work and wl are the wrappers, never the caller's objects.
        try {
            // The wrapper's run waits on this same monitor. Setting ACCEPTED and calling notifyAll
            // while still holding it means the started thread cannot check the status and begin
            // waiting after the notify was already sent.
            synchronized (work) {

                if (logger.isDebugEnabled())
                    logger.debug("{workId=" + result.getId() + "} "
                            + "schedule: LOCK acquired for thread");

                // Daemon work gets its own unpooled thread so it does not occupy a pool thread.
                if (work.isDaemon()) {

                    if (logger.isDebugEnabled())
                        logger.debug("{workId=" + result.getId() + "} "
                                + "schedule: running daemon in new thread");

                    // daemon work should be given a separate thread
                    new Thread(work).start();
                }
                else {

                    if (logger.isDebugEnabled())
                        logger.debug("{workId=" + result.getId() + "} "
                                + "schedule: running using thread pool");

                    // all others can run in any free thread
                    threadPool.execute(work);
                }


                // Getting here means the hand-off did not throw.
                if (logger.isDebugEnabled())
                    logger.debug("{workId=" + result.getId() + "} "
                            + "schedule:  setting status to ACCEPTED");

                // If you get here, work was accepted. Set the status on the
                // work item and notify the specified WorkListener which
                // could be null.
                wl.workAccepted(new WorkEventImpl(WorkEvent.WORK_ACCEPTED, result, null));

                // tell the Work to proceed having set the status to ACCEPTED
                work.notifyAll();
            }
        }
        catch (InterruptedException e) {
            // An interrupted hand-off marks the item REJECTED with the cause in the event.
            // schedule still returns the item instead of throwing, so callers must check its
            // status.
            WorkException we = new WorkException("error: " + e.getMessage(), e);
            result.getWork().getWorkListener().workRejected(
                    new WorkEventImpl(WorkEvent.WORK_REJECTED, result, we));
        }
        finally {
            if (logger.isDebugEnabled())
                logger.debug("{workId=" + result.getId() + "} " + "schedule: LOCK released");
        }


        if (logger.isDebugEnabled())
            logger.debug("{workId=" + result.getId() + "} " + "schedule: returning");

        // By now the item may already be STARTED or COMPLETED, or REJECTED.
        return result;
    }

    /**
     * Wait for all Work to complete.<br>
     * Rejected Work is considered as completed; Exceptions thrown by Work are not considered.<br>
     * The method waits until one of the following happens:
     * <ul>
     * <li>the timeout has expired</li>
     * <li>all work has completed</li>
     * <li>the current thread was interrupted</li>
     * </ul>
     * @param workitems a Collection with WorkItem objects
     * @param timeout_ms a timeout (in milliseconds) to wait for the completion of all the work
     * @return true if all work has completed, false if a timeout happened
     * @throws InterruptedException if the thread is interrupted while waiting for the completion
     * @throws IllegalArgumentException if the parameter is null, timeout is negative or work items
     * are not from this work manager
     */
    public boolean waitForAll(Collection workitems, long timeout_ms) throws InterruptedException, IllegalArgumentException {
        // A zero timeout only checks the current state and never blocks.
        if (workitems == null || timeout_ms < 0) {
            throw new IllegalArgumentException();
        }

        WaitFor result = doWaitFor(workitems, timeout_ms, waitForAll, 0);

        // true only when no ids remain pending; a timeout leaves some and gives false.
        return result.ids.size() == 0;
    }

    /**
     * Wait for any of the Work to complete.<br>
     * WorkItems representing completed Work are returned immediately in a List.
     * Rejected Work is considered as completed.
     * The method waits until one of the following happens:
     * <ul>
     * <li>the timeout has expired</li>
     * <li>at least one work has completed</li>
     * <li>the current thread was interrupted</li>
     * </ul>
     * @param workitems a Collection with WorkItem objects
     * @param timeout_ms a timeout (in milliseconds) to wait for the completion of any of the work
     * @return a List of completed objects. Can be empty if none of the objects completed
     * in the timeout period.
     * @throws InterruptedException if the thread is interrupted while waiting for the completion
     * @throws IllegalArgumentException if the parameter is null, timeout is negative or work items
     * are not from this work manager
     */
    public Collection waitForAny(Collection workitems, long timeout_ms) throws InterruptedException,
            IllegalArgumentException {
        // The limit is size minus one, so the wait ends once a single item is done: 3 items give
        // limit 2. An empty collection gives limit 0 and returns an empty list at once.
        if (workitems == null || timeout_ms < 0) {
            throw new IllegalArgumentException();
        }

        // reusing code; same as in waitforall, but the 'limit' is one less than
        // the total number of work items
        WaitFor result = doWaitFor(workitems, timeout_ms, waitForAny, Math.max(new HashSet(workitems).size() - 1, 0));
        // Holds items already finished at the call plus those that completed while registered;
        // empty after a timeout with none done.
        return result.completed;
    }

    /**
     * Called from WorkListenerImpl.workCompleted on the thread that ran the work, after the status
     * is COMPLETED.
     */
    void completed(WorkItemImpl workItem) {

        if (logger.isDebugEnabled())
            logger.debug("{workId=" + workItem.getId() + "} " 
            		+ "completed: acquiring STATUS_LOCK");

    	// Registration in doWaitFor happens under this lock too. A completion is therefore either
    	// already visible as COMPLETED to the WaitFor constructor, or removes its id here.
    	synchronized (STATUS_LOCK) {

            if (logger.isDebugEnabled())
                logger.debug("{workId=" + workItem.getId() + "} " 
                		+ "completed: acquired STATUS_LOCK");

            Integer id = workItem.getId();

            WaitFor item;
            Object pendingItem;
            int i;

            // inform ALL that this work has completed. Only once there are
            // none left should we notify.
            if (waitForAll.size() > 0) {
                for (i = waitForAll.size(); --i >= 0;) {
                    item = (WaitFor) waitForAll.get(i);
                    pendingItem = item.ids.remove(id);

                    // the id is removed from the waitFor while still inside the
                    // status lock. We get the object, because the current
                    // thread will be the last one to get to this point (no one
                    // else will get the object and will pass the condition of
                    // the if statement). we add the object to the completed
                    // list and then notify.
                    if (pendingItem != null && item.ids.size() == 0) {
                        // Only the completion that empties ids adds to completed and notifies, so
                        // waitForAll relies on ids.size rather than on completed.
                        synchronized (item.lock) {
                            item.completed.add(pendingItem);
                            item.lock.notifyAll();
                        }
                    }
                }
            }

            // inform ANY on every completion.
            if (waitForAny.size() > 0) {
                // Every completion matching a waiter wakes it.
                for (i = waitForAny.size(); --i >= 0;) {
                    item = (WaitFor) waitForAny.get(i);

                    pendingItem = item.ids.remove(id);
                    if (pendingItem != null) {
                        // Lock order is STATUS_LOCK then item.lock. doWaitFor never takes
                        // STATUS_LOCK while holding its own lock, so the two cannot deadlock.
                        synchronized (item.lock) {
                            item.completed.add(pendingItem);
                            item.lock.notifyAll();
                        }
                    }
                }
            }
        }

        if (logger.isDebugEnabled())
            logger.debug("{workId=" + workItem.getId() + "} " 
            		+ "completed: released STATUS_LOCK");

    }

    /**
     * Generic wait for method. requires unique limit for differentiating between
     * wait for any ('limit' == total-1) and wait for all ('limit' == 0).<br>
     * Removes itself from the waitList on return.
     * @param workItems objects to wait on
     * @param timeout_ms total time to wait for all completed objects
     * @param waitList list in which to add itself while waiting. Will remove
     * itself from the list on the way back.
     * @param limit break waiting once this number of items or fewer are left.
     * 0 (zero) means wait for all.
     * @return waitFor object with List containing the completed objects that
     * were in the 'workItems' list. Often you also just care about number of
     * items left, i.e. waitFor.ids.size()==0.
     */
    private WaitFor doWaitFor(Collection workItems, long timeout_ms, List waitList, int limit) throws InterruptedException {
        // Casts of foreign WorkItem objects fail inside and surface as IllegalArgumentException.
        try {
            // create a new waitFor for these work objects
            WaitFor w;

            // Snapshot and registration happen under one lock, so no completion can slip in
            // between them.
            synchronized (STATUS_LOCK) {
                w = new WaitFor(workItems);

                // if enough of the work was completed already, return
                if (w.ids.size() <= limit) {
                    // Enough is already done. For example, with 3 items for any and 1 finished, 2
                    // pending meets limit 2.
                    return w;
                }

                // if zero means "don't wait"
                if (timeout_ms == 0) {
                    // A zero timeout returns without registering.
                    return w;
                }

                // register so someone can notify us
                waitList.add(w);
            }

            // wait until any or all have obtained
            synchronized (w.lock) {
                // Re-checked under w.lock because a completion between registration and here would
                // already have notified, and the wait would otherwise run the full timeout.
                if (w.ids.size() <= limit) {
                    return w;
                }

                // A single wait with no loop: a notify, an early wake-up or the timeout all end
                // it. Callers judge the outcome from ids and completed.
                w.lock.wait(timeout_ms);
            }

            // unregister ourselves.
            synchronized (STATUS_LOCK) {
                // Completions that arrive before this point can still add to w.
                waitList.remove(w);
            }

            return w;
        }
        catch (IllegalArgumentException e) {
            // Rethrown unchanged so the RuntimeException branch does not wrap it again.
            throw e;
        }
        catch (RuntimeException e) {
            // error casting workItems to a WorkItemImpl.
            // this happens when a user instantiates their own and passes
            // it in to this method.
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * Synchronized so concurrent schedule calls get distinct ids.
     */
    synchronized Integer nextId() {
        return new Integer(idcounter++);
    }

    /**
     * ids holds pending items by id; completed holds finished ones.
     */
    private static class WaitFor {
        Object lock = new Object();
        Map ids = new HashMap(11);
        List completed = new ArrayList(5);

        public WaitFor(Collection items) {
            Iterator iter = items.iterator();

            while (iter.hasNext()) {
                WorkItemImpl workItem = (WorkItemImpl) iter.next();
                int status = workItem.getStatus();
                // Rejected work never reaches completed(), so it has to be counted as done here.
                if (status == WorkEvent.WORK_COMPLETED || status == WorkEvent.WORK_REJECTED) {
                    // work already completed or was rejected
                    completed.add(workItem);
                }
                else {
                    // Duplicate entries share one id and count once as pending.
                    ids.put(workItem.getId(), workItem);
                }
            }
        }
    }

    
}
