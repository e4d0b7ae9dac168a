package com.jalmedex.regex.quick;

/**
 * Inclusive character range of a character class, as in "[a-z]".
 */
public class Range
{
	private final int low;
	private final int high;

	public Range(int low, int high)
	{
		this.low = low;
		this.high = high;
	}

	public boolean contains(char chr)
	{
		return chr >= low && chr <= high;
	}
}
