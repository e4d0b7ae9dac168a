/*
 * Bounded repetition that takes as many matches as it can, up to max, with no backtracking.
 */
package com.jalmedex.regex.quick.matchers;

import com.jalmedex.regex.quick.RegexMatcher;

/**
 * "x{n}": its matcher at least min and at most max times in a row.
 */
public class CountedRepetitionMatcher implements RegexMatcher
{
	private final RegexMatcher matcher;
	private final int min;
	private final int max;

	public CountedRepetitionMatcher(RegexMatcher matcher, int min, int max)
	{
		this.matcher = matcher;
		this.min = min;
		this.max = max;
	}

	public boolean isFixedLengthMatch()
	{
		return min == max && matcher.isFixedLengthMatch();
	}

	public int getFixedMatchLength()
	{
		// For x{3} over a one-character matcher, the length is 3 * 1 = 3.
		return isFixedLengthMatch() ? min * matcher.getFixedMatchLength() : -1;
	}

	public int match(String text, int startPos, boolean caseSensitive, boolean multiLine)
	{
		int pos = startPos;
		for (int count = 0; count < max; count++){
			int next = matcher.match(text, pos, caseSensitive, multiLine);
			// A miss after count repeats succeeds at the last end only if count reached min; for
			// min 2 and max 4, two hits then a miss return the end of the second hit.
			if (next < 0) return count >= min ? pos : -1;
			pos = next;
		}
		return pos;
	}
}
