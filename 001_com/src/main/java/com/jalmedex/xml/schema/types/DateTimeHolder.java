/*
 * JAX-RPC holder that passes a DateTime by reference; the no-argument constructor starts with a
 * new DateTime, not null.
 */
package com.jalmedex.xml.schema.types;

import javax.xml.rpc.holders.Holder;

public class DateTimeHolder implements Holder {
    public DateTime value;

    public DateTimeHolder() {
        this.value = new DateTime();
    }

    public DateTimeHolder(DateTime value) {
        this.value = value;
    }
}
