/*
 * Registers an import on the owning Schema and refuses one whose namespace equals that schema's
 * own target namespace.
 */
package com.jalmedex.xml.schema.parser;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.utils.BasicLocation;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.xml.Namespaces;
import com.jalmedex.xml.XPathUtils;
import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;
import com.jalmedex.xml.schema.som.Schema;
import com.jalmedex.xml.schema.som.SchemaDeclBase;

import java.util.Map;

import org.w3c.dom.Element;

/**
 * A parser for &lt;xsd:import&gt; elements
 */
public class ImportParser extends BasePartParser {

	public SchemaDeclBase createPart(SchemaParser parser, Element el,
				Map attribs, SchemaDeclBase parent, Namespaces ns)
					throws SchemaValidityException {
		// The namespace is normalized to null before the comparison, while the schemaLocation is
		// taken out of the map as given.
		String uri = StringUtils.normalizeToNull
				((String) attribs.remove(SchemaConstants.ATTRIB_QNAME_NAMESPACE), false);
		String sl = (String) attribs.remove(SchemaConstants.ATTRIB_QNAME_SCHEMALOCATION);

		// The error argument uses normalizeToEmpty so the message receives a string even when the
		// namespace is null.
		if (StringUtils.stringEquals(uri, parent.getTargetNamespaceUri())) {
			throw new SchemaValidityException(new ResourceKey(
					"xml.schema.parser.import.invalidnamespace"), 
					new Object[] { StringUtils.normalizeToEmpty(uri, false) },
					new BasicLocation(XPathUtils.pathToElement(el)));
		}

		// The parent is cast straight to Schema, so an import under any other declaration throws
		// ClassCastException.
		return ((Schema) parent).createImport(uri, sl);
	}
}
