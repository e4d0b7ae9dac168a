package com.jalmedex.utils;

import java.util.Arrays;

class PrimitiveCharacterArrayHelper extends DefaultArrayHelper
{
	public int length(Object value)
	{
		return ((char[])value).length;
	}

	public boolean equal(Object left, Object right)
	{
		if( !(right instanceof char[]) )
			return false;
		return Arrays.equals((char[])left,(char[])right);
	}

	public Object [] convertToWrapper(Object value)
	{
		char [] scalars = (char [])value;
		Object[] objects = new Character[scalars.length];
		for( int i = scalars.length; --i >= 0; )
			objects[i] = new Character(scalars[i]);
		return objects;
	}

	public Object convertToPrimitive(Object[] objects)
	{
		Character [] bObjects = (Character[])objects;
		char [] scalars = new char[objects.length];

		for( int i = bObjects.length; --i >= 0; )
		{
			Character b = bObjects[i];
			scalars[i] = b == null ? '\u0000' : b.charValue();
		}
		return scalars;
	}

	public int hashCode(Object value)
	{
		char []  v = (char[])value;
        int hashCode = 0;
        for( int i = 0; i < v.length; ++i ) hashCode += v[i];
        return hashCode;
	}
}
