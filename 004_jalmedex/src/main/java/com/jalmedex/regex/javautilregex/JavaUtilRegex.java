/*
 * Adapts java.util.regex to the library's Regex API. The constructor turns option bits into
 * Pattern flags and compiles the pattern once. match then searches only the requested range of the
 * text, through a SubStringCharSequence window so no substring is copied, and turns the found
 * offsets back into positions in the full text.
 */
package com.jalmedex.regex.javautilregex;

import com.jalmedex.regex.RegexException;
import com.jalmedex.regex.RegexMatch;
import com.jalmedex.regex.impl.AbstractRegex;
import com.jalmedex.regex.impl.DefaultRegexMatch;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JavaUtilRegex extends AbstractRegex {

	private Pattern pattern;

	public JavaUtilRegex(String aPatternString, int options) throws RegexException {
		super(aPatternString, options);
		int patternOptions = getOptions(options);
		this.pattern = createPattern(aPatternString, patternOptions);
	}

	public RegexMatch match(String text, int startPos, int endPos) {
		CharSequence sequence = text;
		// A window is built only when the range is narrower than the text. Because the matcher
		// then sees only that window, ^ anchors at startPos and no match can run past endPos.
		if (startPos > 0 || endPos < sequence.length()) {
			sequence = SubStringCharSequence.subSequence(text, startPos, endPos);
		}
		Matcher matcher = pattern.matcher(sequence);
		if (!matcher.find(0)) {
			return null;
		}
		// Matcher offsets are relative to the window, so startPos is added back. For text
		// "abcdef", range 2..5 and pattern "d", the window offsets are 1..2 and the result is
		// 3..4.
		return new DefaultRegexMatch (text, startPos + matcher.start(), startPos + matcher.end());
	}

	protected Pattern createPattern (String aPatternString, int options) throws RegexException
	{
		try{
			pattern = Pattern.compile(aPatternString, options);
			return pattern;
		} catch (Throwable t){
			throw new RegexException(new StringBuffer()
					     .append("failed to compile Regex: '")
					     .append(aPatternString).append("'")
					     .toString());
		}
	}

	// maps option bit 1 (case insensitive) and bit 2 (multiline) to java.util.regex flags
	protected int getOptions(int options)
	{
		// Bits other than 1 and 2 are ignored, so options 3 gives CASE_INSENSITIVE | MULTILINE.
		return ((options & 1) == 0 ? 0 : Pattern.CASE_INSENSITIVE)
			| ((options & 2) != 0 ? Pattern.MULTILINE : 0);
	}
}
