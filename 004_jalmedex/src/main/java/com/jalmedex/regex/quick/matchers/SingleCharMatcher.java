/*
 * One-character matcher: matches gives the exact test, while match can also accept the other case.
 */
package com.jalmedex.regex.quick.matchers;

import com.jalmedex.regex.quick.CharMatcher;
import com.jalmedex.regex.quick.RegexMatcher;

/**
 * Matches one given character; without case sensitivity its upper and lower case forms.
 */
public class SingleCharMatcher implements RegexMatcher, CharMatcher
{
	private final char chr, lower, upper;

	public SingleCharMatcher(char chr)
	{
		this.chr = chr;
		// Both case forms are computed once here, so match compares without converting each text
		// character.
		this.lower = Character.toLowerCase(chr);
		this.upper = Character.toUpperCase(chr);
	}

	public boolean matches(char c)
	{
		// Exact comparison that ignores case settings, unlike match, so 'a' does not match 'A'
		// here.
		return c == chr;
	}

	public boolean isFixedLengthMatch()
	{
		return true;
	}

	public int getFixedMatchLength()
	{
		return 1;
	}

	public int match(String text, int startPos, boolean caseSensitive, boolean multiLine)
	{
		if (startPos >= text.length()) return -1;
		char c = text.charAt(startPos);
		boolean match = caseSensitive ? c == chr : (c == lower || c == upper);
		return match ? startPos + 1 : -1;
	}
}
