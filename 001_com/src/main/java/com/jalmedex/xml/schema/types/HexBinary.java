/*
 * HexBinary is the hexBinary holder; it converts to itself, to its raw array, to boxed bytes or to
 * a Base64Binary with the same content. It equals only other HexBinary values with equal bytes.
 */
package com.jalmedex.xml.schema.types;

import com.jalmedex.utils.ArrayUtils;

/**************************************
 * Holder for a value of the XML Schema
 * hexBinary type.
 */
public class HexBinary extends EncodedBinary 
{
	private static final long serialVersionUID = 9209683517588648084L;

	public HexBinary() 
	{
		super();
	}
	
	public HexBinary(byte[] content) 
	{
		super(content);
	}

    public Object getValueAs(Class cls)
    {
    	if (cls == HexBinary.class)
    		return this;
    	
    	if (cls == byte[].class)
    		return getContent();
    	
    	if (cls == Byte[].class)
    		return ArrayUtils.convert(getContent());
    	
    	if (cls == Base64Binary.class)
    		return new Base64Binary(getContent());
    	
    	return null;
    }
    
	public boolean equals(Object obj)
	{
		if (obj == null)
			return false;
		else if (obj instanceof HexBinary)
			return super.equals(obj);
		else
			return false;
	}
	}
