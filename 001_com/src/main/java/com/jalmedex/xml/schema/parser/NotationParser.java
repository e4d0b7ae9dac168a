/*
 * Creates a notation on a parent that keeps a list of notations. It passes the name and public
 * attributes, each removed from the attribute map and null when absent, and checks neither of them
 * here.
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
 * A parser for &lt;xsd:notation&gt; elements
 */
public class NotationParser extends BasePartParser {

	public SchemaDeclBase createPart(SchemaParser parser, Element el,
				Map attribs, SchemaDeclBase parent, Namespaces ns)
					throws SchemaValidityException {
		String name = (String) attribs.remove(SchemaConstants.ATTRIB_QNAME_NAME);
		String publicId = (String) attribs.remove(SchemaConstants.ATTRIB_QNAME_PUBLIC);

		SchemaDeclBase nota =  ((Capabilities.NotationListCapable) parent)
				.createNotation(name, publicId);
		return nota;
	}
}
