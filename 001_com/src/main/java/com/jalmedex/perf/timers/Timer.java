package com.jalmedex.perf.timers;

/**
 * A high resolution timer.
 * A <code>Timer</code> instance does not have thread affinity.
 */

public class Timer {

    private String name;
    private double startTime;
    private double stopTime;
    private TimeProvider provider;

    /**
     * Creates a new <code>Timer</code> instance.
     *
     * @param name The name of the timer, used for identification
     */
    public Timer(String name) {
        init(name);
    }

    /**
     * Gets the name of this timer.
     *
     * @return The name.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name of this timer.
     *
     * @param name The name.
     */
    void setName(String name) {
        this.name = name;
    }

    /**
     * Stops this timer.
     */
    public void stop() {
        stopTime = provider.getTime();
    }

    /**
     * Gets the timer's start time.
     *
     * @return The start time.
     */
    public double getStartTime() {
        return startTime;
    }

    /**
     * Gets the timer's stop time.
     *
     * @return The stop time.
     */
    public double getStopTime() {
        return stopTime;
    }

    /**
     * Gets the time elapsed between start and stop.
     * If the timer has not yet been stopped, it is stopped now.
     *
     * @return The elapsed time.
     */
    public double elapsed() {
        // A running timer is stopped here and gets a "*" prefix, which marks it as not stopped
        // explicitly.
        if (stopTime < startTime) {
            name = "*" + name;
            stop();
        }
        // The unit depends on the provider; the fallback provider gives milliseconds.
        return (stopTime - startTime);
    }

    /**
     * Tests to see if this timer has been stopped.
     *
     * @return <code>true</code> if the timer has been stopped;
     *         <code>false</code> otherwise.
     */
    public boolean isStopped() {
        return (stopTime >= startTime);
    }

    /**
     * Restart this timer.
     */
    public void restart() {
        // Takes a new start time and reads the current provider again. A "*" prefix already added
        // stays in the name.
        init(name);
    }

    void init(String name) {
        this.name = name;
        this.provider = TimeProviderFactory.getProvider();
        this.startTime = provider.getTime();
        // stopTime below startTime is the marker for a running timer, used by elapsed and
        // isStopped.
        this.stopTime = startTime-1.0;  // initially, stopTime < startTime
    }
}
