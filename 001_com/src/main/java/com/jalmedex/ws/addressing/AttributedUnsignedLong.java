/*
 * A long value with extension attributes; unlike its siblings it is not validatable.
 */
package com.jalmedex.ws.addressing;

public interface AttributedUnsignedLong extends AddressingType, AttributeExtensible
{
    long getValue();

    void setValue(long value);
}
