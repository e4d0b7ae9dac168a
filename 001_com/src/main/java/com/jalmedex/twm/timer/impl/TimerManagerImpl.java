package com.jalmedex.twm.timer.impl;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.twm.timer.TimerListenerCaller;

import commonj.timers.CancelTimerListener;
import commonj.timers.StopTimerListener;
import commonj.timers.Timer;
import commonj.timers.TimerListener;
import commonj.timers.TimerManager;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Runs timers from a time-ordered queue on one manager thread. LOCK guards state, schedule and
 * inprogress, and each notifyAll on it wakes both the manager thread and waitForState callers.
 */
public class TimerManagerImpl implements TimerManager {
    static Logger logger =
        LogControl.getLogger(TimerManagerImpl.class);
    private final Object LOCK = new Object();

    /**
     * One thread per manager, started by the constructor, that takes due timers off the head of
     * the schedule.
     */
    private static class TimerManagerThread extends Thread {
        private final TimerManagerImpl manager;

        public TimerManagerThread(TimerManagerImpl manager) {
            super("TimerManager");
            this.manager = manager;
        }

        public void run() {
            Timer timer;
            long waitTime;

            if (logger.isDebugEnabled())
                logger.debug("LOCK.acquire() in ManagerThread.run");
            // The lock is held for the whole loop and released only inside LOCK.wait, so other
            // threads change the schedule only while this thread waits, and each change sends a
            // notifyAll.
            synchronized (manager.LOCK) {
                if (logger.isDebugEnabled())
                    logger.debug("LOCK.acquired in ManagerThread.run");
                try {
                    for (; ;) {
                        timer=null;
                        // Both stop states end the thread; changeState notifies, so a thread
                        // parked in wait sees the new state at once.
                        if (manager.state == STATE_STOPPED
                                || manager.state == STATE_STOPPING) {
                            return;
                        }
                        // While suspending or suspended nothing runs: resume or stop notifies.
                        if (manager.state == STATE_SUSPENDING
                                || manager.state == STATE_SUSPENDED) {
                            manager.LOCK.wait();
                            continue;
                        }

                        // Only the head is checked because addTimer keeps the list sorted by
                        // scheduled time.
                        if (manager.schedule.size() > 0) {
                            timer = (Timer) manager.schedule.getFirst();
                            waitTime = timer.getScheduledExecutionTime() -
                                    System.currentTimeMillis();
                            if (waitTime <= 0) {
                                // continue re-reads the head so several due timers fire in one
                                // pass.
                                manager.runNow((Timer)manager.schedule.removeFirst());
                                continue;
                            }
                        }

                        else {
                            // wait(0) waits with no limit, until addTimer, cancelTimer, resume or
                            // a state change notifies.
                            waitTime = 0;
                            if (logger.isDebugEnabled())
                                logger.debug("manager thread: timer queue empty");
                        }

                            if ((timer!=null)&&(logger.isDebugEnabled())) {
                                logger.debug(" {timer=" +
                                    System.identityHashCode(manager.schedule.getFirst()) + "} " +
                                    "manager thread: waiting for " + waitTime + "ms at " +
                                    timer.getScheduledExecutionTime() + " (now+waitTime=" +
                                            (System.currentTimeMillis() + waitTime) + ")");
                            }
                    if (logger.isDebugEnabled())
                        logger.debug("LOCK.wait(" + waitTime + ") in ManagerThread.run");
                    // For a head due at 5000 with now 4200 this waits 800 ms, or less if a
                    // notifyAll arrives because an earlier timer was added.
                    manager.LOCK.wait(waitTime);
                    if (logger.isDebugEnabled())
                        logger.debug("LOCK.acquire() in ManagerThread.run on exiting wait");

                    }

                }
                catch (InterruptedException e) {
                    // nothing to do, thread will quit
                    if (logger.isDebugEnabled())
                        logger.debug("manager thread: wait interrupted");
                }
                finally {
                    if (logger.isDebugEnabled()) {
                        logger.debug("LOCK.release() in ManagerThread.run");
                    }
                }
            }
        }


    }

    /**
     * These values index STATE_NAME, so the names there must follow the same order.
     */
    private static final int STATE_RUNNING = 0;
    private static final int STATE_SUSPENDING = 1;
    private static final int STATE_SUSPENDED = 2;
    private static final int STATE_STOPPING = 3;
    private static final int STATE_STOPPED = 4;

    /**
     * Changed through changeState under LOCK, apart from the constructor's initial value.
     */
    private int state;         // STATE_*
    /**
     * Pending timers, ascending by scheduled execution time; equal times keep arrival order.
     */
    private LinkedList schedule = new LinkedList();
    /**
     * Timers handed to the caller whose timerComplete has not yet run. Suspend and stop complete
     * only when this is empty.
     */
    private List inprogress = new LinkedList();
    private TimerListenerCaller caller;

    public TimerManagerImpl() {
        this(new DefaultTimerListenerCaller());
    }

    public TimerManagerImpl(TimerListenerCaller caller) {
        this.caller = caller;
        // Set before the thread starts so its first loop sees a running manager.
        state = STATE_RUNNING;
        // Each instance owns a live thread that runs until the manager is stopping or stopped, or
        // the thread is interrupted.
        new TimerManagerThread(this).start();
    }

    /**
     * Suspends the manager. When the manager is suspended it does
     * not process timers until the manager is resumed.
     * <p>
     * To wait for timer expiration to cease, call
     * waitForSuspend(). In other words, the manager is suspended when
     * the following invocation returns true:
     * <code><pre>
     *   timerManager.waitForSuspend(Long.MAX_VALUE);
     * </pre></code>
     * <p>
     * Timers that are not cancelled while the manager is suspended will
     * still time out when their scheduled timeout occurs, but will not
     * execute until the manager is resumed.
     * <p>
     * When the manager is resumed it will permit timer expiration to
     * resume. Timer expiry is determined by the schedule that the timers
     * were initially submitted with.
     */
    public void suspend() {
        synchronized(LOCK) {
            if (state == STATE_STOPPED) {
                throw new IllegalStateException();
            }
            // Suspending, suspended and stopping all return quietly; only a stopped manager
            // throws.
            if (state != STATE_RUNNING) {
                return;
            }
            // With nothing in progress the manager is suspended at once; otherwise timerComplete
            // moves it to suspended when the last running timer finishes.
            changeState((inprogress.size()==0) ? STATE_SUSPENDED : STATE_SUSPENDING);
        }
    }

    /**
     * <p>Returns true if the state of the Timer Manager is "suspending".
     * That is, if suspend() has been called, but there are still timers
     * that are executing.</p>
     *
     * <p>Returns false if the state of the Timer Manager is not "suspending".
     * Note that, if suspend() has been called this might be because of a
     * call to resume()</p>
     *
     * @return true if the state of the Timer Manager is "suspending"
     * @throws IllegalStateException if the manager is stopped
     */
    public boolean isSuspending() throws IllegalStateException {
        synchronized(LOCK) {
            if (state == STATE_STOPPED) {
                throw new IllegalStateException();
            }
            return state == STATE_SUSPENDING;
        }
    }

    /**
     *
     * <p>Returns true if the state of the Timer Manager is "suspended".
     * That is, if suspend() has been called, all timers that were executing
     * have completed, and no timers are in the process of executing.</p>
     *
     * <p>Returns false if the state of the Timer Manager is not "suspended".
     * Note that, if suspend() has been called this might be because of a
     * call to resume()</p>
     *
     * @return true if the state of the Timer Manager is "suspended"
     * @throws IllegalStateException if the manager is stopped
     */
    public boolean isSuspended() throws IllegalStateException {
        synchronized(LOCK) {
            if (state == STATE_STOPPED) {
                throw new IllegalStateException();
            }
            return state == STATE_SUSPENDED;
        }
    }

    /**
     * <p>Waits for the Timer Manager to be suspended after a suspend() call.
     *
     * <p>Calling suspend() followed by waitForSuspend(X)
     * ensures that all running timers will have completed and that no new timers
     * start.</p>
     *
     * @param timeout maximum time to wait in milleseconds
     * @throws IllegalStateException manager is stopping or stopped
     * @throws IllegalArgumentException if timeoutMsec is negative
     * @throws InterruptedException if the calling thread is interrupted
     *         before the state is achieved or the method times out
     * @return true if the state is achieved before the time out occurs
     *  false if the method times out before the state is achieved
     */
    public boolean waitForSuspend(long timeout)
            throws InterruptedException, IllegalStateException, IllegalArgumentException {
        return waitForState(STATE_SUSPENDED, timeout, true);
    }

    /**
     * <p> Resumes execution of the Timer Manager after a suspend() call. Timers
     * in its queue whose scheduled time has already passed execute immediately.</p>
     *
     * <p>If resume() is called when the Timer Manager has not been suspended, the
     * call is ignored.</p>
     *
     * @throws IllegalStateException if the Timer Manager is stopping or stopped
     */
    public void resume() throws IllegalStateException {
        synchronized(LOCK) {
            if (state == STATE_RUNNING) {
                return;
            }
            // A suspending manager is also returned to running, so timers still in progress
            // complete normally and are rescheduled.
            if (state == STATE_STOPPING|| state == STATE_STOPPED) {
                throw new IllegalStateException();
            }
            changeState(STATE_RUNNING);
            this.LOCK.notifyAll();
        }
    }

    /**
     * Stops the manager.
     */
    public void stop() throws IllegalStateException {
        synchronized(LOCK) {
            if (state == STATE_STOPPED || state == STATE_STOPPING) {
                throw new IllegalStateException();
            }
            // Marking stopping first makes doSchedule reject new timers and lets the manager
            // thread exit before doStop runs.
            changeState(STATE_STOPPING);
        }
        // doStop goes through the caller, so with the default caller stop returns without waiting
        // for stop listeners.
        final TimerListener listener = new TimerListener() {
            public void timerExpired(Timer timer) { doStop();} };
        // Handle used only for this call; it never enters inprogress or the schedule and is not
        // wrapped, so it does not count towards stopping.
        final Timer timer = new TimerImpl(this, listener, System.currentTimeMillis(), ONCE_ONLY,false);
        caller.timerExpired(listener, timer);
    }

    /**
     * Returns true if the Timer Manager has stopped.
     * <p>
     * A stopped Timer Manager will never execute again.
     *
     * @return true if the Timer Manager has stopped
     */
    public boolean isStopped() {
        synchronized(LOCK) {
            return state == STATE_STOPPED;
        }
    }

    /**
     * Returns true if the Timer Manager is stopping.
     *
     * @return true if the Timer Manager is stopping
     */
    public boolean isStopping() {
        synchronized(LOCK) {
            return state == STATE_STOPPING;
        }
    }

    /**
     * Waits for the Timer Manager to stop.
     *
     * @param timeoutMSec maximum time to wait in milleseconds
     * @throws IllegalArgumentException if timeoutMsec is negative
     * @throws InterruptedException if the calling thread is interrupted
     *         before the Timer Manager has stopped or timed out
     * @return true if the state is achieved before the time out occurs
     *  false if the method times out before the state is achieved
     */

    public boolean waitForStop(long timeoutMSec)
            throws InterruptedException, IllegalArgumentException {
        return waitForState(STATE_STOPPED, timeoutMSec, false);
    }

    /**
     * Schedules a TimerListener to run at a particular time (that is, the
     * listener's {@link TimerListener#timerExpired(Timer) timerExpired}
     * method is called).
     * <p>
     * In the case where a TimerListener is submitted to run at a particular
     * time and that time is earlier than the current time then an immediate
     * timout results.
     * </p>
     *
     * @return A Timer instance, to be used both as a handle to the timer and
     *         to obtain details of the timer.
     * @throws IllegalArgumentException if the listener is null or the time
     *                                  is null
     * @throws IllegalStateException if the timer manager is stopped or
     *                               stopping
     */
    public Timer schedule(TimerListener listener, Date time) throws IllegalArgumentException, IllegalStateException {
        // A period of 0 equals ONCE_ONLY, so this timer fires once.
        return schedule(listener, time, 0L);
    }

    /**
     * Schedules a TimerListener to run after the given delay (that is, the
     * listener's {@link TimerListener#timerExpired(Timer) timerExpired}
     * method is called).
     *
     * @return A Timer instance, to be used both as a handle to the timer and
     *         to obtain details of the timer.
     * @throws IllegalArgumentException if the listener is null or the delay
     *         is negative
     * @throws IllegalStateException if the timer manager is stopped or
     *                               stopping
     */
    public Timer schedule(TimerListener listener, long delay) throws IllegalArgumentException, IllegalStateException {
        return schedule(listener, delay, ONCE_ONLY);
    }

    /**
     * Schedules a TimerListener to run at a particular time and thereafter at
     * a particular interval (that is, the listener's {@link
     * TimerListener#timerExpired(Timer) timerExpired} method is called).
     * <p>
     * Timer calls occur on fixed delay, and slip. That is, once the
     * listener's timerExpired() method has completed, the next call is
     * scheduled one period after the time of completion.
     * <p>
     * In the case where a TimerListener is submitted to run at a particular
     * time and that time is earlier than the current time then an immediate
     * timout results.
     * </p>
     * @param listener the TimerListener to fire when the timer timesout
     * @param firstTime the initial execution time of the listener's timerExpired() method
     * @param period the time afterwhich the timer will expire again. A
     *               value of 0 means the timer will only execute once
     * @return A Timer instance, to be used both as a handle to the timer and
     *         to obtain details of the timer.
     * @throws IllegalArgumentException if the listener or the time are null
     * @throws IllegalStateException if the timer manager is stopped or
     *                               stopping
     */
    public Timer schedule(TimerListener listener, Date firstTime, long period)
            throws IllegalArgumentException, IllegalStateException {
        return doSchedule(listener, firstTime, period, false);
    }

    /**
     * Schedules a TimerListener to run after a delay, and thereafter at a
     * particular interval (that is, the listener's {@link
     * TimerListener#timerExpired(Timer) timerExpired} method is called).
     * <p>
     * Timer calls occur on fixed delay, and slip. That is, once the
     * listener's timerExpired() method has completed, the next call is
     * scheduled one period after the time of completion.
     *
     * @param listener the TimerListener to fire when the timer timesout
     * @param delay the time delay before the timer times out and the
     *              listener's timerExpired() method is called
     * @param period the time afterwhich the timer will expire again. A
     *               value of 0 means the timer will only execute once
     * @return A Timer instance, to be used both as a handle to the timer and
     *         to obtain details of the timer.
     * @throws IllegalArgumentException if the listener is null, or the delay
     *                                  is negative
     * @throws IllegalStateException if the timer manager is stopped or
     *                               stopping
     */
    public Timer schedule(TimerListener listener, long delay, long period)
            throws IllegalArgumentException, IllegalStateException {
        if (delay < 0) {
            throw new IllegalArgumentException();
        }

        // The delay becomes an absolute time here, e.g. delay 250 at now 10000 gives a first time
        // of 10250.
        return schedule(listener, new Date(System.currentTimeMillis() +
                delay), period);
    }

    /**
     * Schedules a TimerListener to run at a particular time, and thereafter
     * at a particular interval (that is, the listener's {@link
     * TimerListener#timerExpired(Timer) timerExpired} method is called).
     * <p>
     * Timer calls occur on fixed rate, and do not slip. That is, if the
     * firstTime parameter was 1-jan-1970 at 00:00:00 and the period was 1
     * minute, then the times that the listener's timerExpired() method was
     * executed would occur at 1 minute, 2 minutes, 3 minutes etc after
     * midnight on 1-jan-1970 as calculated from the system clock time. If at
     * any time the listener's timerExpired() method call goes past the next
     * period, then the timeout will occur immediately.
     * </p>
     *
     * @param listener the TimerListener to fire when the timer timesout
     * @param startTime the initial execution time of the listener's timerExpired() method
     * @param period the time afterwhich the timer will expire again. A
     *               value of 0 means the timer will only execute once
     * @return A Timer instance, to be used both as a handle to the timer and
     *         to obtain details of the timer.
     * @throws IllegalArgumentException if the listener or the time are null
     * @throws IllegalStateException if the timer manager is stopped or
     *                               stopping
     */
    public Timer scheduleAtFixedRate(TimerListener listener, Date startTime, long period)
            throws IllegalArgumentException, IllegalStateException {
        return doSchedule(listener, startTime, period, true);
    }

    /**
     * Schedules a TimerListener to run after a delay, and thereafter at a
     * particular interval (that is, the listener's {@link
     * TimerListener#timerExpired(Timer) timerExpired} method is called).
     * <p>
     * Timer calls occur on fixed rate, and do not slip. That is, if the
     * delay parameter was 0 and the period was 1 minute, then the times that
     * the listener's timerExpired() method was executed would occur at 1
     * minute, 2 minutes, 3 minutes etc after the timer was scheduled. If at
     * any time the listener's timerExpired() method call goes past the next
     * period, then the timeout will occur immediately.
     * <p>
     *
     * @param listener the TimerListener to fire when the timer timesout
     * @param delay the time delay before the timer times out and the
     *              listener's timerExpired() method is called
     * @param period the time afterwhich the timer will expire again. A
     *               value of 0 means the timer will only execute once
     * @return A Timer instance, to be used both as a handle to the timer and
     *         to obtain details of the timer.
     * @throws IllegalArgumentException if the listener is null, or the delay
     *                                  is negative
     * @throws IllegalStateException if the timer manager is stopped or
     *                               stopping
     */
    public Timer scheduleAtFixedRate(TimerListener listener, long delay, long period)
            throws IllegalArgumentException, IllegalStateException {
        if (delay < 0) {
            throw new IllegalArgumentException();
        }
        return scheduleAtFixedRate(listener, new Date(System.currentTimeMillis() + delay), period);
    }

    // ----- private methods

    final static long ONCE_ONLY = TimerImpl.ONCE_ONLY;

    /**
     * Common path for every schedule method. A period of 0 means once only; isFixedPeriod selects
     * how timerComplete computes the next time.
     */
    Timer doSchedule(TimerListener listener, Date startTime, long
            period, boolean isFixedPeriod) throws IllegalArgumentException, IllegalStateException {
        if (listener == null || startTime == null) {
            throw new IllegalArgumentException("null");
        }

        if (logger.isDebugEnabled())
            logger.debug("LOCK.acquire() in doSchedule");
        synchronized(LOCK) {
            if (logger.isDebugEnabled())
                logger.debug("LOCK acquired in doSchedule");
            // Checked under LOCK so a concurrent stop cannot come between this check and the
            // insertion.
            if (state == STATE_STOPPED || state == STATE_STOPPING) {
                throw new IllegalStateException();
            }

            Timer timer = new TimerImpl(this, listener, startTime.getTime(), period, isFixedPeriod);
            long now = System.currentTimeMillis();

            // A due timer runs at once only while running; while suspending or suspended it is
            // queued and fires after resume because its time has already passed.
            if (startTime.getTime() <= now && state==STATE_RUNNING) {
                if (logger.isDebugEnabled())
                    logger.debug(" {timer=" + System.identityHashCode(timer) + "} " +
                            "doSchedule: runNow on new timer (scheduled=" +
                            startTime.getTime() + ")");
                runNow(timer);
            }
            else {
                if (logger.isDebugEnabled())
                    logger.debug(" {timer=" + System.identityHashCode(timer) + "} " +
                        "doSchedule: adding new timer to schedule");
                addTimer(timer);
            }
            if (logger.isDebugEnabled())
                logger.debug("LOCK.release() in doSchedule");
            return timer;
        }
    }

    /**
     * Indexed by the STATE_* values 0 to 4.
     */
    private static final String[] STATE_NAME = {"running", "suspending",
        "suspended", "stopping", "stopped"};

    /**
     * Callers hold LOCK. The notifyAll is required because waitForState and the manager thread
     * both block on LOCK until the state changes.
     */
    private void changeState(int s) {
        state = s;
        if (logger.isDebugEnabled())
            logger.debug("LOCK.notifyAll in changeState)");
        LOCK.notifyAll();
        if (logger.isDebugEnabled()) {
            logger.debug("State changed to: '" + STATE_NAME[s] + "'");
        }
    }

    /**
     * Timeout rules: negative throws, 0 only reports the current state, Long.MAX_VALUE waits
     * without limit, and any other value bounds the total wait.
     */
    private boolean waitForState(int waitState, long timeoutMSec, boolean failIfStopped) throws IllegalArgumentException, InterruptedException, IllegalStateException {
        // check arguments

        if (timeoutMSec < 0) {
            throw new IllegalArgumentException();
        }

        // determine what we are doing

        if (logger.isDebugEnabled()) {
            logger.debug("LOCK.acquire() in waitForState");
        }
        synchronized(LOCK) {
            if (logger.isDebugEnabled()) {
                logger.debug("LOCK acquired in waitForState");
            }

            // if we are stopped or stopping then throw an exception if requested

            if (failIfStopped && (state==STATE_STOPPED || state==STATE_STOPPING)) {
                throw new IllegalStateException();
            }

            // if the manager is in the supplied state, then we are done

            if (state == waitState) {
                return true;
            }

            // if the caller is not prepared to wait, then we are done

            if (timeoutMSec == 0) {
                return false;
            }

            // work out when to give up waiting

            long waitUntil = System.currentTimeMillis() + timeoutMSec;

            // wait for the change

            while (state != waitState) {

                // work out how long to wait:
                // if the timeout is MAX, then wait forever (using 0 as an argument to wait(X)
                // otoherwise wait until the timeout has occurred

                long timeToWait;
                // wait(0) means no limit, so MAX_VALUE is mapped to it instead of being passed on.
                if (timeoutMSec == Long.MAX_VALUE) {
                    timeToWait = 0;
                }
                else {
                    // Recomputed each pass because wait can return early on any notifyAll or
                    // spuriously; a 1000 ms timeout woken after 300 ms waits another 700.
                    timeToWait = waitUntil - System.currentTimeMillis();
                    if (timeToWait <= 0) {
                        break;
                    }
                }

                // schedule to be woken either by a timeout or by a change in state of the manager

                LOCK.wait(timeToWait);

                // a stop while waiting means the state can no longer be reached

                if (failIfStopped && (state==STATE_STOPPED || state==STATE_STOPPING)) {
                    throw new IllegalStateException();
                }
            }

           if (logger.isDebugEnabled()) {
               logger.debug("LOCK.release() in isSuspending");
           }

            // Re-checked rather than returning false, since the state may have been reached just
            // as the time ran out.
            return state == waitState;
        }
    }

    /**
     * Runs through the caller after stop. StopTimerListeners of queued timers are told; the state
     * becomes stopped here only if nothing is in progress, otherwise timerComplete does it.
     */
    private void doStop() {
        if (logger.isDebugEnabled())
            logger.debug("LOCK.acquire() in doStop");
        synchronized(LOCK) {
            if (logger.isDebugEnabled())
                logger.debug("LOCK aquired in doStop - stopping TimerManager");

            if (logger.isDebugEnabled())
                logger.debug("LOCK.notifyAll in doStop");
            LOCK.notifyAll();
            Timer t;
            TimerListener tl;
            Iterator iter = schedule.iterator();
            while (iter.hasNext()) {
                t = (Timer) iter.next();
                tl = t.getTimerListener();
                if (tl != null && tl instanceof StopTimerListener) {
                    // A failing stop listener must not keep the remaining ones from being called.
                    try {((StopTimerListener) tl).timerStop(t);} catch (Throwable th) {}
                }
            }
            if (inprogress.size() == 0) {
                changeState(STATE_STOPPED);
            }
            if (logger.isDebugEnabled())
                logger.debug("LOCK.release() in doStop");
        }
    }

    /**
     * Callers hold LOCK, and caller.timerExpired runs under it, so a caller that ran the listener
     * on this thread would block the manager for the listener's whole run.
     */
    private void runNow(Timer timer) {
        // Put back at the head so it fires first on resume.
        if (state == STATE_SUSPENDING || state == STATE_SUSPENDED) {
            schedule.addFirst(timer);
            if (logger.isDebugEnabled())
                logger.debug(" {timer=" + System.identityHashCode(timer) + "} " +
                    "runNow: scheduling timer because manager is suspended");
        }
        else {
            if (logger.isDebugEnabled())
                logger.debug(" {timer=" + System.identityHashCode(timer) + "} " +
                        "runNow: adding timer to inprogress list");
            // Added before dispatch so suspend and stop count it as running and timerComplete has
            // it to remove.
            inprogress.add(timer);
            if (logger.isDebugEnabled())
                logger.debug(" {timer=" + System.identityHashCode(timer) + "} " +
                    "runNow: wrapping timer");
            // The wrapper calls timerComplete after the listener, which drains inprogress and
            // reschedules periodic timers.
            TimerListener tl = new TimerListenerWrapper(timer.getTimerListener());
            if (logger.isDebugEnabled()) {
                logger.debug(" {timer=" + System.identityHashCode(timer) + "} " +
                    "runNow: wrapped, invoking caller");
            }
            caller.timerExpired(tl, timer);
            if (logger.isDebugEnabled()) {
                logger.debug(" {timer=" + System.identityHashCode(timer) + "} " +
                    "runNow: caller invoked and returned");
            }
        }
    }

    /**
     * Returns true only if the timer was still queued. The cancelled flag is set regardless, so a
     * periodic timer running now is not rescheduled by timerComplete.
     */
    boolean cancelTimer(TimerImpl timer) {

        boolean result = false;
        if (logger.isDebugEnabled()) {
            logger.debug("LOCK.acquire() in cancelTimer");
        }
        synchronized(LOCK) {

            if (logger.isDebugEnabled()) {
                logger.debug("LOCK.acquired in cancelTimer");
                logger.debug(" {timer=" + System.identityHashCode(timer) + "} " +
                        "cancelTimer: timer cancelled");
            }
            timer.setCancelled(true);

            Timer t;
            for (Iterator iter = schedule.iterator(); iter.hasNext();) {
                t = (Timer)iter.next();
                if (t==timer) {
                    iter.remove();
                    if (logger.isDebugEnabled()) {
                        logger.debug("LOCK.notifyAll in cancelTimer");
                    }
                    // Wakes the manager thread, which may be waiting on this timer as the queue
                    // head.
                    LOCK.notifyAll();
                    result = true;
                    break;
                }
                if (logger.isDebugEnabled()) {
                    logger.debug("LOCK.release() in cancelTimer");
                }
            }
        }

        // The cancel listener runs after LOCK is released, so its code never runs while the
        // manager is locked; its exceptions are dropped.
        if (result) {
            if (timer.getTimerListener() instanceof CancelTimerListener) {
                try {
                    ((CancelTimerListener)timer.getTimerListener()).timerCancel(timer);
                }
                catch (Throwable t) {}
            }
        }
        return result;
    }

    /**
     * Called by TimerListenerWrapper after each listener run. Order matters: the timer leaves
     * inprogress first, then stop or suspend is completed, and a stopping or stopped manager never
     * reschedules.
     */
    void timerComplete(Timer timer) {
        TimerImpl impl = (TimerImpl) timer;

        if (logger.isDebugEnabled())
            logger.debug("LOCK.acquire() in timerComplete");
        synchronized(LOCK) {
            if (logger.isDebugEnabled())
                logger.debug("LOCK acquired in timerComplete");

            try {
                inprogress.remove(timer);

                // if stopping, the manager is stopped once no timers are in progress
                if (state == STATE_STOPPING) {
                    if (inprogress.size()==0) {
                        changeState(STATE_STOPPED);
                    }
                    return;
                }

                if (state == STATE_STOPPED) {
                    return;
                }

                // The last running timer to finish completes a pending suspend; the timer itself
                // is still rescheduled below.
                if (state == STATE_SUSPENDING && inprogress.size()==0)
                {
                    changeState(STATE_SUSPENDED);
                }

                if (impl.isCancelled()) {
                    if (logger.isDebugEnabled())
                        logger.debug(" {timer=" + System.identityHashCode(timer) + "} " +
                            "timerComplete: cancelled so not rescheduled");
                    return;
                }

                if (timer.getPeriod() == ONCE_ONLY) {
                    if (logger.isDebugEnabled())
                        logger.debug(" {timer=" + System.identityHashCode(timer) + "} " +
                                "timerComplete: once-only so not rescheduled");
                    return;
                }

                long nextTime;
                if (impl.isFixedPeriod()) {
                    if (logger.isDebugEnabled())
                        logger.debug(" {timer=" + System.identityHashCode(timer) + "} " +
                            "timerComplete: rescheduled on fixed period");
                    // Fixed rate counts from the previous scheduled time, so lateness does not
                    // drift: scheduled 1000, period 500, finished at 1700 gives 1500, already due,
                    // so it fires at once.
                    nextTime = impl.getScheduledExecutionTime() + impl.getPeriod();
                }
                else {
                    if (logger.isDebugEnabled())
                        logger.debug(" {timer=" + System.identityHashCode(timer) + "} " +
                        "timerComplete: rescheduled on normal period");
                    // Fixed delay counts from completion: the same run finishing at 1700 gives
                    // 2200, and each late run pushes later ones back.
                    nextTime = System.currentTimeMillis() + impl.getPeriod();
                }

                // add to the schedule

                impl.setScheduledExecutionTime(nextTime);
                // addTimer notifies, so the manager thread rechecks the head.
                addTimer(timer);

            }
            finally {
                if (logger.isDebugEnabled())
                    logger.debug("LOCK.release() in timerComplete");
            }
        }
    }

    /**
     * Callers hold LOCK. Linear insertion keeps the schedule ascending; strict < places a timer
     * after existing ones with the same time, so 200 into [100,200,300] goes to index 2.
     */
    private void addTimer(Timer timer) {
        // find position to add to

        int i = 0;
        Timer t;
        for (Iterator iter = schedule.iterator(); iter.hasNext();) {
            t = (Timer) iter.next();
            if (timer.getScheduledExecutionTime() < t.getScheduledExecutionTime()) {
                break;
            }
            i++;
        }
        if (logger.isDebugEnabled())
            logger.debug(" {timer=" + System.identityHashCode(timer) + "} " +
                    "addTimer: added at position " + i +
                    " scheduled at " + timer.getScheduledExecutionTime());
        schedule.add(i, timer);

        if (logger.isDebugEnabled()) {
            StringBuffer buf = new StringBuffer(128);
            buf.append("QUEUE: ");
            Timer item;
            for (Iterator iter = schedule.iterator(); iter.hasNext();) {
                item = (Timer)iter.next();
                buf.append('[').append(System.identityHashCode(item)).append(',');
                buf.append(item.getScheduledExecutionTime()).append(']');
            }
            logger.debug(buf.toString());
            logger.debug("LOCK.notifyAll (addTimer)");
        }

        // Always notifies, since the new timer may now be the head and the manager thread's
        // current wait would be too long.
        LOCK.notifyAll();
    }
}
