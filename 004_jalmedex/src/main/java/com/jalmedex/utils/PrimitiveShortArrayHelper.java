package com.jalmedex.utils;

import java.util.Arrays;

/**
 * Gives short[] values the length, content-equality, boxing, unboxing and hashing operations of a
 * DefaultArrayHelper subclass.
 */
class PrimitiveShortArrayHelper extends DefaultArrayHelper
{
	public int length(Object value)
	{
		return ((short[])value).length;
	}

	public boolean equal(Object left, Object right)
	{
		// A null or non-short[] right side gives false rather than throwing.
		if( !(right instanceof short[]) )
			return false;
		return Arrays.equals((short[])left,(short[])right);
	}

	public Object [] convertToWrapper(Object value)
	{
		short [] scalars = (short [])value;
		Object[] objects = new Short[scalars.length];
		for( int i = scalars.length; --i >= 0; )
			objects[i] = new Short(scalars[i]);
		return objects;
	}

	public Object convertToPrimitive(Object[] objects)
	{
		Short [] bObjects = (Short[])objects;
		short [] scalars = new short[objects.length];

		for( int i = bObjects.length; --i >= 0; )
		{
			Short b = bObjects[i];
			// Null elements become 0.
			scalars[i] = b == null ? 0 : b.shortValue();
		}
		return scalars;
	}

	public int hashCode(Object value)
	{
		short []  v = (short[])value;
        int hashCode = 0;
        // Sums the signed short values in an int, so order does not matter and {-1, 1} hashes to
        // 0.
        for( int i = 0; i < v.length; ++i ) hashCode += v[i];
        return hashCode;
	}
}
