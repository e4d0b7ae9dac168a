package com.jalmedex.regex.quick.matchers;

import com.jalmedex.regex.quick.RegexMatcher;

/**
 * "x+": its matcher once, then as often as it matches (greedy, no backtracking).
 */
public class OneOrMoreMatcher extends ZeroOrMoreMatcher
{
	private final RegexMatcher matcher;

	public OneOrMoreMatcher(RegexMatcher matcher)
	{
		super(matcher);
		this.matcher = matcher;
	}

	public int match(String text, int startPos, boolean caseSensitive, boolean multiLine)
	{
		int pos = matcher.match(text, startPos, caseSensitive, multiLine);
		if (pos < 0) return -1;
		return super.match(text, pos, caseSensitive, multiLine);
	}
}
