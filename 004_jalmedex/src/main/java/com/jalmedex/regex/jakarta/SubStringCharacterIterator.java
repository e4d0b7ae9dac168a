package com.jalmedex.regex.jakarta;

import org.apache.regexp.CharacterIterator;

/**
 * implementation of CharacterIterator for a substring of a given string.
 */
public class SubStringCharacterIterator implements CharacterIterator
{
	/** the string that we're reading substrings from */
	private final String string;

	/** see {@link SubStringCharacterIterator#SubStringCharacterIterator} */
	private final int start;

	/** see {@link SubStringCharacterIterator#SubStringCharacterIterator} */
	private final int len;

	/**
	 * Constructs an iterator that iterates over the string.  Ends when the end
	 * of the string is reached.
	 *
	 * @param string string to iterate over.
	 * @param start start position inclusive of string
	 */
	public SubStringCharacterIterator(String string, int start)
	{
		// This form covers start through the end of the whole string.
		this(string, start, string.length());
	}

	/**
	 * Constructor that passes a particular start and end of a substring.
	 *
	 * @param string string to iterate over.
	 * @param start start position inclusive of string
	 * @param end end position exclusive of string
	 */
	public SubStringCharacterIterator(String string, int start, int end)
	{
		this.string = string;
		this.start = start;
		// Only the length is kept. For example, start 3 and end 10 give len 7, and index 0 maps to
		// string position 3.
		this.len = end - start;
	}

	/**
	 *  Returns a substring of the current input.
	 *
	 *@param  offset  Start offset of the substring to be returned
	 *@param  len     Length of the substring to be returned
	 *@return         substring of the current input
	 */
	public String substring(int offset, int len)
	{
		// Offsets are relative to start and not clipped to end, so a range past len reads beyond
		// the substring.
		return string.substring(start + offset, start + offset + len);
	}

	/**
	 *  Returns a substring of the current input which begins at the specified
	 *  offset and continues until the end of the underlying string.
	 *
	 *@param  offset  Start offset of the substring to be returned
	 *@return         substring of the current input
	 */
	public String substring(int offset)
	{
		// This runs to the end of the whole string, not to end.
		return string.substring(start + offset);
	}

	/**
	 *@param  index  location of desired character
	 *@return        character at that location
	 */
	public char charAt(int index)
	{
		// The index is not checked against len; only the string's own bounds apply.
		return string.charAt(start + index);
	}

	/**
	 *  Returns true if the specified index is at or past the end of the
	 *  input.
	 *
	 *@param  index  index of character to be checked
	 *@return        true if the index is at or past the end of the input.
	 */
	public boolean isEnd(int index)
	{
		// This is the only place the end bound is applied.
		return index >= len;
	}
}
