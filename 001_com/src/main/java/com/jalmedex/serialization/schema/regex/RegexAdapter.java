package com.jalmedex.serialization.schema.regex;

import com.jalmedex.regex.Regex;
import com.jalmedex.regex.RegexMatch;

/**
  * Adapts a Regex to XsdRegex; a string matches only if the whole string matches.
  */
public class RegexAdapter implements XsdRegex
{
    //--------------------------------------------------------------------------
    // members

    private Regex regex;

    //--------------------------------------------------------------------------
    // construction

    public RegexAdapter(Regex aRegex)
    {
        regex = aRegex;
    }

    //--------------------------------------------------------------------------
    // access

    public boolean matches(String string)
    {
        // Matching starts at offset 0, and a match that skips a prefix or stops before the end is
        // rejected below. For example, "a+" against "baa" gives false.
        RegexMatch match = regex.match(string, 0);
        if (match == null)
            return false;

        return match.getStartPos() == 0 && match.getEndPos() == string.length();
    }
}
