package com.jalmedex.regex.quick;

/**
 * Interface for Regex fragment matchers used in quick matches. In order to
 * maximise the speed of a match, this interface does not return objects
 * (esp. not primitive wrappers or RegexMatch and friends); all returning
 * values are primitives.
 */
public interface RegexMatcher 
{	
	public boolean isFixedLengthMatch();

	public int getFixedMatchLength( );
	
	/**
	 * Returns the position just past the match starting at startPos, or a negative value on
	 * failure.
	 */
	public int match(String text, int startPos, boolean caseSensitive, boolean multiLine);
}
