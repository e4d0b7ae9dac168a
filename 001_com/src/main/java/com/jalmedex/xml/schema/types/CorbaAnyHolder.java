/*
 * A JAX-RPC holder for a CorbaAny parameter; its no-argument constructor starts value as a new
 * CorbaAny.
 */
package com.jalmedex.xml.schema.types;

import javax.xml.rpc.holders.Holder;

public class CorbaAnyHolder
    implements Holder
{
    public CorbaAny value;

    public CorbaAnyHolder ()
    {
        value = new CorbaAny();
    }

    public CorbaAnyHolder (CorbaAny value)
    {
        this.value = value;
    }
}
