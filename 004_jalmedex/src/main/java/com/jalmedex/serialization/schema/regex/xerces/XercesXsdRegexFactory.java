package com.jalmedex.serialization.schema.regex.xerces;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.schema.regex.XsdRegex;
import com.jalmedex.serialization.schema.regex.XsdRegexException;
import com.jalmedex.serialization.schema.regex.XsdRegexFactory;

import org.apache.xerces.impl.xpath.regex.ParseException;
import org.apache.xerces.impl.xpath.regex.RegularExpression;

/**
 * Matches with the Xerces schema regex engine directly, without translating the pattern first.
 */
public class XercesXsdRegexFactory extends XsdRegexFactory
{
	static
	{
		/*
		 * if the Xerces isn't there anyway then we shouldn't even
		 * try to compile this calls because they will never work
		 */
		try {
			new RegularExpression("x", "x");
		}
		catch (Throwable e) {
			/*
			 * the failure is caught by XsdRegexFactory, and
			 * ends up dropping onto the next factory.
			 */
			throw new InternalError();
		}
	}
	
	public XsdRegex createRegex(String pattern) throws XsdRegexException
	{
		// "X" option: XML Schema regular expression syntax
		final RegularExpression regex;
		try {
			regex = new RegularExpression(pattern, "X");
		}
		catch (ParseException e) {
			throw new XsdRegexException(new ResourceKey("serialization.regex.invalidregex"), new Object[] { pattern }, e);
		}
		// The compiled expression is captured once and shared by every call to matches().
		return new XsdRegex() {
				public boolean matches(String string) {
					return regex.matches(string);
				}
			};
	}
}
