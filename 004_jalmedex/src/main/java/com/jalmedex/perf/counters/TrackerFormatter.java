package com.jalmedex.perf.counters;

/**
 * Receives each counter snapshot and the per-update totals for output.
 */
public interface TrackerFormatter {
	void outputCounter(long now, PerfCounter counter);

	void outputTotals(long totalTime, long deltaTime, long totalCount, long deltaCount);
}
