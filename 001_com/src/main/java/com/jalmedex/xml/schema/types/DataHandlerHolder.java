/*
 * A JAX-RPC holder for an activation DataHandler; its no-argument constructor explicitly leaves
 * value null.
 */
package com.jalmedex.xml.schema.types;

import javax.activation.DataHandler;
import javax.xml.rpc.holders.Holder;

public class DataHandlerHolder
    implements Holder
{
    public DataHandler value;

    public DataHandlerHolder ()
    {
        value = null;
    }

    public DataHandlerHolder (DataHandler value)
    {
        this.value = value;
    }
}
