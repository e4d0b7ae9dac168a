/*
 * Parser for attributeGroup parts. It takes the name from the attribute map and asks an
 * AttributeGroupListCapable container to create the group.
 */
package com.jalmedex.xml.schema.parser;

import com.jalmedex.xml.Namespaces;
import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;
import com.jalmedex.xml.schema.som.Capabilities;
import com.jalmedex.xml.schema.som.SchemaDeclBase;

import java.util.Map;

import org.w3c.dom.Element;

/** Schema part parser for AttributeGroup declarations.
 */

public class AttributeGroupParser extends BasePartParser {

	/** Creates a SchemaDeclBase under a parent. */
	public SchemaDeclBase
	createPart(Element element, Map attribs, SchemaDeclBase container, Namespaces namespaces)
		throws SchemaValidityException
	{
		// Removing the name leaves attribs holding only the other attributes; if the element has
		// no name entry, null is passed on as the name.
		String name = (String) attribs.remove(SchemaConstants.ATTRIB_QNAME_NAME);
		return ((Capabilities.AttributeGroupListCapable) container).createAttributeGroup(name);
	}

}
