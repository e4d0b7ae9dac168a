/*
 * Holds the ordered matchers built by QuickRegexParser and runs them in sequence from a start
 * position. Each matcher returns where the next one starts, or a negative value on failure. The
 * summed length of fixed-length matchers, minLengthMatch, bounds how many start positions match
 * tries.
 */
package com.jalmedex.regex.quick;

import com.jalmedex.regex.RegexException;
import com.jalmedex.regex.RegexMatch;
import com.jalmedex.regex.impl.DefaultRegexMatch;

import java.util.ArrayList;
import java.util.List;

public class RootRegex extends QuickRegex
{
	private boolean isAnchored;
	private List matchers = new ArrayList(6);
	int minLengthMatch;
	boolean isFixedLength = true;

	public RootRegex(String pattern, boolean isAnchored)
	{
		super(pattern);
		this.isAnchored = isAnchored;
	}

	public RegexMatch match(String text, int startPos, int endPos)
	{
		if (text == null) return null;

		RegexMatch bestMatch = null;
		int len = endPos - startPos;
		// Matchers see only the text up to endPos.
		String s = endPos < text.length() ? text.substring(0, endPos) : text;
		// With minLengthMatch 3 and range 0..5, starts 0, 1 and 2 are tried; an anchored root
		// returns after the first.
		while (len >= minLengthMatch){
			RegexMatch match = doAnchoredMatch(s, startPos);
			if ( isAnchored || match != null) return match;

			startPos++;
			len--;
		}
		return bestMatch;
	}

	protected RegexMatch doAnchoredMatch(String s, int startPos)
	{
		int count = matchers.size();
		int pos = startPos;
		for (int i = 0; i < count; i++){
			pos = ((RegexMatcher)matchers.get(i)).match(s, pos, isCaseSensitive(), isMultiLine() );
			if (pos < 0) return null;
		}
		return new DefaultRegexMatch( s, startPos, pos );
	}

	public void appendMatcher(RegexMatcher matcher) throws RegexException
	{
		// Once the last matcher has variable length, appending any further matcher fails.
		if (! isFixedLength) throw new RegexException("adding matcher to non-fixedLength match requires backtracking" );
		isFixedLength = matcher.isFixedLengthMatch();
		if (isFixedLength) minLengthMatch += matcher.getFixedMatchLength();
		matchers.add(matcher);
	}

	public RegexMatcher removeLastMatcher()
	{
		// Reverses appendMatcher's bookkeeping so a quantifier can wrap the removed matcher and
		// append it again.
		RegexMatcher result = (RegexMatcher)matchers.remove(matchers.size()-1);
		if ( result.isFixedLengthMatch() ) {
			minLengthMatch -= result.getFixedMatchLength();
		} else {
			isFixedLength = true;
		}
		return result;
	}

	public boolean isFixedLengthMatch() {
		return isFixedLength;
	}

	public int getFixedMatchLength( ) {
		return isFixedLength ? minLengthMatch : -1;
	}

}
