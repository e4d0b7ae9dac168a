/*
 * Creates a key constraint on its parent from the name attribute, which is removed from the
 * attribute map.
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
 * A parser for &lt;xsd:key&gt; elements
 */
public class KeyParser extends BasePartParser {

	public SchemaDeclBase createPart(SchemaParser parser, Element el,
				Map attribs, SchemaDeclBase parent, Namespaces ns)
					throws SchemaValidityException {
		String name = (String) attribs.remove(SchemaConstants.ATTRIB_QNAME_NAME);
		// A missing name reaches createKey as null; the parent must implement the key-list
		// capability or the cast fails.
		return ((Capabilities.KeyListCapable) parent).createKey(name);
	}
}
