package com.jalmedex.regex;

/**
 * A match to a {@link Regex} against some text.
 *
 * @see Regex
 */
public interface RegexMatch
{
	/**
	 * get the start position of the match.
	 *
	 * @return the start position inclusive.
	 */
	public int getStartPos();

	/**
	 * get the end position of the match.
	 *
	 * @return end position exclusive
	 */
	public int getEndPos();

	/**
	 * get the complete text being matched against.
	 */
	public String getText();

	/**
	 * get the string that matches the regex in the text.
	 * equivalent to
	 * <pre>a.getText().substring(a.getStartPos(), a.getEndPos())</pre>
	 */
	public String getMatchedString();
}
