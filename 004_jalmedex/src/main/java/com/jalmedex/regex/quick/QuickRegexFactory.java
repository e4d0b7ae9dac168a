/*
 * Returns a quick regex when QuickRegex's table has the pattern; otherwise, or if that lookup
 * throws anything, builds it with RegexFactory.newInstance()'s factory.
 */
package com.jalmedex.regex.quick;

import com.jalmedex.regex.Regex;
import com.jalmedex.regex.RegexException;
import com.jalmedex.regex.RegexFactory;

public class QuickRegexFactory extends RegexFactory
{
	private final RegexFactory realFactory = RegexFactory.newInstance();

	public Regex createRegex(String pattern, int options) throws RegexException
	{
		try {

			Regex quicky = QuickRegex.newInstance(pattern, options);
			if (quicky != null) return quicky;

		} catch (Throwable t){
		}

		return realFactory.createRegex(pattern, options);
	}
}
