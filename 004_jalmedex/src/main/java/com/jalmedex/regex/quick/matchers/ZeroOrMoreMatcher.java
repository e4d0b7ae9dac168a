package com.jalmedex.regex.quick.matchers;

import com.jalmedex.regex.quick.RegexMatcher;

/**
 * "x*": repeats its matcher as often as it matches (greedy, no backtracking); never fails.
 */
public class ZeroOrMoreMatcher implements RegexMatcher
{
	private final RegexMatcher matcher;

	public ZeroOrMoreMatcher(RegexMatcher matcher)
	{
		this.matcher = matcher;
	}

	public boolean isFixedLengthMatch()
	{
		return false;
	}

	public int getFixedMatchLength()
	{
		return -1;
	}

	public int match(String text, int startPos, boolean caseSensitive, boolean multiLine)
	{
		int pos = startPos;
		int next;
		while ((next = matcher.match(text, pos, caseSensitive, multiLine)) > pos) pos = next;
		return pos;
	}
}
