package com.jalmedex.xml.schema.types;

import javax.xml.rpc.holders.Holder;

/**
 * A <code>javax.xml.rpc.holders.Holder</code> wrapper for an ID.
 *
 * @see ID
 * @see Holder
 */
public class IDHolder implements Holder 
{
	public ID value;
	
	/**
	 * Creates a new IDHolder instance holding an empty ID.
	 */
	public IDHolder()
	{
		// The no-arg constructor leaves a non-null ID in value, so callers can use it without a
		// null check.
		this.value = new ID();
	}

	/**
	 * Creates a new IDHolder instance with the supplied ID.
	 *
	 * @param value
	 *      The ID value for this holder.
	 */
	public IDHolder(ID value)
	{
		this.value = value;
	}
}
