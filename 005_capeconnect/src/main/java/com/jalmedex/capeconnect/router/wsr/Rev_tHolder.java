/*
 * Mutable wrapper carrying a Rev_t in its public value field, null by default.
 */
package com.jalmedex.capeconnect.router.wsr;

import javax.xml.rpc.holders.Holder;

public class Rev_tHolder implements Holder
{
    public Rev_t value;

    public Rev_tHolder() {
    }

    public Rev_tHolder(Rev_t value) {
        this.value = value;
    }
}
