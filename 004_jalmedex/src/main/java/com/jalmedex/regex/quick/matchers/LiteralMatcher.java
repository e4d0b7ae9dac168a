/*
 * Fixed-length matcher that compares a character array at one position.
 */
package com.jalmedex.regex.quick.matchers;

import com.jalmedex.regex.quick.RegexMatcher;

/**
 * Matches a run of literal characters.
 */
public class LiteralMatcher implements RegexMatcher
{
	private final char[] chars;

	public LiteralMatcher(char[] chars)
	{
		this.chars = chars;
	}

	public boolean isFixedLengthMatch()
	{
		return true;
	}

	public int getFixedMatchLength()
	{
		return chars.length;
	}

	public int match(String text, int startPos, boolean caseSensitive, boolean multiLine)
	{
		// Checked first so charAt never reads past the end; an empty array matches at startPos
		// with length 0.
		if (startPos + chars.length > text.length()) return -1;
		for (int i = 0; i < chars.length; i++){
			char c = text.charAt(startPos + i);
			if (c == chars[i]) continue;
			// Without case sensitivity both sides are lowercased, so literal "ab" matches "AB".
			if (caseSensitive || Character.toLowerCase(c) != Character.toLowerCase(chars[i])) return -1;
		}
		return startPos + chars.length;
	}
}
