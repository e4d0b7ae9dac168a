package com.jalmedex.xml.schema.types;

import javax.xml.rpc.holders.Holder;

/**
 * A <code>javax.xml.rpc.holders.Holder</code> wrapper for a Name.
 *
 * @see Name
 * @see Holder
 */
public class NameHolder implements Holder 
{
	public Name value;
	
	/**
	 * Creates a new NameHolder instance holding an empty Name.
	 */
	public NameHolder()
	{
		// The no-arg constructor leaves a non-null Name in value, so callers can use it without a
		// null check.
		this.value = new Name();
	}

	/**
	 * Creates a new NameHolder instance with the supplied Name.
	 *
	 * @param value
	 *      The Name value for this holder.
	 */
	public NameHolder(Name value)
	{
		this.value = value;
	}
}
