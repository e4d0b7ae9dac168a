/*
 * Gives String[] values a length and an element-wise equality using each element's equals.
 */
package com.jalmedex.utils;

import java.util.Arrays;

class PrimitiveStringArrayHelper extends DefaultArrayHelper
{
	public int length(Object value)
	{
		return ((String[])value).length;
	}

	public boolean equal(Object left, Object right)
	{
		return Arrays.equals((Object[])left,(Object[])right);
	}

}
