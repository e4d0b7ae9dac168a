/*
 * A JAX-RPC holder for a Base64Binary parameter; its no-argument constructor creates a new
 * instance, so value is not null.
 */
package com.jalmedex.xml.schema.types;

import javax.xml.rpc.holders.Holder;

public class Base64BinaryHolder
    implements Holder
{
    public Base64Binary value;

    public Base64BinaryHolder ()
    {
        value = new Base64Binary();
    }

    public Base64BinaryHolder (Base64Binary value)
    {
        this.value = value;
    }
}
