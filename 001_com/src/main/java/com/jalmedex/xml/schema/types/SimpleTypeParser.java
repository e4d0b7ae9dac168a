package com.jalmedex.xml.schema.types;

import java.text.ParseException;

/**
 * Parses the lexical form of an XML Schema simple type into its Java value.
 */
public interface SimpleTypeParser
{
    /**
     * @param value the lexical form.
     * @return the Java value.
     * @exception ParseException if the value is not a valid lexical form of the type.
     */
    Object parse(String value) throws ParseException;
}
