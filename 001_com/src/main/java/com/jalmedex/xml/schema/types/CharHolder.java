package com.jalmedex.xml.schema.types;

import javax.xml.rpc.holders.Holder;

public class CharHolder
    implements Holder
{
    public char value;

    public CharHolder ()
    {
    }

    public CharHolder (char value)
    {
        this.value = value;
    }
}
