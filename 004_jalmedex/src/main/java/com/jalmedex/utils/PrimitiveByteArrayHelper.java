/*
 * Gives byte[] values the length, content-equality, boxing, unboxing and hashing operations of a
 * DefaultArrayHelper subclass.
 */
package com.jalmedex.utils;

import java.util.Arrays;

class PrimitiveByteArrayHelper extends DefaultArrayHelper
{
	public int length(Object value)
	{
		return ((byte[])value).length;
	}

	public boolean equal(Object left, Object right)
	{
		// A null or non-byte[] right side gives false rather than throwing.
		if( !(right instanceof byte[]) )
			return false;
		return Arrays.equals((byte[])left,(byte[])right);
	}

	public Object [] convertToWrapper(Object value)
	{
		byte [] scalars = (byte [])value;
		Object[] objects = new Byte[scalars.length];
		for( int i = scalars.length; --i >= 0; )
			objects[i] = new Byte(scalars[i]);
		return objects;
	}

	public Object convertToPrimitive(Object[] objects)
	{
		// The array must be a Byte[] at runtime or this cast throws ClassCastException; null
		// elements become 0.
		Byte [] bObjects = (Byte[])objects;
		byte [] scalars = new byte[objects.length];

		for( int i = bObjects.length; --i >= 0; )
		{
			Byte b = bObjects[i];
			scalars[i] = b == null ? 0 : b.byteValue();
		}
		return scalars;
	}

	public int hashCode(Object value)
	{
		byte []  v = (byte[])value;
        int hashCode = 0;
        // Sums the signed byte values, so order does not matter and {-1, 1} hashes to 0.
        for( int i = 0; i < v.length; ++i ) hashCode += v[i];
        return hashCode;
	}
}
