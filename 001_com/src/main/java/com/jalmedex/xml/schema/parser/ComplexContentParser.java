/*
 * Creates the part for a complexContent element by asking the parent to build it. The element and
 * its attributes are not read here, and a parent that is not ComplexContentCapable fails the cast
 * with a ClassCastException.
 */
package com.jalmedex.xml.schema.parser;

import com.jalmedex.xml.Namespaces;
import com.jalmedex.xml.schema.SchemaValidityException;
import com.jalmedex.xml.schema.som.Capabilities;
import com.jalmedex.xml.schema.som.SchemaDeclBase;

import java.util.Map;

import org.w3c.dom.Element;

/**
 * A parser for &lt;xsd:complexContent&gt; elements
 */
public class ComplexContentParser extends BasePartParser {

	public SchemaDeclBase createPart(SchemaParser parser, Element el,
				Map attribs, SchemaDeclBase parent, Namespaces ns)
					throws SchemaValidityException {
		return ((Capabilities.ComplexContentCapable) parent).createComplexContent();
	}	
}
