/*
 * Adds two queries to the commonj Timer: whether it runs at a fixed rate and whether it was
 * cancelled.
 */
package com.jalmedex.twm.timer;

import commonj.timers.Timer;

public interface CCTimer extends Timer {
    boolean isFixedPeriod();
    boolean isCancelled();
}
