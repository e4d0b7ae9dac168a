/*
 * Pairs a CorbaTypeCode with an arbitrary value object. With the no-argument constructor both
 * start null, and they can be set separately with no check that they match.
 */
package com.jalmedex.xml.schema.types;

public class CorbaAny
{
    private CorbaTypeCode typeCode;
    private Object value;

    public CorbaAny ()
    {
    }

    public CorbaAny (CorbaTypeCode typecode, Object object)
    {
        this.typeCode = typecode;
        this.value = object;
    }

    public void setTypeCode (CorbaTypeCode typeCode)
    {
        this.typeCode = typeCode;
    }

    public CorbaTypeCode getTypeCode ()
    {
        return typeCode;
    }

    public void setValue (Object value)
    {
        this.value = value;
    }

    public Object getValue ()
    {
        return value;
    }
}
