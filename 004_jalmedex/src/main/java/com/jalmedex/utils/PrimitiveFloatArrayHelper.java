package com.jalmedex.utils;

import java.util.Arrays;

/**
 * Gives float[] values the length, content-equality, boxing, unboxing and hashing operations of a
 * DefaultArrayHelper subclass.
 */
class PrimitiveFloatArrayHelper extends DefaultArrayHelper
{
	public int length(Object value)
	{
		return ((float[])value).length;
	}

	public boolean equal(Object left, Object right)
	{
		if( !(right instanceof float[]) )
			return false;
		// Arrays.equals compares elements by Float.floatToIntBits, so NaN equals NaN but 0.0f
		// differs from -0.0f.
		return Arrays.equals((float[])left,(float[])right);
	}

	public Object [] convertToWrapper(Object value)
	{
		float [] scalars = (float [])value;
		Object[] objects = new Float[scalars.length];
		for( int i = scalars.length; --i >= 0; )
			objects[i] = new Float(scalars[i]);
		return objects;
	}

	public Object convertToPrimitive(Object[] objects)
	{
		Float [] bObjects = (Float[])objects;
		float [] scalars = new float[objects.length];

		for( int i = bObjects.length; --i >= 0; )
		{
			Float b = bObjects[i];
			// Null elements become 0.0f.
			scalars[i] = b == null ? 0 : b.floatValue();
		}
		return scalars;
	}

	public int hashCode(Object value)
	{
		float []  v = (float[])value;
        int hashCode = 0;
        // The += narrows each running sum back to int, so fractions drop at every step: {1.5f,
        // 1.5f} gives 1, then 2.
        for( int i = 0; i < v.length; ++i ) hashCode += v[i];
        return hashCode;
	}
}
