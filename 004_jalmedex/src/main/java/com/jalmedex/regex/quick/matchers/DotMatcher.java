/*
 * One-character wildcard; caseSensitive is ignored.
 */
package com.jalmedex.regex.quick.matchers;

import com.jalmedex.regex.quick.RegexMatcher;

/**
 * Matches any one character; '\n' only in multiline mode.
 */
public class DotMatcher implements RegexMatcher
{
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
		// Outside multiline mode a newline is the one character refused, so a dot never crosses a
		// line end.
		if (!multiLine && text.charAt(startPos) == '\n') return -1;
		return startPos + 1;
	}
}
