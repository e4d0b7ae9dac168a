/*
 * Asks the parent to create a restriction, using nothing from the element, its attributes or the
 * namespaces.
 */
package com.jalmedex.xml.schema.parser;

import com.jalmedex.xml.Namespaces;
import com.jalmedex.xml.schema.SchemaValidityException;
import com.jalmedex.xml.schema.som.Capabilities;
import com.jalmedex.xml.schema.som.SchemaDeclBase;

import java.util.Map;

import org.w3c.dom.Element;

/**
 * A parser for xsd:restriction elements
 */
public class RestrictionParser extends BasePartParser {

	public SchemaDeclBase createPart(SchemaParser parser, Element el,
				Map attribs, SchemaDeclBase parent, Namespaces ns)
					throws SchemaValidityException {
		// The parent must implement the restriction capability, otherwise the cast throws
		// ClassCastException.
		return ((Capabilities.RestrictionCapable) parent).createRestriction();
	}
}
