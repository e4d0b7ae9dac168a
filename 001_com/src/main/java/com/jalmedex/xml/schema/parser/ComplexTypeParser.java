/*
 * Turns a complexType element into a complex type declaration on its parent, and rejects a missing
 * name only when that parent is the Schema itself.
 */
package com.jalmedex.xml.schema.parser;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.utils.BasicLocation;
import com.jalmedex.xml.Namespaces;
import com.jalmedex.xml.XPathUtils;
import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;
import com.jalmedex.xml.schema.som.Capabilities;
import com.jalmedex.xml.schema.som.Schema;
import com.jalmedex.xml.schema.som.SchemaDeclBase;
import com.jalmedex.xml.schema.som.SchemaUtils;

import java.util.Map;

import org.w3c.dom.Element;

/**
 * A parser for &lt;xsd:complexType&gt; elements
 */
public class ComplexTypeParser extends BasePartParser {

	public SchemaDeclBase createPart(SchemaParser parser, Element el,
				Map attribs, SchemaDeclBase parent, Namespaces ns)
					throws SchemaValidityException {
		// Removing the name from the attribute map consumes it, so the map no longer holds it
		// after this call.
		String name = (String) attribs.remove(SchemaConstants.ATTRIB_QNAME_NAME);

		// Under any other parent a null name is passed on unchanged; the error carries the
		// parent's target namespace as its argument and the element's path as its location.
		if ((parent instanceof Schema) && name == null) {
			throw new SchemaValidityException(new ResourceKey
					("xml.schema.parser.complextype.name"),
					new Object[] { SchemaUtils.getTargetNS(parent) },
					new BasicLocation(XPathUtils.pathToElement(el)));
		}
		
		return ((Capabilities.ComplexTypeCapable) parent).createComplexType(name);
	}	
}
