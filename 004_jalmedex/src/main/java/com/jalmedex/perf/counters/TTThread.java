package com.jalmedex.perf.counters;

/**
 * TTThread is spawned by a TransactionTracker. The thread calls the tracker
 * update process at defined intervals.
 *
 */
class TTThread extends Thread {
	private TransactionTracker tracker;
	private long frequency;

	TTThread(TransactionTracker tracker, long freq) {
		this.tracker = tracker;
		// Seconds are converted to ms for sleep, so 60 becomes 60000.
		frequency = freq * 1000;
	}

    /**
     * A new frequency applies only after the current sleep ends.
     */
    void setUpdateFrequency(long freq) { frequency = freq * 1000; }

	long getUpdateFrequency() { return frequency / 1000; }

	public void run() {
		// The loop never ends. Interrupts and update failures are logged and polling continues.
		for (;;) {
			try {
				Thread.sleep(frequency);
				tracker.updateEvent();

			} catch (InterruptedException ex) {
				TransactionTracker.logger.error("TransactionTracker trigger thread interrupted " + ex.getMessage());

			} catch (Throwable th) {
				TransactionTracker.logger.error("error updating transaction statistics", th);
			}
		}
	}
}
