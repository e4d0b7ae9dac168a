/*
 * Stores one object and serves it through the AnyValue getters and setters. Each primitive setter
 * stores the matching wrapper. The numeric getters go through number(), which accepts any Number
 * or a numeric String. The boolean and char getters work from the value's text when it is not the
 * right wrapper. Every getter reads through getObjectValue, so a subclass that overrides it
 * changes them all.
 */
package com.jalmedex.invocation.call;

import com.jalmedex.invocation.AnyValue;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.io.Serializable;

/**
 * An AnyValue held as an object: the primitive setters store the wrapper, the primitive getters
 * unwrap it (a Number converts to any numeric type).
 */
public class DynamicValue implements AnyValue, Serializable {

    /** Logger of the invocation values. */
    public static final Logger logger = LogControl.getLogger("invocation.DynamicValue");

    private Object value;

    public Object getObjectValue() {
        return value;
    }

    public void setObjectValue(Object value) {
        this.value = value;
    }

    /**
     * A String is parsed as a double and then narrowed by the caller, so "3.9" gives int 3. An
     * Integer 300 read as a byte gives 44, because narrowing keeps only the low bits. A
     * non-numeric String throws NumberFormatException, and null or any other type throws
     * ClassCastException.
     */
    private Number number() {
        Object v = getObjectValue();
        if (v instanceof Number) {
            return (Number) v;
        }
        if (v instanceof String) {
            return Double.valueOf((String) v);
        }
        throw new ClassCastException("value is not a number: " + v);
    }

    public String getStringValue() {
        Object v = getObjectValue();
        return (v == null) ? null : v.toString();
    }

    public void setStringValue(String value) {
        setObjectValue(value);
    }

    public int getIntValue() {
        return number().intValue();
    }

    public void setIntValue(int value) {
        setObjectValue(Integer.valueOf(value));
    }

    public short getShortValue() {
        return number().shortValue();
    }

    public void setShortValue(short value) {
        setObjectValue(Short.valueOf(value));
    }

    public long getLongValue() {
        return number().longValue();
    }

    public void setLongValue(long value) {
        setObjectValue(Long.valueOf(value));
    }

    public boolean getBooleanValue() {
        Object v = getObjectValue();
        // Anything but a Boolean counts as true only when its text is "true" in any case, so null
        // and "yes" both give false.
        return (v instanceof Boolean) ? ((Boolean) v).booleanValue() : Boolean.valueOf(String.valueOf(v)).booleanValue();
    }

    public void setBooleanValue(boolean value) {
        setObjectValue(Boolean.valueOf(value));
    }

    public float getFloatValue() {
        return number().floatValue();
    }

    public void setFloatValue(float value) {
        setObjectValue(Float.valueOf(value));
    }

    public double getDoubleValue() {
        return number().doubleValue();
    }

    public void setDoubleValue(double value) {
        setObjectValue(Double.valueOf(value));
    }

    public char getCharValue() {
        Object v = getObjectValue();
        // Anything but a Character gives the first char of its text, so an empty String throws
        // StringIndexOutOfBoundsException.
        return (v instanceof Character) ? ((Character) v).charValue() : String.valueOf(v).charAt(0);
    }

    public void setCharValue(char value) {
        setObjectValue(Character.valueOf(value));
    }

    public byte getByteValue() {
        return number().byteValue();
    }

    public void setByteValue(byte value) {
        setObjectValue(Byte.valueOf(value));
    }

    public String getValueAsString() {
        // Unlike getStringValue, which returns null when there is no value, this returns the text
        // "null".
        return String.valueOf(getObjectValue());
    }
}
