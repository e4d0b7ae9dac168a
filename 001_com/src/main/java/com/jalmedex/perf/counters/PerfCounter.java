/*
 * Counts events for a named metric as a live delta for the current interval plus an accumulated
 * total. snapshot() closes the interval: it copies the interval figures into one reused counter,
 * then folds the delta into the total. That reused counter is flagged as a snapshot, so its
 * mutators throw. Synchronized methods stop increments and snapshots from interleaving.
 */
package com.jalmedex.perf.counters;

import com.jalmedex.perf.timers.Timer;

import java.io.Serializable;

public class PerfCounter implements Serializable {

    private static final double MSEC_PER_MINUTE = 60000.0;
    private String name;
    private long totalCount;
    private long totalTime = System.currentTimeMillis();
    private long deltaCount;
    /**
     * Epoch milliseconds when the current interval began; totalTime likewise holds the
     * construction time, not a duration.
     */
    private long deltaTime = System.currentTimeMillis();
    private long timerCount;
    private long timerTime;
    private PerfCounter snapshot;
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

    public synchronized long getTotalCount() {
        return totalCount + deltaCount;
    }

    public synchronized long getTotalTime() {
        return totalTime;
    }

    public long getDeltaCount() {
        return deltaCount;
    }

    public long getDeltaTime() {
        return deltaTime;
    }

    public long getTimerCount() {
        return timerCount;
    }

    public long getTimerTime() {
        return timerTime;
    }

    public synchronized PerfCounter snapshot() {
        if (this.isSnapshot) {
            throw new RuntimeException("cannot update PerfCounter snapshot");
        }

        if (snapshot == null) {
            // The same snapshot object is reused on every call, so a reference obtained earlier
            // later shows the latest figures; its totalTime is copied only once.
            snapshot = new PerfCounter(name, true);
            snapshot.totalTime = totalTime;
        }

        snapshot.deltaTime = deltaTime;
        deltaTime = System.currentTimeMillis();
        snapshot.deltaCount = deltaCount;
        // Copied before the delta is folded in, so the snapshot's total plus delta equals the live
        // total: total 10 and delta 4 give a snapshot of 10 and 4, and a live total of 14.
        snapshot.totalCount = totalCount;
        totalCount += deltaCount;
        deltaCount = 0;
        snapshot.timerCount = timerCount;
        timerCount = 0;
        snapshot.timerTime = timerTime;
        timerTime = 0;

        return snapshot;
    }

    public PerfCounter getLastSnapshot() {
        return snapshot;
    }

    public synchronized void incrCounter() {
        if (this.isSnapshot) {
            throw new RuntimeException("cannot update PerfCounter snapshot");
        }

        ++deltaCount;
    }

    public synchronized void incrCounter(long value) {
        if (this.isSnapshot) {
            throw new RuntimeException("cannot update PerfCounter snapshot");
        }

        deltaCount += value;
    }

    public synchronized void includeTimer(Timer timer) {
        if (this.isSnapshot) {
            throw new RuntimeException("cannot update PerfCounter snapshot");
        }

        ++timerCount;
        ++deltaCount;
        // The compound assignment narrows each elapsed double to long, dropping its fraction.
        // Timer.elapsed also stops a timer that is still running.
        timerTime += timer.elapsed();
    }

    public static long getTPM(long time, long count) {

        // time is a duration in milliseconds: 30000 ms with 50 events gives a multiplier of 0.5
        // and a rate of 100. A time of zero returns 0 instead of an infinite rate.
        double multiplier = time / MSEC_PER_MINUTE;

        if (multiplier == 0) {
            return 0;
        }

        return (long)(count / multiplier);
    }
}
