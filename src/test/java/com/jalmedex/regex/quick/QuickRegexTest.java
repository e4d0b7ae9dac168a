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
	void optionsReachOnlyTheClone() throws RegexException
	{
		Regex loose = QuickRegex.newInstance("^\\n", Regex.CASE_INSENSITIVE);
		Regex strict = QuickRegex.newInstance("^\\n", 0);
		assertFalse(loose.isCaseSensitive());
		assertTrue(strict.isCaseSensitive());
		assertNotNull(strict.match("\nx"));
	}

	@Test
	void patternWithoutQuickFormGoesToFullEngine() throws RegexException
	{
		Regex full = new QuickRegexFactory().createRegex("b(c|d)", 0);
		assertFalse(full instanceof QuickRegex);
		assertEquals("bd", full.match("abd").getMatchedString());
	}
}
