/*
 * Creates a list type on its parent. When the item type attribute is present, it resolves that
 * attribute to a qualified name against the in-scope namespaces.
 */
package com.jalmedex.xml.schema.parser;

import com.jalmedex.xml.Namespaces;
import com.jalmedex.xml.QNameUtils;
import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;
import com.jalmedex.xml.schema.som.Capabilities;
import com.jalmedex.xml.schema.som.SchemaDeclBase;
import com.jalmedex.xml.schema.som.XsdList;

import java.util.Map;

import org.w3c.dom.Element;

/**
 * A parser for &lt;xsd:list&gt; elements
 */
public class ListParser extends BasePartParser {

	public SchemaDeclBase createPart(SchemaParser parser, Element el,
				Map attribs, SchemaDeclBase parent, Namespaces ns)
					throws SchemaValidityException {
		XsdList l = ((Capabilities.ListCapable) parent).createList();
		String itemTypeName = (String)
				attribs.remove(SchemaConstants.ATTRIB_QNAME_LISTITEMTYPE);

		// Without the attribute, setItemTypeName is not called, so the list keeps whatever item
		// type name createList gave it.
		if (itemTypeName != null) {
			l.setItemTypeName(QNameUtils.createQName(itemTypeName, ns));				
		}
		return l;
	}
}
