package com.jalmedex.serialization.schema.regex.xerces;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.jalmedex.serialization.schema.regex.XsdRegexException;

import org.junit.jupiter.api.Test;

class XercesXsdRegexFactoryTest {

	@Test
	void anUnclosedClassIsReportedAsXsdRegexException() {
		assertThrows(XsdRegexException.class, () -> new XercesXsdRegexFactory().createRegex("[a-z"));
	}
}
