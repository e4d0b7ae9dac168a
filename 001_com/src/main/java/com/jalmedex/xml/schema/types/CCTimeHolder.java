/*
 * A JAX-RPC holder for a CCTime parameter; its no-argument constructor starts value as a new
 * CCTime.
 */
package com.jalmedex.xml.schema.types;

import javax.xml.rpc.holders.Holder;

public class CCTimeHolder
    implements Holder
{
    public CCTime value;

    public CCTimeHolder ()
    {
        value = new CCTime();
    }

    public CCTimeHolder (CCTime value)
    {
        this.value = value;
    }
}
