/*
 * Creates a field on its parent from the xpath attribute, which is removed from the attribute map.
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
 * A parser for &lt;xsd:field&gt; elements
 */
public class FieldParser extends BasePartParser {

	public SchemaDeclBase createPart(SchemaParser parser, Element el,
				Map attribs, SchemaDeclBase parent, Namespaces ls)
					throws SchemaValidityException {
		String xpath = (String) attribs.remove(SchemaConstants.ATTRIB_QNAME_XPATH);

		// The xpath string is handed over as read, with no syntax check here, and is null if the
		// attribute is absent.
		return ((Capabilities.FieldListCapable) parent).createField(xpath);
	}
}
