/*
 * Holds a mutable int: incr, decr and offset return the value after the change, while setValue
 * returns the value it replaced.
 */
package com.jalmedex.utils.counter;

import java.io.Serializable;

/**
 * A simple but useful counter class.
 * <p>
 */
public class Counter implements Serializable
{
    private int value;

    public Counter()
    {
        this(0);
    }

    public Counter(int initValue)
    {
        value = initValue;
    }

    public int incr()
    {
        // Wraps silently on overflow, as int addition does.
        return value += 1;
    }

    public int decr()
    {
        return value -= 1;
    }

    public int offset(int i)
    {
        return value += i;
    }

    public int getValue()
    {
        return value;
    }

    public int setValue(int aValue)
    {
        int result = value;
        value = aValue;
        return result;
    }
}
