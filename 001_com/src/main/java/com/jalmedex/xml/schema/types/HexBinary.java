/*
 * Adds conversions and a stricter equality on top of the shared byte handling. getValueAs returns
 * this for HexBinary and the stored array itself for byte[]. It passes the array through
 * ArrayUtils.convert for Byte[] and builds a new Base64Binary from the array. Any other class
 * yields null. equals accepts only HexBinary operands before comparing bytes, so a Base64Binary
 * with the same content is not equal.
 */
package com.jalmedex.xml.schema.types;

import com.jalmedex.utils.ArrayUtils;

/**************************************
 * Holder for a value of the XML Schema
 * hexBinary type.
 */
public class HexBinary extends EncodedBinary 
{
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
    	if (cls == (hexBinaryClass == null ? hexBinaryClass = loadClass("com.jalmedex.xml.schema.types.HexBinary") : hexBinaryClass))
    		return this;
    	
    	if (cls == (byteArrayClass == null ? byteArrayClass = loadClass("[B") : byteArrayClass))
    		return getContent();
    	
    	if (cls == (byteObjectArrayClass == null ? byteObjectArrayClass = loadClass("[Ljava.lang.Byte;") : byteObjectArrayClass))
    		return ArrayUtils.convert(getContent());
    	
    	if (cls == (base64BinaryClass == null ? base64BinaryClass = loadClass("com.jalmedex.xml.schema.types.Base64Binary") : base64BinaryClass))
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
	
	static Class hexBinaryClass = null;
	static Class byteArrayClass = null;
	static Class byteObjectArrayClass = null;
	static Class base64BinaryClass = null;

	static Class loadClass(String className)
	{
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException cnfe) {
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}
	}
