/*
 * JAX-RPC holder that carries a Found_t through its public value field for out and inout
 * parameters.
 */
package com.jalmedex.capeconnect.router.wsr;

/**
 * <p><b>Holder class for Found_t.</b></p>
 */
public class Found_tHolder implements javax.xml.rpc.holders.Holder
{
    public Found_tHolder()
    {
    }

    public Found_tHolder(com.jalmedex.capeconnect.router.wsr.Found_t value)
    {
        this.value = value;
    }

    public com.jalmedex.capeconnect.router.wsr.Found_t value;
}
