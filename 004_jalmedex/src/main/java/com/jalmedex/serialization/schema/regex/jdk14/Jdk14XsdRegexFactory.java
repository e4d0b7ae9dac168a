/*
 * Compiles XML Schema patterns by translating them to java.util.regex syntax and wrapping the
 * compiled result in a RegexAdapter. Its static initializer makes class loading fail when either
 * the JDK regex classes or the translator cannot be used, so loading the class shows whether this
 * engine is available.
 */
package com.jalmedex.serialization.schema.regex.jdk14;

import com.jalmedex.regex.RegexException;
import com.jalmedex.regex.javautilregex.JavaUtilRegex;
import com.jalmedex.serialization.schema.regex.RegexAdapter;
import com.jalmedex.serialization.schema.regex.XsdRegex;
import com.jalmedex.serialization.schema.regex.XsdRegexException;
import com.jalmedex.serialization.schema.regex.XsdRegexFactory;
import com.thaiopensource.datatype.xsd.regex.RegexSyntaxException;
import com.thaiopensource.datatype.xsd.regex.jdk1_4.Translator;

import java.util.regex.Pattern;

public class Jdk14XsdRegexFactory extends XsdRegexFactory
{
	/*
	 * fail class initialization if the JDK1.4 regex classes or the
	 * translator are not available
	 */
	static
	{
		// Left outside the try, so a missing java.util.regex surfaces as its own error rather than
		// as InternalError.
		Pattern.compile("x");
		try {
			Translator.translate("x");
		}
		catch (Throwable t) {
			// caught by XsdRegexFactory, which moves on to the next factory
			throw new InternalError();
		}
	}
	
	public XsdRegex createRegex(String pattern) throws XsdRegexException
	{
		String jdk1_4Pattern = null;
		try {
			jdk1_4Pattern = Translator.translate(pattern);
			// XSD patterns must match the whole string, so the pattern is anchored; the group
			// keeps alternation inside the anchors: "a|b" becomes \A(?:a|b)\z, whereas \Aa|b\z
			// would also match "xb".
			JavaUtilRegex regex = new JavaUtilRegex("\\A(?:" + jdk1_4Pattern + ")\\z", 2);
			return new RegexAdapter(regex);
		}
		catch (RegexSyntaxException e) {
			throw new XsdRegexException("failed converting pattern '" + pattern
										+ "' from schema to JDK1.4 syntax", e);
		}
		catch (RegexException e) {
			// jdk1_4Pattern was assigned before this failure, so the message shows the translated
			// text.
			throw new XsdRegexException("converted regex '" + jdk1_4Pattern
										+ "' from XSD to JDK1.4 is not valid");
		}
	}
}
