/*
 * Creates an all, sequence or choice group under its parent after checking that the parent has no
 * attribute declarations or any-attribute yet. The element's local name selects a numeric kind
 * code, and a list-capable parent is asked before a single-group one.
 */
package com.jalmedex.xml.schema.parser;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.utils.BasicLocation;
import com.jalmedex.xml.Namespaces;
import com.jalmedex.xml.XPathUtils;
import com.jalmedex.xml.schema.SchemaValidityException;
import com.jalmedex.xml.schema.som.Capabilities;
import com.jalmedex.xml.schema.som.SchemaDeclBase;
import com.jalmedex.xml.schema.som.SchemaUtils;

import java.util.Map;

import org.w3c.dom.Element;

/**
 * A parser for &lt;xsd:all&gt;, &lt;xsd:sequence&gt; and &lt;xsd:choice&gt; elements
 */
public class ModelGroupParser extends BasePartParser {

	public SchemaDeclBase createPart(SchemaParser parser, Element el,
				Map attribs, SchemaDeclBase parent, Namespaces ns)
					throws SchemaValidityException {
		boolean valid = true;

		// a model group must not follow attribute declarations
		if (parent instanceof Capabilities.AttributeListCapable) {				
			// Only parents that can hold attributes are checked, and the anyAttribute test runs
			// only while the first test has passed.
			valid = ((Capabilities.AttributeListCapable) parent)
						.getAttributeList().size() == 0;
		}

		if (valid && parent instanceof Capabilities.AnyAttributeCapable) {				
			valid = !((Capabilities.AnyAttributeCapable) parent).hasAnyAttribute();
		}
	
		if (!valid) {
			throw new SchemaValidityException(new ResourceKey
					("xml.schema.parser.mg.order"),
					new Object[] { SchemaUtils.getTargetNS(parent),
						el.getLocalName() },
					new BasicLocation(XPathUtils.pathToElement(el)));
		}

		int disc;

		// model group kind codes: all, sequence, choice
		String lname = el.getLocalName();
		if ("all".equals(lname)) {
			disc = 12;
		} else if ("sequence".equals(lname)) {
			disc = 11;
		} else {
			disc = 13;
		}

		SchemaDeclBase mg;

		if (parent instanceof Capabilities.ModelGroupListCapable) {				
			mg =  ((Capabilities.ModelGroupListCapable) parent).createModelGroup(disc);
		} else {
			mg =  ((Capabilities.ModelGroupCapable) parent).createModelGroup(disc);
		}

		return mg;
	}	
}
