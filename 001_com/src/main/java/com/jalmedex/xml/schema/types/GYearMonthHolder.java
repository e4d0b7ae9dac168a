/*
 * JAX-RPC holder that passes a GYearMonth by reference; the no-argument constructor starts with a
 * new GYearMonth.
 */
package com.jalmedex.xml.schema.types;

import javax.xml.rpc.holders.Holder;

public class GYearMonthHolder implements Holder {
    public GYearMonth value;

    public GYearMonthHolder() {
        this.value = new GYearMonth();
    }

    public GYearMonthHolder(GYearMonth value) {
        this.value = value;
    }
}
