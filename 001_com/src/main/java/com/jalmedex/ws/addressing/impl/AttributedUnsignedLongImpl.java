/*
 * Holds a non-negative long along with the extension attributes it inherits. The constructor and
 * setValue both reject negative numbers, so the value stays between 0 and Long.MAX_VALUE.
 */
package com.jalmedex.ws.addressing.impl;

import com.jalmedex.ws.addressing.AddressingProvider;
import com.jalmedex.ws.addressing.AttributedUnsignedLong;

public class AttributedUnsignedLongImpl
        extends AttributeExtensibleImpl implements AttributedUnsignedLong
{


    // constructor

    public AttributedUnsignedLongImpl(AddressingProvider provider, long value)
    {
        super(provider);
        if (value<0) throw new IllegalArgumentException(
                "unsigned value cannot be negative");
        this.value = value;
    }

// implementation of AttributedUnsignedLong

    public long getValue()
    {
        return value;
    }

    public void setValue(long value)
    {
        if (value<0) throw new IllegalArgumentException(
                "unsigned value cannot be negative");
        this.value = value;
    }

// implementations of Cloneable and Object

    public Object clone()
    {
        AttributedUnsignedLongImpl clone =
                (AttributedUnsignedLongImpl) super.clone();
        clone.value = this.value;
        return clone;
    }

    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AttributedUnsignedLongImpl that = (AttributedUnsignedLongImpl) o;

        // Only value is compared here; the inherited attributes play no part in equality.
        if (value != that.value) return false;

        return true;
    }

    public int hashCode()
    {
        // Folds the high 32 bits into the low 32, as Long.hashCode does. For 4294967297 (2^32+1)
        // both halves are 1, so the result is 0.
        return (int) (value ^ (value>>>32));
    }

    // instance data

    private long value;
}
