package com.jalmedex.perf.timers;

/**
 * A stop time below the start time marks a timer that is still running.
 */
public class Timer
{
    String name;
    double startTime;
    double stopTime;
    TimeProvider provider;

    Timer(String name)
    {
        init(name);
    }

    /**
     * name of timer
     */
    public String getName()
    {
        return name;
    }

    /**
     * name of timer
     */
    void setName(String name)
    {
        this.name = name;
    }

    /**
     * stops this timer.  restart() must be called to start.
     */
    public void stop()
    {
        this.stopTime = provider.getTime();
    }

    /**
     * get the start time of this timer
     */
    public double getStartTime()
    {
        return startTime;
    }

    /**
     * get the stop time of this timer
     */
    public double getStopTime()
    {
        return stopTime;
    }

    /**
     * Gets elapsed time
     */
    public double elapsed()
    {
        // Asking a running timer for its elapsed time stops it now and prefixes its name with an
        // asterisk, so reading it changes it.
        if (stopTime < startTime)
        {
            name = "*" + name;
            stop();
        }

        return stopTime - startTime;
    }

    /**
     * convenience method for stopTime >= startTime
     */
    public boolean isStopped()
    {
        return (stopTime >= startTime);
    }

    /**
     * sets stopTime < startTime
     */
    public void restart()
    {
        init(this.name);
    }

    /**
     * Sets up internal startup members and requests current time
     * @name name of the timer
     */
    void init(String name)
    {
        this.name = name;
        // The provider is fetched on every init, so restart picks up a provider set after the
        // timer was created.
        provider = TimeProviderFactory.getProvider();
        startTime = provider.getTime();
        // Stop one below start is the running marker that isStopped and elapsed test for.
        stopTime = startTime - 1;
    }

    /**
     * Compares the pointers
     */
    public boolean equals(Object obj)
    {
        return (((Timer)obj) == this);
    }
}
