package com.jalmedex.perf.counters;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * TransactionTracker keeps a register of PerfCounters and periodically polls
 * each of these takes a snapshot. Snapshots are formatted with the
 * TrackerFormatter interface.
 *
 */
public class TransactionTracker {
	static final String MODULE = "perf.TransactionTracker";
	static final Logger logger = LogControl.getLogger(MODULE);

	private static final long DEFAULT_UPDATE_FREQ = 60; // seconds

	/**
	 * Static and shared by every caller. It is guarded by the synchronized methods of the single
	 * instance.
	 */
	private static final Map register = new HashMap();

	private static TransactionTracker singleton;
	private static TTThread updateThread;

	private TrackerFormatter formatter;
	private long lastUpdateTime;

	private TransactionTracker() {
		// start of the first update interval
		lastUpdateTime = System.currentTimeMillis();

		// The first update runs one full interval after creation. As a daemon, the thread does not
		// keep the JVM alive.
		updateThread = new TTThread(this, DEFAULT_UPDATE_FREQ);
		updateThread.setDaemon(true);
		updateThread.start();
	}

	/**
	 * Getter for property 'instance'.
	 *
	 * @return TransactionTracker
	 */
	public static synchronized TransactionTracker getInstance() {
		// Synchronized so that only one tracker and one update thread are ever created.
		if (singleton == null) {
			singleton = new TransactionTracker();
		}
		return singleton;
	}

	/**
	 * Setter for property UpdateFrequency in seconds.
	 *
	 * @param freq update interval in seconds
	 */
	public synchronized void setUpdateFrequency(int freq) {
		// The value is in seconds and applies after the current sleep ends.
		updateThread.setUpdateFrequency(freq);
	}

	/**
	 * Getter for property 'updateFrequency'.
	 *
	 * @return update interval in seconds
	 */
	public long getUpdateFrequency() { return updateThread.getUpdateFrequency(); }

	public synchronized PerfCounter getCounter(String name) {
		PerfCounter result = (PerfCounter)register.get(name);
		// Counters are created on first request, so the same name always returns the same counter.
		if (result == null) {
			// create a new counter and register
			result = new PerfCounter(name);
			registerCounter(result);
		}
		return result;
	}

	public synchronized void registerCounter(PerfCounter counter) {
		// A counter with an existing name replaces the one already registered.
		register.put(counter.getName(), counter);
	}

	public synchronized void unregisterCounter(PerfCounter counter) {
		// Removal is by name, so this removes whichever counter is registered under that name.
		register.remove(counter.getName());
	}

	public void registerFormatter(TrackerFormatter formatter) {
		// Passing null makes getFormatter install the default one on its next call.
		this.formatter = formatter;
	}

	public synchronized TrackerFormatter getFormatter() {
		// if we have no formatter register a default one
		if (formatter == null) {
			formatter = new DefaultTrackerFormatter();
		}
		return formatter;
	}

	synchronized void updateEvent() {
		long totalCount = 0;
		long deltaCount = 0;
		long startTime = 0;

		TrackerFormatter formatter = getFormatter();

		if (formatter == null) {
			return;
		}

		try {
			// Run through all the registered statistics and output the information
			Iterator iter;
			PerfCounter counter;
			PerfCounter snapshot;
			long now = System.currentTimeMillis();

			// Iterates while holding the tracker lock. Registration methods take the same lock, so
			// the map cannot change during the loop.
			for (iter = register.keySet().iterator(); iter.hasNext();) {
				counter = (PerfCounter) register.get(iter.next());

				// hold the lock on the counter until the snapshot and update are completed

				synchronized (counter) {
					// Read before snapshot(), which zeroes deltaCount and adds it into the total.
					totalCount += counter.getTotalCount();
					deltaCount += counter.getDeltaCount();
					long then = counter.getTotalTime();
					// earliest start time of all counters
					if (startTime == 0 || then < startTime) {
						startTime = then;
					}
					snapshot = counter.snapshot();
					formatter.outputCounter(now, snapshot);
				}
			}

			formatter.outputTotals(startTime == 0 ? 0 : now - startTime, now - lastUpdateTime, totalCount, deltaCount);

			// The next interval is measured from here.
			lastUpdateTime = System.currentTimeMillis();

		} catch (Throwable th) {
			logger.error("failed running TransactionTracker update", th);
		}
	}

}
