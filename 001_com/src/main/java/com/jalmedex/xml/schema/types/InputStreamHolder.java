package com.jalmedex.xml.schema.types;

import java.io.InputStream;

import javax.xml.rpc.holders.Holder;

/**
 *  A <code>javax.xml.rpc.holders.Holder</code> wrapper for a 
 *  <code>java.io.InputStream</code>.
 *
 *  @see HexBinary
 *  @see Base64Binary
 *  @see Holder
 */
public class InputStreamHolder implements Holder
{
    public InputStream value;

	/**
	 *  Create a new InputStreamHolder instance with no value.
	 */
	public InputStreamHolder()
	{
        // This starts as null. The holder never reads, resets or closes the stream; whoever
        // assigns it handles that.
        this.value = null;
	}

	/**
	 *  Create a new InputStreamHolder instance with the supplied object.
	 *
	 *  @param value
	 *		The <code>java.io.InputStream</code> for this Holder.
	 */
	public InputStreamHolder(InputStream value)
	{
        this.value = value;
	}
}
