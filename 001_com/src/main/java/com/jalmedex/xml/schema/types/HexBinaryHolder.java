/*
 * JAX-RPC holder that passes a HexBinary by reference; the no-argument constructor starts with an
 * empty HexBinary.
 */
package com.jalmedex.xml.schema.types;

import javax.xml.rpc.holders.Holder;

public class HexBinaryHolder implements Holder {
    public HexBinary value;

    public HexBinaryHolder() {
        this.value = new HexBinary();
    }

    public HexBinaryHolder(HexBinary value) {
        this.value = value;
    }
}
