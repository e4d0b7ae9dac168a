package com.jalmedex.regex;

/**
 * A pattern to which text can be matched.
 */
public interface Regex
{
	/**
	 * for use with {@link RegexFactory#createRegex(String,int)}: if on, then
	 * matches are case-insensitive
	 */
	public static final int CASE_INSENSITIVE = 1;

	/**
	 * for use with {@link RegexFactory#createRegex(String,int)}: if on, then 
	 * ^ and $ anchors match beginnings and ends of lines inside the matched
	 * string.  For examples of how ^ and $ function, see the documentation
	 * of {@link java.util.regex.Pattern}.
	 */
	public static final int MULTILINE = 2;

	/**
	 * get the regex pattern string
	 */
	public String getPatternString();

	/**
	 * whether the matching is case-sensitive
	 */
	public boolean isCaseSensitive();

	/**
	 * whether ^ and $ anchors match line boundaries in the matched string
	 */
	public boolean isMultiLine();

	/**
	 * bitfield of a combination of parameter passed to 
	 * {@link RegexFactory#createRegex(String,int)}
	 */
	public int getOptions();

	/**
	 * match against the given text and return the match, if found.
	 *
	 * @param text text to match against
	 * @return a {@link RegexMatch} or <code>null</code>
	 */
	public RegexMatch match(String text);

	/**
	 * match against the given text, starting from the given text position, and
	 * return the match, if found.
	 *
	 * @param text text to match against
	 * @param startPos match start position in the <code>text</code>
	 * @return a {@link RegexMatch} or <code>null</code>
	 */
	public RegexMatch match(String text, int startPos);

	/**
	 * match against the given text, starting from the given start position,
	 * and ending at the given end position, and return the match, if found.
	 *
	 * @param text text to match against
	 * @param startPos match start position in the <code>text</code>
	 * @param endPos match end position in the <code>text</code>
	 * @return a {@link RegexMatch} or <code>null</code>
	 */
	public RegexMatch match(String text, int startPos, int endPos);
}
