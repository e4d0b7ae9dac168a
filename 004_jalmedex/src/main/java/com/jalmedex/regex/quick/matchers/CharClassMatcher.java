/*
 * Single-character matcher for a bracketed class: matches does the set test, and match applies it
 * at one position with optional case folding.
 */
package com.jalmedex.regex.quick.matchers;

import com.jalmedex.regex.quick.CharMatcher;
import com.jalmedex.regex.quick.Range;
import com.jalmedex.regex.quick.RegexMatcher;

/**
 * Matches one character of a class "[...]" given by literal characters and ranges (either may be
 * null); a negated class "[^...]" matches any character outside them.
 */
public class CharClassMatcher implements RegexMatcher, CharMatcher
{
	private final char[] chars;
	private final Range[] ranges;
	private final boolean not;

	public CharClassMatcher(char[] chars, Range[] ranges, boolean not)
	{
		this.chars = chars;
		this.ranges = ranges;
		this.not = not;
	}

	public boolean matches(char chr)
	{
		boolean found = false;
		if (chars != null){
			// Each loop stops at the first hit, and a null array is skipped, so a class with both
			// arrays null matches nothing, or everything when negated.
			for (int i = 0; i < chars.length && !found; i++) found = chars[i] == chr;
		}
		if (ranges != null){
			for (int i = 0; i < ranges.length && !found; i++) found = ranges[i].contains(chr);
		}
		// XOR with not: [^a-z] on 'q' finds true and returns false.
		return found != not;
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
		char chr = text.charAt(startPos);
		boolean match = matches(chr);
		if (!match && !caseSensitive){
			// Case folding is tried only after a direct miss: for [a-z], 'Q' fails, then 'q' is in
			// range and the match ends at startPos + 1.
			match = matches(Character.toLowerCase(chr)) || matches(Character.toUpperCase(chr));
		}
		return match ? startPos + 1 : -1;
	}
}
