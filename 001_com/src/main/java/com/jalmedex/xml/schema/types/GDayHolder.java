/*
 * JAX-RPC holder that passes a GDay by reference; the no-argument constructor starts with a new
 * GDay.
 */
package com.jalmedex.xml.schema.types;

import javax.xml.rpc.holders.Holder;

public class GDayHolder implements Holder {
    public GDay value;

    public GDayHolder() {
        this.value = new GDay();
    }

    public GDayHolder(GDay value) {
        this.value = value;
    }
}
