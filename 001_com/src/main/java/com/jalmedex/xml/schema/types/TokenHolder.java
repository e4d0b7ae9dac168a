/*
 * JAX-RPC holder for a Token; the no-argument constructor starts with an empty Token, not null.
 */
package com.jalmedex.xml.schema.types;

import javax.xml.rpc.holders.Holder;

public class TokenHolder implements Holder
{
    public Token value;
    public TokenHolder(){ value = new Token(); }
    public TokenHolder(Token value){ this.value = value; }
}
