package com.jalmedex.xml.schema.types;

import javax.xml.rpc.holders.Holder;

/**
 * A <code>javax.xml.rpc.holders.Holder</code> wrapper for an NMTokens.
 *
 * @see NMTokens
 * @see Holder
 */
public class NMTokensHolder implements Holder 
{
	public NMTokens value;
	
	/**
	 * Creates a new NMTokensHolder instance holding an empty NMTokens.
	 */
	public NMTokensHolder()
	{
		// The no-arg constructor leaves an empty, non-null NMTokens in value, so callers can use
		// it without a null check.
		this.value = new NMTokens();
	}

	/**
	 * Creates a new NMTokensHolder instance with the supplied NMTokens.
	 *
	 * @param value
	 *      The NMTokens value for this holder.
	 */
	public NMTokensHolder(NMTokens value)
	{
		this.value = value;
	}
}
