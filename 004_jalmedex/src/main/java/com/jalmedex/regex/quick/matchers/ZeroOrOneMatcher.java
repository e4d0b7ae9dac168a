/*
 * Optional matcher that never returns -1.
 */
package com.jalmedex.regex.quick.matchers;

import com.jalmedex.regex.quick.RegexMatcher;

/**
 * "x?": its matcher once if it matches, else nothing; never fails.
 */
public class ZeroOrOneMatcher implements RegexMatcher
{
	private final RegexMatcher matcher;

	public ZeroOrOneMatcher(RegexMatcher matcher)
	{
		this.matcher = matcher;
	}

	public boolean isFixedLengthMatch()
	{
		// Not fixed-length, since the result is either zero characters or the inner match.
		return false;
	}

	public int getFixedMatchLength()
	{
		return -1;
	}

	public int match(String text, int startPos, boolean caseSensitive, boolean multiLine)
	{
		int pos = matcher.match(text, startPos, caseSensitive, multiLine);
		// On a miss the match succeeds empty at startPos, so "x?" against "y" at 0 returns 0.
		return pos < 0 ? startPos : pos;
	}
}
