package com.jalmedex.xml.schema.types;

import javax.xml.rpc.holders.Holder;

/**
 * A <code>javax.xml.rpc.holders.Holder</code> wrapper for an NMToken.
 *
 * @see NMToken
 * @see Holder
 */
public class NMTokenHolder implements Holder 
{
	public NMToken value;
	
	/**
	 * Creates a new NMTokenHolder instance holding an empty NMToken.
	 */
	public NMTokenHolder()
	{
		// The no-arg constructor leaves a non-null NMToken in value, so callers can use it without
		// a null check.
		this.value = new NMToken();
	}

	/**
	 * Creates a new NMTokenHolder instance with the supplied NMToken.
	 *
	 * @param value
	 *      The NMToken value for this holder.
	 */
	public NMTokenHolder(NMToken value)
	{
		this.value = value;
	}
}
