/*
 * Wraps a listener so that the manager learns when each run ends. The wrapper forwards the expiry
 * to the delegate, drops any failure, and then calls the owning manager's timerComplete to
 * reschedule or retire the timer. Stop and cancel callbacks reach the delegate only when it
 * implements the matching interface.
 */
package com.jalmedex.twm.timer.impl;

import commonj.timers.CancelTimerListener;
import commonj.timers.StopTimerListener;
import commonj.timers.Timer;
import commonj.timers.TimerListener;

class TimerListenerWrapper implements StopTimerListener, CancelTimerListener {
    private TimerListener delegate;

    TimerListenerWrapper(TimerListener delegate) {
        this.delegate = delegate;
    }

    public void timerStop(Timer timer) {
        if (delegate instanceof StopTimerListener) {
            try {
                ((StopTimerListener) delegate).timerStop(timer);
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Because the delegate's failures are caught, timerComplete is always reached, so the timer
     * always leaves the in-progress list that suspend and stop wait to empty. The cast requires a
     * TimerImpl.
     */
    public void timerExpired(Timer timer) {
        try {
            delegate.timerExpired(timer);
        } catch (Throwable t) {
        }

        ((TimerImpl) timer).getTimerManager().timerComplete(timer);
    }

    public void timerCancel(Timer timer) {
        if (delegate instanceof CancelTimerListener) {
            try {
                ((CancelTimerListener) delegate).timerCancel(timer);
            } catch (Throwable t) {
            }
        }
    }
}
