package com.jalmedex.xml.schema.types;

/**
 * Formats a Java value as the lexical form of an XML Schema simple type.
 */
public interface SimpleTypeFormatter
{
    String format(Object value);
}
