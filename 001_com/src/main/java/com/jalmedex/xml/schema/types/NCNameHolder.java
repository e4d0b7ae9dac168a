package com.jalmedex.xml.schema.types;

import javax.xml.rpc.holders.Holder;

/**
 * A <code>javax.xml.rpc.holders.Holder</code> wrapper for an NCName.
 *
 * @see NCName
 * @see Holder
 */
public class NCNameHolder implements Holder 
{
	public NCName value;
	
	/**
	 * Creates a new NCNameHolder instance holding an empty NCName.
	 */
	public NCNameHolder()
	{
		// The no-arg constructor leaves a non-null NCName in value, so callers can use it without
		// a null check.
		this.value = new NCName();
	}

	/**
	 * Creates a new NCNameHolder instance with the supplied NCName.
	 *
	 * @param value
	 *      The NCName value for this holder.
	 */
	public NCNameHolder(NCName value)
	{
		this.value = value;
	}
}
