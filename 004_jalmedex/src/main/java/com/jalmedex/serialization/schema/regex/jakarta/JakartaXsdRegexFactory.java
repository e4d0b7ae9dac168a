package com.jalmedex.serialization.schema.regex.jakarta;

import com.jalmedex.regex.Regex;
import com.jalmedex.regex.RegexException;
import com.jalmedex.regex.jakarta.JakartaRegex;
import com.jalmedex.serialization.schema.regex.RegexAdapter;
import com.jalmedex.serialization.schema.regex.XsdRegex;
import com.jalmedex.serialization.schema.regex.XsdRegexException;
import com.jalmedex.serialization.schema.regex.XsdRegexFactory;
import com.jalmedex.utils.StringUtils;
import com.thaiopensource.datatype.xsd.regex.jdk1_4.Translator;

public class JakartaXsdRegexFactory extends XsdRegexFactory
{
	/**
	 * Fails class loading when the Jakarta engine is missing, so the factory loop moves on to the
	 * next class.
	 */
	static
	{
		/*
		 * if the Jakarta Regex isn't there anyway then we shouldn't even
		 * try to compile this calls because they will never work
		 */
		try {
			new JakartaRegex("x");
		}
		catch (Throwable t) {
			// caught by XsdRegexFactory, which moves on to the next factory
			throw new InternalError();
		}
	}
	
	public XsdRegex createRegex(String pattern) throws XsdRegexException
	{
		int options = 2;
		Regex regex = null;
		try {
			// First try the pattern translated to JDK syntax. If Jakarta rejects it, retry with
			// the Unicode digit classes replaced by \d and \D.
			String pattern2 = "^(?:" + Translator.translate(pattern) + ")$";
			try {
				regex = new JakartaRegex(pattern2, 2);
			}
			catch (RegexException e) {
				// retry with the Unicode digit classes replaced
				String pattern3 = StringUtils.replaceString(pattern2, "\\p{Nd}", "\\d", true);
				pattern3 = StringUtils.replaceString(pattern3, "\\P{Nd}", "\\D", true);
				regex = new JakartaRegex(pattern3, 2);
			}
		}
		catch (Exception e) {
			// translation failed, just try a straight compile
		}
		// Reached when translation threw or both compiles failed. The untranslated pattern is
		// compiled as a last attempt.
		if (regex == null) {
			try {
				regex = new JakartaRegex("^(?:" + pattern + ")$", 2);
			}
			catch (RegexException e) {
				throw new XsdRegexException("failed to compile regex '" + pattern + "'. The fallback Jakarta regex"
											+ " engine was used which does not support all regular expression syntax."
											+ " For more complete support either use JDK1.4 or higher, or include "
											+ " xercesImpl.jar from Xerces2 in the classpath");
			}
		}
		return new RegexAdapter(regex);
	}
}
