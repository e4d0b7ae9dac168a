/*
 * Wraps a DataHandler array in a JAX-RPC Holder, so a method can set value to return an array
 * through a parameter.
 */
package com.jalmedex.capeconnect.attachments;

import javax.activation.DataHandler;
import javax.xml.rpc.holders.Holder;

public class DataHandlerArrayHolder
    implements Holder
{
    /** Public field. */
    public DataHandler[] value;


    public DataHandlerArrayHolder()
    {
    }

    public DataHandlerArrayHolder(DataHandler[] value)
    {
        this.value = value;
    }
}
