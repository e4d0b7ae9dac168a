package com.jalmedex.regex.impl;

import com.jalmedex.regex.Regex;
import com.jalmedex.regex.RegexMatch;
import com.jalmedex.utils.assertion.Assert;

/**
 * abstract implementation of {@link Regex} interface - immediately reusable for
 * new implementations - provides lots of convenience methods.
 *
 * @see Regex
 */
public abstract class AbstractRegex implements Regex
{
	/** see {@link #getPatternString()} */
	private final String patternString;

	/** see {@link #getOptions()} */
	private final int options;

	/**
	 * Constructor; the pattern string must not be null.
	 */
	public AbstractRegex(String patternString, int options)
	{
		// A null pattern fails here, before any field is set.
		Assert.PreCondition(patternString != null);
		
		this.patternString = patternString;
		this.options = options;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getPatternString()
	{
		return patternString;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isCaseSensitive()
	{
		// Only bits 1 and 2 are read; other option bits are kept by getOptions but affect neither
		// flag, hashCode nor equals.
		return (options & Regex.CASE_INSENSITIVE) == 0;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isMultiLine()
	{
		return (options & Regex.MULTILINE) != 0;
	}

	/**
	 * {@inheritDoc}
	 */
	public int getOptions()
	{
		return options;
	}

	/**
	 * {@inheritDoc}
	 * @throws NullPointerException if parameter is null
	 */
	public RegexMatch match(String text)
	{
		return match(text, 0, text.length());
	}

	/**
	 * {@inheritDoc}
	 */
	public RegexMatch match(String text, int startPos)
	{
		return match(text, startPos, text.length());
	}

	/**
	 * Hash code based on pattern string, case sensitive and multi line flags.
	 */
	public int hashCode()
	{
		// Because * binds tighter than ^, the pattern hash is XORed with one of four products. For
		// example, case-sensitive single-line gives 61*89 = 5429 and case-insensitive multiline
		// gives 97*37 = 3589.
		return patternString.hashCode() ^ (isCaseSensitive() ? 61 : 97) *
			(isMultiLine() ? 37 : 89);
	}

	/**
	 * Equal if and only if:
	 *
	 * <ul>
	 * <li>pattern string is equal.
	 * <li>case sensitive flag is equal.
	 * <li>multi line flag is equal.
	 * </ul>
	 */
	public boolean equals(Object obj)
	{
		// check argument type
		if (!(obj instanceof Regex))
			return false;

		// compare pattern string and flags to see if equal
		Regex other = (Regex)obj;
		// The comparison goes through the interface, so a Regex of another implementation with the
		// same pattern and flags is equal.
		return patternString.equals(other.getPatternString()) &&
			isCaseSensitive() == other.isCaseSensitive() &&
			isMultiLine() == other.isMultiLine();
	}

	/**
	 * toString() == getPatternString()
	 */
	public String toString()
	{
		return getPatternString();
	}
}
