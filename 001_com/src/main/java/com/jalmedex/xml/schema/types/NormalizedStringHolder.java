package com.jalmedex.xml.schema.types;

import javax.xml.rpc.holders.Holder;

/**
 * A <code>javax.xml.rpc.holders.Holder</code> wrapper for a NormalizedString.
 *
 * @see NormalizedString
 * @see Holder
 */
public class NormalizedStringHolder implements Holder 
{
	public NormalizedString value;
	
	/**
	 * Creates a new NormalizedStringHolder instance holding an empty NormalizedString.
	 */
	public NormalizedStringHolder()
	{
		// The no-arg constructor leaves a non-null NormalizedString in value, though its getValue
		// returns null until it is set.
		this.value = new NormalizedString();
	}

	/**
	 * Creates a new NormalizedStringHolder instance with the supplied NormalizedString.
	 *
	 * @param value
	 *      The NormalizedString value for this holder.
	 */
	public NormalizedStringHolder(NormalizedString value)
	{
		this.value = value;
	}
}
