package com.jalmedex.perf.counters;

import com.jalmedex.perf.timers.Timer;

import java.io.Serializable;

/**
 * PerfCounter maintains total time and total counts for a named
 * statistic. Individual unique time elapsed or instances can be added
 * to these total counts.
 * <p/>
 * Each pair of time and counts corresponds to the data collected over
 * an interval of time. Snapshots of these values can be made using the
 * snapshot() method and used to average counts over time once collected
 * by a TransactionTracker.
 * <p/>
 * The PerfCounter is designed to be used in multi threaded applications.
 *
 */
public class PerfCounter implements Serializable {
	/**
	 * This is a double so that time / MSEC_PER_MINUTE keeps its fraction. Intervals shorter than a
	 * minute would otherwise give 0.
	 */
	private static final double MSEC_PER_MINUTE = 1000 * 60;

	private String name;
	/**
	 * Both times are start timestamps in ms, not accumulated durations.
	 */
	private long totalTime = System.currentTimeMillis();
	private long totalCount;
	private long deltaTime = System.currentTimeMillis();
	private long deltaCount;

	private long timerTime;
	private long timerCount;
	private long lastDeltaTPM;

	// copy of the last delta values
	private PerfCounter snapshot;

	/**
	 * Snapshot instances reject every update.
	 */
	private boolean isSnapshot;

	public PerfCounter(String name) {
		this(name, false);
	}

	protected PerfCounter(String name, boolean isSnapshot) {
		this.name = name;
		this.isSnapshot = isSnapshot;
	}

	public String getName() {
		return name;
	}

	/**
	 * totalCount excludes the current interval until snapshot() folds deltaCount into it.
	 */
	public synchronized long getTotalCount() {
		// total count is an aggregation of both counts and timers
		return totalCount + deltaCount;
	}

	public synchronized long getTotalTime() {
		// totalTime is set at the time of creation and marks the start of the counted period
		return totalTime;
	}

	public long getDeltaCount() {
		return deltaCount;
	}

	public long getDeltaTime() {
		// start of the current interval
		return deltaTime;
	}

	public long getTimerCount() {
		return timerCount;
	}

	public long getTimerTime() {
		return timerTime;
	}

	/**
	 * One snapshot instance is reused. Each call overwrites the values a caller got from the
	 * previous call.
	 */
	public synchronized PerfCounter snapshot() {
		if (isSnapshot) {
			throw new RuntimeException("cannot update PerfCounter snapshot");
		}

		// instances of PerfCounter used to hold snapshots do not get new
		// snapshots.
		if (snapshot == null) {
			snapshot = new PerfCounter(name, true);
			// the snapshot keeps the start time of this counter
			snapshot.totalTime = totalTime;
		}

		// move the values to the snapshot
		snapshot.deltaTime = deltaTime;
		// The next interval starts now.
		deltaTime = System.currentTimeMillis();

		snapshot.deltaCount = deltaCount;
		// Taken before the fold below, so the snapshot's getTotalCount() equals this counter's
		// total at snapshot time.
		snapshot.totalCount = totalCount;

		totalCount += deltaCount;
		deltaCount = 0;

		snapshot.timerCount = timerCount;
		timerCount = timerCount;
		timerCount = 0;

		snapshot.timerTime = timerTime;
		timerTime = 0;

		return snapshot;
	}

	public PerfCounter getLastSnapshot() {
		return snapshot;
	}

	public synchronized void incrCounter() {
		if (isSnapshot) {
			throw new RuntimeException("cannot update PerfCounter snapshot");
		}
		deltaCount++;
	}

	public synchronized void incrCounter(long value) {
		if (isSnapshot) {
			throw new RuntimeException("cannot update PerfCounter snapshot");
		}
		deltaCount += value;
	}

	public synchronized void includeTimer(Timer timer) {
		if (isSnapshot) {
			throw new RuntimeException("cannot update PerfCounter snapshot");
		}

		timerCount++;
		deltaCount++;
		// Timed events also count in deltaCount, so totals include them.
		timerTime += timer.elapsed();
	}

	public static long getTPM(long time, long count) {
	    double multiplier = time / MSEC_PER_MINUTE;
	    // Zero time gives 0 instead of dividing by zero. For example, 90000 ms and 30 events give
	    // a multiplier of 1.5 and 20 per minute.
	    return (multiplier == 0) ? 0 : (long) (count / multiplier);
    }
}
