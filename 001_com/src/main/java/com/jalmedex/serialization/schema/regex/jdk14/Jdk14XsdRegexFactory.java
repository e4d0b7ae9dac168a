/*
 * Compiles XSD patterns with java.util.regex. It translates each pattern to Java syntax, anchors
 * it to the whole input and wraps it in a RegexAdapter. The static block makes class loading fail
 * when either piece is missing, so XsdRegexFactory moves on to its next candidate.
 */
package com.jalmedex.serialization.schema.regex.jdk14;

import com.jalmedex.regex.RegexException;
import com.jalmedex.regex.javautilregex.JavaUtilRegex;
import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.schema.regex.RegexAdapter;
import com.jalmedex.serialization.schema.regex.XsdRegex;
import com.jalmedex.serialization.schema.regex.XsdRegexException;
import com.jalmedex.serialization.schema.regex.XsdRegexFactory;
import com.thaiopensource.datatype.xsd.regex.RegexSyntaxException;
import com.thaiopensource.datatype.xsd.regex.jdk1_4.Translator;

import java.util.regex.Pattern;

/**
  * java.util.regex implementation of XsdRegexFactory.
  */
public class Jdk14XsdRegexFactory extends XsdRegexFactory
{
    //--------------------------------------------------------------------------
    // fail class loading if java.util.regex or the translator is unavailable

    static
    {
        // Pattern.compile throws outside the try, while a translator failure becomes
        // InternalError; either one aborts initialization of this class.
        Pattern.compile("x");
        try
        {
            Translator.translate("x");
        }
        catch (Throwable throwable)
        {
            throw new InternalError();
        }
    }

    //--------------------------------------------------------------------------
    // XsdRegexFactory methods

    /**
      * Create a regex for the given pattern.
      */
    public XsdRegex createRegex(String pattern) throws XsdRegexException
    {
        String regexPattern = null;
        try
        {
            // Translation errors and compile errors both report the same key with the caller's XSD
            // pattern, not the translated one.
            regexPattern = Translator.translate(pattern);
        }
        catch(RegexSyntaxException ex)
        {
            throw new XsdRegexException(new ResourceKey("serialization.regex.invalidregex"), new Object[] { pattern });
        }
        try
        {
            // The non-capturing group keeps an alternation such as x|y inside the anchors. Without
            // it, only the first branch would be tied to the start and only the last to the end.
            JavaUtilRegex regex = new JavaUtilRegex("\\A(?:" + regexPattern + ")\\z", 2);
            return new RegexAdapter(regex);
        }
        catch (RegexException e)
        {
            throw new XsdRegexException(new ResourceKey("serialization.regex.invalidregex"), new Object[] { pattern });
        }
    }
}
