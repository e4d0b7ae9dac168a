/*
 * Writes tracker statistics as XSTATS info lines to its own logger, one line per counter snapshot
 * and one totals line per update, each with a transactions-per-minute rate from
 * PerfCounter.getTPM.
 */
package com.jalmedex.perf.counters;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

public class DefaultTrackerFormatter implements TrackerFormatter {
    static final String MODULE = "perf.TransactionTracker.formatter";
    static final Logger logger = LogControl.getLogger(MODULE);

    /**
     * Default formatting of the interval statistics
     */
    public void outputCounter(long now, PerfCounter counter) {
        // getDeltaTime holds the interval's start timestamp, so this is elapsed milliseconds; for
        // example, start 1000 and now 61000 give 60000 ms, and 30 counts then give deltaTPM 30.
        long deltaTime = now - counter.getDeltaTime();
        long deltaCount = counter.getDeltaCount();
        long deltaTPM = PerfCounter.getTPM(deltaTime, deltaCount);
        logger.info("XSTATS: DeltaTime=" + deltaTime + "ms, DeltaCount=" + deltaCount +
                ", timerTime=" + counter.getTimerTime() + "ms, timerCount=" + counter.getTimerCount() + ", " +
                "TotalTime=" + (now - counter.getTotalTime()) + "ms, TotalCount=" + counter.getTotalCount() +
                ", deltaTPM=" + deltaTPM);
    }

    /**
     * Output the summaries of this update event
     */
    public void outputTotals(long totalTime, long deltaTime, long totalCount, long deltaCount) {
        logger.info("XSTATS TOTALS: " +
                "TotalTime=" + totalTime + "ms,  TotalCount=" + totalCount +
                ", DeltaTime=" + deltaTime + "ms, DeltaCount=" + deltaCount +
                ", deltaTPM=" + PerfCounter.getTPM(deltaTime, deltaCount));
    }

}
