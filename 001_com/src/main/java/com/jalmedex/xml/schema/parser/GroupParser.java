/*
 * Creates a group part under its parent, taking the name attribute out of the attribute map. A
 * parent that keeps a list of groups is asked first; any other parent is treated as holding a
 * single group.
 */
package com.jalmedex.xml.schema.parser;

import com.jalmedex.xml.Namespaces;
import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;
import com.jalmedex.xml.schema.som.Capabilities;
import com.jalmedex.xml.schema.som.Schema;
import com.jalmedex.xml.schema.som.SchemaDeclBase;

import java.util.Map;

import org.w3c.dom.Element;

/**
 * A parser for &lt;xsd:group&gt; elements
 */
public class GroupParser extends BasePartParser {

	public SchemaDeclBase createPart(SchemaParser parser, Element el,
				Map attribs, SchemaDeclBase parent, Namespaces ns)
					throws SchemaValidityException {
		String name = (String) attribs.remove(SchemaConstants.ATTRIB_QNAME_NAME);

		boolean valid = true;

		if (!(parent instanceof Schema)) {
			if (parent instanceof Capabilities.AttributeListCapable) {				
				valid = ((Capabilities.AttributeListCapable) parent)
							.getAttributeList().size() == 0;
			}

			if (valid && parent instanceof Capabilities.AnyAttributeCapable) {				
				valid = !((Capabilities.AnyAttributeCapable) parent).hasAnyAttribute();
			}			
		}

		//TODO - Maybe validate; for now just assume valid

		SchemaDeclBase g;

		// The list capability is tested first, so a parent offering both GroupListCapable and
		// GroupCapable gets createGroup from the list interface. A parent with neither fails the
		// cast in the else branch.
		if (parent instanceof Capabilities.GroupListCapable) {				
			g =	((Capabilities.GroupListCapable) parent).createGroup(name);
		} else {
			g = ((Capabilities.GroupCapable) parent).createGroup(name);
		}
		return g;
	}
}
