package com.jalmedex.invocation;

/**
 * A value of any type, readable and writable as an object or as one of the Java primitives.
 */
public interface AnyValue {

    Object getObjectValue();

    void setObjectValue(Object value);

    String getStringValue();

    void setStringValue(String value);

    int getIntValue();

    void setIntValue(int value);

    short getShortValue();

    void setShortValue(short value);

    long getLongValue();

    void setLongValue(long value);

    boolean getBooleanValue();

    void setBooleanValue(boolean value);

    float getFloatValue();

    void setFloatValue(float value);

    double getDoubleValue();

    void setDoubleValue(double value);

    char getCharValue();

    void setCharValue(char value);

    byte getByteValue();

    void setByteValue(byte value);

    /** @return the value as text ("null" for none) */
    String getValueAsString();
}
