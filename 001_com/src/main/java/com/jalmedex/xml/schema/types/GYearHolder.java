/*
 * JAX-RPC holder that passes a GYear by reference; the no-argument constructor starts with a new
 * GYear.
 */
package com.jalmedex.xml.schema.types;

import javax.xml.rpc.holders.Holder;

public class GYearHolder implements Holder {
    public GYear value;

    public GYearHolder() {
        this.value = new GYear();
    }

    public GYearHolder(GYear value) {
        this.value = value;
    }
}
