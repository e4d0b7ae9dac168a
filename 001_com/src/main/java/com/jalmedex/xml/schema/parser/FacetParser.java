/*
 * Builds a facet on its parent from the element's local name and its value attribute.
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
 * A parser for facets (eg. xsd:pattern etc)
 */
public class FacetParser extends BasePartParser {

	public SchemaDeclBase createPart(SchemaParser parser, Element el,
				Map attribs, SchemaDeclBase parent, Namespaces namespaces)
					throws SchemaValidityException {
		// The facet kind comes from the element itself, so an xsd:pattern element yields the type
		// string "pattern".
		String type = el.getLocalName();
		// The value attribute is removed from the map; if it is absent, null is passed to
		// createFacet.
		String value = (String) attribs.remove(SchemaConstants.ATTRIB_QNAME_VALUE);
		return ((Capabilities.FacetCapable) parent).createFacet(type, value);
	}
}
