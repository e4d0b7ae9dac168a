/*
 * Holds the state of one scheduled listener call, which the timer manager creates, queues and
 * runs. The manager reads the time and period to order and reschedule it, and writes back the next
 * run time and the cancelled flag.
 */
package com.jalmedex.twm.timer.impl;

import com.jalmedex.twm.timer.CCTimer;

import commonj.timers.TimerListener;

class TimerImpl implements CCTimer {
    /**
     * A period of 0 makes the manager drop the timer after its first run instead of rescheduling
     * it.
     */
    final static long ONCE_ONLY = 0;
    private final TimerManagerImpl timerManager;
    private final TimerListener timerListener;
    private final long period;
    private final boolean isFixedPeriod;
    /**
     * Milliseconds since the epoch. After each run of a fixed-period timer the manager adds the
     * period to this value, so runs do not slip; otherwise it sets it to the completion time plus
     * the period.
     */
    private long scheduledExecutionTime;
    private boolean isCancelled;

    TimerImpl(TimerManagerImpl timerManager,
              TimerListener timerListener,
              long scheduledExecutionTime,
              long period,
              boolean isFixedPeriod) {
        this.timerManager = timerManager;
        this.timerListener = timerListener;
        this.scheduledExecutionTime = scheduledExecutionTime;
        this.period = period;
        this.isFixedPeriod = isFixedPeriod;
    }

    public boolean isFixedPeriod() {
        return isFixedPeriod;
    }

    /**
     * Returns true only if the timer was still waiting in the manager's queue. A timer that is
     * running is still marked cancelled, so it is not rescheduled.
     */
    public boolean cancel() {
        return timerManager.cancelTimer(this);
    }

    void setCancelled(boolean isCancelled) {
        this.isCancelled = isCancelled;
    }

    public TimerListener getTimerListener() {
        return timerListener;
    }

    public long getScheduledExecutionTime() throws IllegalStateException {
        return scheduledExecutionTime;
    }

    void setScheduledExecutionTime(long time) {
        this.scheduledExecutionTime = time;
    }

    public long getPeriod() {
        return period;
    }

    public boolean isCancelled() {
        return isCancelled;
    }

    TimerManagerImpl getTimerManager() {
        return timerManager;
    }
}
