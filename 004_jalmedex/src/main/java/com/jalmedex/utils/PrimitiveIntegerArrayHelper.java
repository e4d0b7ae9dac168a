package com.jalmedex.utils;

import java.util.Arrays;

/**
 * Gives int[] values the length, content-equality, boxing, unboxing and hashing operations of a
 * DefaultArrayHelper subclass.
 */
class PrimitiveIntegerArrayHelper extends DefaultArrayHelper
{
	public int length(Object value)
	{
		return ((int[])value).length;
	}

	public boolean equal(Object left, Object right)
	{
		// A null or non-int[] right side gives false rather than throwing.
		if( !(right instanceof int[]) )
			return false;
		return Arrays.equals((int[])left,(int[])right);
	}

	public Object [] convertToWrapper(Object value)
	{
		int [] scalars = (int [])value;
		Object[] objects = new Integer[scalars.length];
		for( int i = scalars.length; --i >= 0; )
			objects[i] = new Integer(scalars[i]);
		return objects;
	}

	public Object convertToPrimitive(Object[] objects)
	{
		Integer [] bObjects = (Integer[])objects;
		int [] scalars = new int[objects.length];

		for( int i = bObjects.length; --i >= 0; )
		{
			Integer b = bObjects[i];
			// Null elements become 0.
			scalars[i] = b == null ? 0 : b.intValue();
		}
		return scalars;
	}

	public int hashCode(Object value)
	{
		int []  v = (int[])value;
        int hashCode = 0;
        // Plain sum of the elements, wrapping on overflow and ignoring order: {1, 2} and {2, 1}
        // both give 3.
        for( int i = 0; i < v.length; ++i ) hashCode += v[i];
        return hashCode;
	}
}
