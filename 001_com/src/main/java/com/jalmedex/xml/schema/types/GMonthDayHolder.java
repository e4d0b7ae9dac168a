/*
 * JAX-RPC holder that passes a GMonthDay by reference; the no-argument constructor starts with a
 * new GMonthDay.
 */
package com.jalmedex.xml.schema.types;

import javax.xml.rpc.holders.Holder;

public class GMonthDayHolder implements Holder {
    public GMonthDay value;

    public GMonthDayHolder() {
        this.value = new GMonthDay();
    }

    public GMonthDayHolder(GMonthDay value) {
        this.value = value;
    }
}
