/*
 * Checks that the factory returns its quick regex for a simple character-class pattern and a
 * different engine for an alternation, and that each one matches.
 */
package com.jalmedex.regex.quick;

import static org.junit.jupiter.api.Assertions.*;

import com.jalmedex.regex.Regex;
import com.jalmedex.regex.RegexException;
import org.junit.jupiter.api.Test;

class QuickRegexTest
{
	@Test
	void quickFormMatchesAndMisses() throws RegexException
	{
		Regex regex = new QuickRegexFactory().createRegex("[^,]+", 0);
		assertTrue(regex instanceof QuickRegex);
		assertEquals("ab", regex.match("ab,c").getMatchedString());
		assertNull(regex.match(",c"));
	}

	@Test
	void patternWithoutQuickFormGoesToFullEngine() throws RegexException
	{
		Regex full = new QuickRegexFactory().createRegex("b(c|d)", 0);
		assertFalse(full instanceof QuickRegex);
		// The full engine finds bd inside abd, where the match does not start at the first
		// character.
		assertEquals("bd", full.match("abd").getMatchedString());
	}
}
