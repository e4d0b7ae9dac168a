package com.jalmedex.regex.jakarta;

import com.jalmedex.regex.Regex;
import com.jalmedex.regex.RegexException;
import com.jalmedex.regex.RegexFactory;

/**
 * {@link RegexFactory} implementation for Jakarta Regexp - uses a jakarta RE
 * under the covers.
 */
public class JakartaRegexFactory extends RegexFactory
{
	/**
	 * {@inheritDoc}
	 */
	public Regex createRegex(String pattern, int options) throws RegexException
	{
		// Every call compiles a new pattern; nothing is cached.
		return new JakartaRegex(pattern, options);
	}
}
