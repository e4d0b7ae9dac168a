package com.jalmedex.regex;

import com.jalmedex.utils.exception.NestingException;

/**
 * Exception thrown by the regex package.
 *
 * @see com.jalmedex.utils.exception.NestingException
 * @see Regex
 * @see RegexFactory
 */
public class RegexException extends NestingException
{
	/**
	 * These constructors only forward to NestingException; the two-argument forms keep the cause.
	 */
	public RegexException()
	{
		super();
	}

	public RegexException(String msg)
	{
		super(msg);
	}

	public RegexException(String msg, Exception ex)
	{
		super(msg, ex);
	}

	public RegexException(String msg, Throwable error)
	{
		super(msg, error);
	}
}
