/*
 * JAX-RPC holder that carries a Fault_t through its public value field for out and inout
 * parameters.
 */
package com.jalmedex.capeconnect.router.wsr;

/**
 * <p><b>Holder class for Fault_t.</b></p>
 */
public class Fault_tHolder implements javax.xml.rpc.holders.Holder
{
    public Fault_tHolder()
    {
    }

    public Fault_tHolder(com.jalmedex.capeconnect.router.wsr.Fault_t value)
    {
        this.value = value;
    }

    public com.jalmedex.capeconnect.router.wsr.Fault_t value;
}
