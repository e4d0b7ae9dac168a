/*
 * JAX-RPC holder that passes a GMonth by reference; the no-argument constructor starts with a new
 * GMonth.
 */
package com.jalmedex.xml.schema.types;

import javax.xml.rpc.holders.Holder;

public class GMonthHolder implements Holder {
    public GMonth value;

    public GMonthHolder() {
        this.value = new GMonth();
    }

    public GMonthHolder(GMonth value) {
        this.value = value;
    }
}
