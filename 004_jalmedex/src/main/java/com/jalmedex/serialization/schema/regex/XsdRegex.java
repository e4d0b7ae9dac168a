/*
 * Checks a whole string against one compiled XML Schema pattern.
 */
package com.jalmedex.serialization.schema.regex;

public interface XsdRegex
{
	public boolean matches(String string);
}
