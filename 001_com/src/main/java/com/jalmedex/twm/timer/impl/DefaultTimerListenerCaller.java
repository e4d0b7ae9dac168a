/*
 * Runs each expiry callback on its own new thread, so the scheduling code does not block while the
 * listener runs.
 */
package com.jalmedex.twm.timer.impl;

import com.jalmedex.twm.timer.TimerListenerCaller;

import commonj.timers.Timer;
import commonj.timers.TimerListener;

public class DefaultTimerListenerCaller implements TimerListenerCaller {

    /**
     * Returns before the listener runs, and any Throwable the listener raises ends only that
     * thread.
     */
    public void timerExpired(final TimerListener timerListener, final Timer timer) {
        new Thread() {
            public void run() {
                try {
                    timerListener.timerExpired(timer);
                } catch (Throwable t) {
                }
            }
        }.start();

    }
}
