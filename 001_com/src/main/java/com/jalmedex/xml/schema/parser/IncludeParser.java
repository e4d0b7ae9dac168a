/*
 * Handles include elements by overriding parse itself. It reads schemaLocation straight from the
 * DOM element, registers it on the schema and returns the options mask untouched, so createPart is
 * bypassed.
 */
package com.jalmedex.xml.schema.parser;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.utils.BasicLocation;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.xml.Namespaces;
import com.jalmedex.xml.XPathUtils;
import com.jalmedex.xml.schema.SchemaValidityException;
import com.jalmedex.xml.schema.som.Schema;
import com.jalmedex.xml.schema.som.SchemaDeclBase;
import com.jalmedex.xml.schema.som.SchemaUtils;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * A parser for &lt;xsd:include&gt; elements
 */
public class IncludeParser extends BasePartParser {

	public long parse(SchemaParser parser, Element el, SchemaDeclBase 
			parent, Namespaces ns, List children, long optionsSeen) 
					throws SchemaValidityException {
		// DOM getAttribute returns an empty string, not null, when the attribute is missing, which
		// is why the next line checks for null or empty.
		String uri = el.getAttribute("schemaLocation");

		if (StringUtils.isNullOrEmpty(uri, true)) {
			throw new SchemaParserException(new ResourceKey(
					"xml.schema.parser.include.nulllocation"), 
					new Object[] { SchemaUtils.getTargetNS(parent) },
					new BasicLocation(XPathUtils.pathToElement(el)));
		}

		((Schema) parent).createInclude(uri);
		// No child elements are parsed and no part is returned for an include.
		return optionsSeen;
	}

	public SchemaDeclBase createPart(SchemaParser parser, Element el,
				Map attribs, SchemaDeclBase parent, Namespaces ns)
					throws SchemaValidityException {
		// Won't come here ...
		return null;
	}		
}
