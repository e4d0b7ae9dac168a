/*
 * Callback deciding whether one character is accepted.
 */
package com.jalmedex.regex.quick;

public interface CharMatcher
{
	public boolean matches(char chr);
}
