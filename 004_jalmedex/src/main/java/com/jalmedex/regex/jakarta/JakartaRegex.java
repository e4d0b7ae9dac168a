package com.jalmedex.regex.jakarta;

import com.jalmedex.regex.RegexException;
import com.jalmedex.regex.RegexMatch;
import com.jalmedex.regex.impl.AbstractRegex;
import com.jalmedex.regex.impl.DefaultRegexMatch;

import org.apache.regexp.CharacterIterator;
import org.apache.regexp.RE;
import org.apache.regexp.REProgram;
import org.apache.regexp.RESyntaxException;

/**
 * implementation of {@link Regex} interface using Jakarta Regexp.
 *
 * @see Regex
 */
public class JakartaRegex extends AbstractRegex
{
	/** the compiled program */
	private REProgram program;

	/** see {@link RE#setMatchFlags(int)} */
	private int matchFlags;

	/**
	 * Constructor
	 * @see AbstractRegex
	 */
	public JakartaRegex(String patternString)
		throws RegexException
	{
		this(patternString, 0);
	}

	/**
	 * Constructor
	 *
	 * @see AbstractRegex
	 */
	public JakartaRegex(String aPatternString, int options)
		throws RegexException
	{
		super(aPatternString, options);

		// Compilation happens once here; a bad pattern throws before matchFlags is set.
		program = createProgram(aPatternString);

		// set match flags according to options
		matchFlags =
			(isCaseSensitive() ? 0 : RE.MATCH_CASEINDEPENDENT) |
			(isMultiLine() ? RE.MATCH_MULTILINE : RE.MATCH_NORMAL);
	}

	/**
	 * {@inheritDoc}
	 */
	public RegexMatch match(String text, int startPos, int endPos)
	{
		// A new RE is made on each call because RE keeps match state; only the compiled program is
		// shared.
		RE re = new RE(program);
		re.setMatchFlags(matchFlags);

		boolean matched = false;

		// if matching entire text, match the string directly,
		// otherwise match over the requested substring
		if (startPos == 0 && endPos == text.length())
		{
			// On a whole-text match startPos is 0, so the match offsets are already absolute.
			matched = re.match(text, startPos);
		}
		else
		{
			// The iterator rebases positions to startPos, so match offsets come back relative to
			// it.
			CharacterIterator iter = new SubStringCharacterIterator(text, startPos, endPos);
			matched = re.match(iter, 0);
		}

		if (!matched)
			return null;

		// Offsets are shifted back to the full text. For example, startPos 5 and a match at 2..4
		// in the substring gives 7..9.
		return new DefaultRegexMatch(text, startPos + re.getParenStart(0),
			startPos + re.getParenEnd(0));
	}

	/**
	 * compile the jakarta RegExp into an REProgram.
	 */
	protected REProgram createProgram(String aPatternString)
		throws RegexException
	{
		// compile pattern
		try
		{
			RE re = new RE(aPatternString);
			return re.getProgram();
		}
		catch (RESyntaxException e)
		{
			// The syntax error is kept as the cause.
			throw new RegexException("failed to compile regex '" +
				aPatternString + "'", e);
		}
	}
}
