/*
 * Factory that builds a new JavaUtilRegex for every createRegex call. The static block compiles a
 * throwaway pattern when this class is initialised.
 */
package com.jalmedex.regex.javautilregex;

import com.jalmedex.regex.Regex;
import com.jalmedex.regex.RegexException;
import com.jalmedex.regex.RegexFactory;

import java.util.regex.Pattern;

public class JavaUtilRegexFactory extends RegexFactory {

	static{
		// forces java.util.regex to load together with this factory
		Pattern.compile("x");
	}

	public Regex createRegex(String pattern, int options) throws RegexException	{
		return new JavaUtilRegex(pattern, options);
	}

}
