/*
 * Turns an element declaration into a child of its parent by taking the name attribute out of the
 * map and handing it to the parent's element factory.
 */
package com.jalmedex.xml.schema.parser;

import com.jalmedex.xml.Namespaces;
import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;
import com.jalmedex.xml.schema.som.Capabilities;
import com.jalmedex.xml.schema.som.SchemaDeclBase;

import java.util.Map;

import org.w3c.dom.Element;

/**
 * A parser for &lt;xsd:element&gt; elements
 */
public class ElementParser extends BasePartParser {

	public SchemaDeclBase createPart(SchemaParser parser, Element el,
				Map attribs, SchemaDeclBase parent, Namespaces ns)
					throws SchemaValidityException {
		String name = (String) attribs.remove(SchemaConstants.ATTRIB_QNAME_NAME);

		// A missing name reaches createElement as null; a parent that is not element-list capable
		// fails the cast with a ClassCastException.
		return ((Capabilities.ElementListCapable) parent).createElement(name);
	}
	
}
