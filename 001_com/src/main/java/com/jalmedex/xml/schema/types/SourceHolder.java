/*
 * JAX-RPC holder that carries a Source as an in/out parameter, starting as null.
 */
package com.jalmedex.xml.schema.types;

import javax.xml.rpc.holders.Holder;
import javax.xml.transform.Source;

public class SourceHolder implements Holder
{
    public Source value;
    public SourceHolder(){ value = null; }
    public SourceHolder(Source value){ this.value = value; }
}
