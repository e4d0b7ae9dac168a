/*
 * Counter that records the current time in milliseconds just before every change, so getTimestamp
 * tells when the value last changed. The timestamp stays 0 until the first change, and reading the
 * value does not update it.
 */
package com.jalmedex.utils.counter;

/**
 * A counter that records a timestamp of when its values were set.
 *
 */
public class TimestampedCounter extends Counter
{
    private long timeStamp;

    public int setValue(int aValue)
    {
        mark();
        return super.setValue(aValue);
    }

    public int offset(int i)
    {
        mark();
        return super.offset(i);
    }

    public int decr()
    {
        mark();
        return super.decr();
    }

    public int incr()
    {
        mark();
        return super.incr();
    }

    public long getTimestamp()
    {
        return timeStamp;
    }

    private void mark()
    {
        timeStamp = System.currentTimeMillis();
    }
}
