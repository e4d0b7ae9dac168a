package com.jalmedex.xml.schema.types;

import javax.xml.rpc.holders.Holder;

/**
 * A <code>javax.xml.rpc.holders.Holder</code> wrapper for an IDREF.
 *
 * @see IDREF
 * @see Holder
 */
public class IDREFHolder implements Holder 
{
	public IDREF value;
	
	/**
	 * Creates a new IDREFHolder instance holding an empty IDREF.
	 */
	public IDREFHolder()
	{
		// The no-arg constructor leaves a non-null IDREF in value, so callers can use it without a
		// null check.
		this.value = new IDREF();
	}

	/**
	 * Creates a new IDREFHolder instance with the supplied IDREF.
	 *
	 * @param value
	 *      The IDREF value for this holder.
	 */
	public IDREFHolder(IDREF value)
	{
		this.value = value;
	}
}
