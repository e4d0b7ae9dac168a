/*
 * Creates an attribute group declaration through the parent's AttributeGroupListCapable factory
 * and passes the group's name attribute to it.
 */
package com.jalmedex.xml.schema.parser;

import com.jalmedex.xml.Namespaces;
import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;
import com.jalmedex.xml.schema.som.Capabilities;
import com.jalmedex.xml.schema.som.SchemaDeclBase;

import java.util.Map;

import org.w3c.dom.Element;

public class AttributeGroupParser extends BasePartParser {
  public SchemaDeclBase createPart(SchemaParser parser, Element element, Map attributes, SchemaDeclBase parent, Namespaces namespaces)
      throws SchemaValidityException {

    // Removing the entry rather than reading it keeps the name out of the later attribute pass; it
    // is null when the element has no such attribute.
    String name = (String)attributes.remove(SchemaConstants.ATTRIB_QNAME_NAME);
    return ((Capabilities.AttributeGroupListCapable)parent).createAttributeGroup(name);
  }
}
