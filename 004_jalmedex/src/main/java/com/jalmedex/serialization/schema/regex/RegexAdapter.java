/*
 * Wraps a Regex engine as an XsdRegex that accepts a string only when one match covers it whole.
 */
package com.jalmedex.serialization.schema.regex;

import com.jalmedex.regex.Regex;
import com.jalmedex.regex.RegexMatch;

public class RegexAdapter implements XsdRegex
{
	private Regex regex;
	
	public RegexAdapter(Regex aRegex) throws XsdRegexException
	{
		regex = aRegex;
	}

	public boolean matches(String string)
	{
		RegexMatch match = regex.match(string, 0);
		if (match == null) {
			return false;
		}
		// Needs a full-string match: pattern "ab" on "abc" matches 0 to 2, length 3, so false.
		return match.getStartPos() == 0 &&
			   match.getEndPos() == string.length();
	}
}
