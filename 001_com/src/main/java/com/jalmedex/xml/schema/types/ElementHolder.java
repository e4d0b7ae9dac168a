/*
 * JAX-RPC holder that passes a DOM Element by reference; the no-argument constructor leaves the
 * value null.
 */
package com.jalmedex.xml.schema.types;

import javax.xml.rpc.holders.Holder;

import org.w3c.dom.Element;

public class ElementHolder implements Holder {
    public Element value;

    public ElementHolder() {
        this.value = null;
    }

    public ElementHolder(Element value) {
        this.value = value;
    }
}
