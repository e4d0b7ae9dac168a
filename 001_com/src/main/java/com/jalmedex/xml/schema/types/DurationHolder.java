/*
 * JAX-RPC holder that passes a Duration by reference; the no-argument constructor starts with a
 * new Duration, not null.
 */
package com.jalmedex.xml.schema.types;

import javax.xml.rpc.holders.Holder;

public class DurationHolder implements Holder {
    public Duration value;

    public DurationHolder() {
        this.value = new Duration();
    }

    public DurationHolder(Duration value) {
        this.value = value;
    }
}
