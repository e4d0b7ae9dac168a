/*
 * Runs a timer listener's expiry on a WorkManager thread instead of the timer's own calling
 * thread. timerExpired wraps the listener call in an anonymous non-daemon Work and hands it to the
 * manager; when the manager runs that Work, the listener receives the same Timer. The no-argument
 * constructor builds its own WorkManagerImpl. A scheduling failure is only logged.
 */
package com.jalmedex.twm.timer.impl;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.twm.timer.TimerListenerCaller;
import com.jalmedex.twm.work.impl.WorkManagerImpl;

import commonj.timers.Timer;
import commonj.timers.TimerListener;
import commonj.work.Work;
import commonj.work.WorkException;
import commonj.work.WorkManager;

/**
 * 
 * Limitations:
 * <ul>
 *   <li>TimerListener does not have any WorkListeners attached to it</li>
 *   <li>WorkException is logged and TimerListener does not run if timer is not sceduled</li>
 * </ul>
 * 
 */

public class WorkManagerTimerListenerCaller implements TimerListenerCaller {
    private static final Logger logger = com.jalmedex.logger.LogControl.getLogger(WorkManagerTimerListenerCaller.class);

    private final WorkManager workManager;
    
    public WorkManagerTimerListenerCaller() {
    	// Each caller built this way gets its own WorkManagerImpl, and with it its own default
    	// thread pool.
    	this(new WorkManagerImpl());
    }
    
    public WorkManagerTimerListenerCaller(WorkManager workManager) {
    	this.workManager = workManager;
    }

    public void timerExpired(final TimerListener timerListener, final Timer timer) {
        try {
            workManager.schedule(new Work() {

                // With WorkManagerImpl, a non-daemon Work goes to the shared thread pool rather
                // than to a new dedicated thread.
                public boolean isDaemon() {
                    return false;
                }

                public void release() {
                }

                public void run() {
                    timerListener.timerExpired(timer);
                }
            });
        }
        catch (WorkException e) {
            // If scheduling fails, the listener is not called for this expiry and only the
            // exception message is kept.
            logger.warning("failed to run expired timer using WorkManager. Reason: " + e.getMessage());
        }
    }
}
