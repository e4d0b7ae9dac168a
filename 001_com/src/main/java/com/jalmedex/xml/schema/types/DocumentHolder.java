/*
 * JAX-RPC holder that passes a DOM Document by reference; the no-argument constructor leaves the
 * value null.
 */
package com.jalmedex.xml.schema.types;

import javax.xml.rpc.holders.Holder;

import org.w3c.dom.Document;

public class DocumentHolder implements Holder {
    public Document value;

    public DocumentHolder() {
        this.value = null;
    }

    public DocumentHolder(Document value) {
        this.value = value;
    }
}
