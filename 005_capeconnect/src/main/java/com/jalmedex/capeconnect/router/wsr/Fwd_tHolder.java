/*
 * JAX-RPC holder that carries a Fwd_t through its public value field for out and inout parameters.
 */
package com.jalmedex.capeconnect.router.wsr;

/**
 * <p><b>Holder class for Fwd_t.</b></p>
 */
public class Fwd_tHolder implements javax.xml.rpc.holders.Holder
{
    public Fwd_tHolder()
    {
    }

    public Fwd_tHolder(com.jalmedex.capeconnect.router.wsr.Fwd_t value)
    {
        this.value = value;
    }

    public com.jalmedex.capeconnect.router.wsr.Fwd_t value;
}
