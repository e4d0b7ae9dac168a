package com.jalmedex.serialization.schema.regex.jdk14;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class Jdk14XsdRegexFactoryTest {

	@Test
	void aValueMatchingTheLongerBranchOfAnAlternationMatches() throws Exception {
		assertTrue(new Jdk14XsdRegexFactory().createRegex("a|ab").matches("ab"));
	}
}
