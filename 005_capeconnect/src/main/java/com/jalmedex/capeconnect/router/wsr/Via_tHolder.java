/*
 * Mutable wrapper carrying a Via_t in its public value field, null by default.
 */
package com.jalmedex.capeconnect.router.wsr;

import javax.xml.rpc.holders.Holder;

public class Via_tHolder implements Holder
{
    public Via_t value;

    public Via_tHolder() {
    }

    public Via_tHolder(Via_t value) {
        this.value = value;
    }
}
