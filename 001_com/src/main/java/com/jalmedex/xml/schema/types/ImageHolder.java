package com.jalmedex.xml.schema.types;

import java.awt.Image;

import javax.xml.rpc.holders.Holder;

/**
 *  A <code>javax.xml.rpc.holders.Holder</code> wrapper for an 
 *  <code>java.awt.Image</code>.
 *
 *  @see HexBinary
 *  @see Base64Binary
 *  @see Holder
 */
public class ImageHolder implements Holder
{
    public Image value;

	/**
	 *  Create a new ImageHolder instance with no value.
	 */
	public ImageHolder()
	{
        // Unlike the schema-type holders, this starts as null, so readers must check value before
        // using it.
        this.value = null;
	}

	/**
	 *  Create a new ImageHolder instance with the supplied object.
	 *
	 *  @param value
	 *		The <code>java.awt.Image</code> for this Holder.
	 */
	public ImageHolder(Image value)
	{
        this.value = value;
	}
}
