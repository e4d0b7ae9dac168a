/*
 * Decides how a listener's timerExpired callback is invoked for a given timer.
 */
package com.jalmedex.twm.timer;

import commonj.timers.Timer;
import commonj.timers.TimerListener;

public interface TimerListenerCaller {
    void timerExpired(TimerListener listener, Timer timer);
}
