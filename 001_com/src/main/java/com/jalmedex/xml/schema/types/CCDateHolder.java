/*
 * A JAX-RPC holder for a CCDate parameter; its no-argument constructor starts value as a new
 * CCDate.
 */
package com.jalmedex.xml.schema.types;

import javax.xml.rpc.holders.Holder;

public class CCDateHolder
    implements Holder
{
    public CCDate value;

    public CCDateHolder ()
    {
        value = new CCDate();
    }

    public CCDateHolder (CCDate value)
    {
        this.value = value;
    }
}
