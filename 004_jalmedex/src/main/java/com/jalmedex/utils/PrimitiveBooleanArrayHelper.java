/*
 * Gives boolean[] values the length, content-equality, boxing, unboxing and hashing operations of
 * a DefaultArrayHelper subclass.
 */
package com.jalmedex.utils;

import java.util.Arrays;

class PrimitiveBooleanArrayHelper extends DefaultArrayHelper
{
	public int length(Object value)
	{
		return ((boolean[])value).length;
	}

	public boolean equal(Object left, Object right)
	{
		// A null or non-boolean[] right side gives false rather than throwing.
		if( !(right instanceof boolean[]) )
			return false;
		return Arrays.equals((boolean[])left,(boolean[])right);
	}

	public Object [] convertToWrapper(Object value)
	{
		boolean [] scalars = (boolean [])value;
		Object[] objects = new Boolean[scalars.length];
		for( int i = scalars.length; --i >= 0; )
			objects[i] = scalars[i] != false ? Boolean.TRUE : Boolean.FALSE;
		return objects;
	}

	public Object convertToPrimitive(Object[] objects)
	{
		Boolean [] bObjects = (Boolean[])objects;
		boolean [] scalars = new boolean[objects.length];

		for( int i = bObjects.length; --i >= 0; )
		{
			Boolean b = bObjects[i];
			// Null elements become false.
			scalars[i] = b == null ? false : b.booleanValue();
		}
		return scalars;
	}

	public int hashCode(Object value)
	{
		boolean []  v = (boolean[])value;
        int hashCode = 0;
        // Each element adds 3 if true and 37 if false, so the sum ignores order: {true, false} and
        // {false, true} both give 40.
        for( int i = 0; i < v.length; ++i ) hashCode += v[i] ? 3 : 37;
        return hashCode;
	}
}
