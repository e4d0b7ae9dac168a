/*
 * Periodic trigger for a TransactionTracker. Frequencies are given in seconds and held in
 * milliseconds, and run sleeps that long before each updateEvent call.
 */
package com.jalmedex.perf.counters;

/**
 * Background thread that periodically triggers a transaction tracker update.
 */
class TTThread extends Thread {

    private TransactionTracker tracker;
    private long frequency;

    TTThread(TransactionTracker tracker, long frequency) {
        this.tracker = tracker;
        this.frequency = frequency * 1000;
    }

    void setUpdateFrequency(long frequency) {
        // A new frequency takes effect only after the sleep in progress ends.
        this.frequency = frequency * 1000;
    }

    long getUpdateFrequency() {
        return this.frequency / 1000;
    }

    public void run() {
        for (;;) {
            try {
                Thread.sleep(frequency);
                tracker.updateEvent();
            } catch (InterruptedException e) {
                TransactionTracker.logger.error("TransactionTracker trigger " +
                        "thread interrupted " + e.getMessage());
                return;
            } catch (Throwable t) {
                TransactionTracker.logger.error("error updating transaction " +
                        "statistics", t);
            }
        }
    }

}
