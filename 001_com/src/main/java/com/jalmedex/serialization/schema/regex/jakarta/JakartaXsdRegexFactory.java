package com.jalmedex.serialization.schema.regex.jakarta;

import com.jalmedex.regex.Regex;
import com.jalmedex.regex.RegexException;
import com.jalmedex.regex.jakarta.JakartaRegex;
import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.schema.regex.RegexAdapter;
import com.jalmedex.serialization.schema.regex.XsdRegex;
import com.jalmedex.serialization.schema.regex.XsdRegexException;
import com.jalmedex.serialization.schema.regex.XsdRegexFactory;
import com.jalmedex.utils.StringUtils;
import com.thaiopensource.datatype.xsd.regex.jdk1_4.Translator;

/**
  * Jakarta implementation of XsdRegexFactory.
  */
public class JakartaXsdRegexFactory extends XsdRegexFactory
{
    //--------------------------------------------------------------------------
    // fail class loading if the Jakarta regex support is unavailable

    static
    {
        // Compiling a trivial pattern probes the Jakarta engine. The InternalError makes class
        // initialisation fail, so XsdRegexFactory.newInstance skips this factory.
        try
        {
            new JakartaRegex("x");
        }
        catch (Throwable throwable)
        {
            throw new InternalError();
        }
    }

    //--------------------------------------------------------------------------
    // XsdRegexFactory methods

    public XsdRegex createRegex(String pattern) throws XsdRegexException
    {
        Regex result = null;

        // translate the XSD pattern to JDK 1.4 syntax first
        try
        {
            // A translation syntax error or a failed retry lands in the catch below with result
            // still null.
            String jdk14Pattern = "^(?:" + Translator.translate(pattern) + ")$";
            try
            {
                result = new JakartaRegex(jdk14Pattern, 2);
            }
            catch (RegexException e)
            {
                // The translated pattern was rejected, so the digit category escapes are rewritten
                // to \d and \D and compiling is retried once.
                jdk14Pattern = StringUtils.replaceString(jdk14Pattern, "\\p{Nd}", "\\d", true);
                jdk14Pattern = StringUtils.replaceString(jdk14Pattern, "\\P{Nd}", "\\D", true);

                result = new JakartaRegex(jdk14Pattern, 2);
            }
        }
        catch (Exception ignored)
        {
            // ignore; the original pattern is tried below
        }

        // if there is no result yet, use the pattern as given
        if (result == null)
        {
            try
            {
                result = new JakartaRegex("^(?:" + pattern + ")$", 2);
            }
            catch(RegexException ex)
            {
                // This is reported only after the untranslated pattern also fails. The message
                // names the original pattern.
                throw new XsdRegexException(new ResourceKey("serialization.regex.jakarta.failed"), new Object[] { pattern});
            }
        }

        // package for return
        return new RegexAdapter(result);
    }
}
