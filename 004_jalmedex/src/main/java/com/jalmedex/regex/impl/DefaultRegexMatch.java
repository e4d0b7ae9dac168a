package com.jalmedex.regex.impl;

import com.jalmedex.regex.RegexMatch;

/**
 * Plain {@link RegexMatch}: the text matched against and the range of the match in it.
 */
public class DefaultRegexMatch implements RegexMatch
{
	private final String text;
	private final int startPos;
	private final int endPos;

	/**
	 * A match that covers the whole text.
	 */
	public DefaultRegexMatch(String text)
	{
		this(text, 0, text.length());
	}

	public DefaultRegexMatch(String text, int startPos, int endPos)
	{
		this.text = text;
		this.startPos = startPos;
		this.endPos = endPos;
	}

	public int getStartPos()
	{
		return startPos;
	}

	public int getEndPos()
	{
		return endPos;
	}

	public String getText()
	{
		return text;
	}

	public String getMatchedString()
	{
		return text.substring(startPos, endPos);
	}

	public String toString()
	{
		return getMatchedString();
	}
}
