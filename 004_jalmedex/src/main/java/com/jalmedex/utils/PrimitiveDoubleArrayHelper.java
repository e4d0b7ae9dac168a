package com.jalmedex.utils;

import java.util.Arrays;

/**
 * Gives double[] values the length, content-equality, boxing, unboxing and hashing operations of a
 * DefaultArrayHelper subclass.
 */
class PrimitiveDoubleArrayHelper extends DefaultArrayHelper
{
	public int length(Object value)
	{
		return ((double[])value).length;
	}

	public boolean equal(Object left, Object right)
	{
		if( !(right instanceof double[]) )
			return false;
		// Arrays.equals compares elements by Double.doubleToLongBits, so NaN equals NaN but 0.0
		// differs from -0.0.
		return Arrays.equals((double[])left,(double[])right);
	}

	public Object [] convertToWrapper(Object value)
	{
		double [] scalars = (double [])value;
		Object[] objects = new Double[scalars.length];
		for( int i = scalars.length; --i >= 0; )
			objects[i] = new Double(scalars[i]);
		return objects;
	}

	public Object convertToPrimitive(Object[] objects)
	{
		Double [] bObjects = (Double[])objects;
		double [] scalars = new double[objects.length];

		for( int i = bObjects.length; --i >= 0; )
		{
			Double b = bObjects[i];
			// Null elements become 0.0.
			scalars[i] = b == null ? 0 : b.doubleValue();
		}
		return scalars;
	}

	public int hashCode(Object value)
	{
		double []  v = (double[])value;
        int hashCode = 0;
        // The += narrows each running sum back to int, so fractions drop at every step: {1.5, 1.5}
        // gives 1, then 2.
        for( int i = 0; i < v.length; ++i ) hashCode += v[i];
        return hashCode;
	}
}
