/*
 * JAX-RPC holder that carries a Path_t through its public value field for out and inout
 * parameters.
 */
package com.jalmedex.capeconnect.router.wsr;

/**
 * <p><b>Holder class for Path_t.</b></p>
 */
public class Path_tHolder implements javax.xml.rpc.holders.Holder
{
    public Path_tHolder()
    {
    }

    public Path_tHolder(com.jalmedex.capeconnect.router.wsr.Path_t value)
    {
        this.value = value;
    }

    public com.jalmedex.capeconnect.router.wsr.Path_t value;
}
