package com.jalmedex.utils;

import java.util.Arrays;

/**
 * Gives long[] values the length, content-equality, boxing, unboxing and hashing operations of a
 * DefaultArrayHelper subclass.
 */
class PrimitiveLongArrayHelper extends DefaultArrayHelper
{
	public int length(Object value)
	{
		return ((long[])value).length;
	}

	public boolean equal(Object left, Object right)
	{
		// A null or non-long[] right side gives false rather than throwing.
		if( !(right instanceof long[]) )
			return false;
		return Arrays.equals((long[])left,(long[])right);
	}

	public Object [] convertToWrapper(Object value)
	{
		long [] scalars = (long [])value;
		Object[] objects = new Long[scalars.length];
		for( int i = scalars.length; --i >= 0; )
			objects[i] = new Long(scalars[i]);
		return objects;
	}

	public Object convertToPrimitive(Object[] objects)
	{
		Long [] bObjects = (Long[])objects;
		long [] scalars = new long[objects.length];

		for( int i = bObjects.length; --i >= 0; )
		{
			Long b = bObjects[i];
			// Null elements become 0.
			scalars[i] = b == null ? 0 : b.longValue();
		}
		return scalars;
	}

	public int hashCode(Object value)
	{
		long []  v = (long[])value;
        int hashCode = 0;
        // The += narrows each running long sum to int, keeping its low 32 bits: {4294967297L}
        // gives 1.
        for( int i = 0; i < v.length; ++i ) hashCode += v[i];
        return hashCode;
	}
}
