/*
 * Creates an attribute declaration through the parent's AttributeListCapable factory and passes
 * the declaration's name attribute to it.
 */
package com.jalmedex.xml.schema.parser;

import com.jalmedex.xml.Namespaces;
import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;
import com.jalmedex.xml.schema.som.Capabilities;
import com.jalmedex.xml.schema.som.SchemaDeclBase;

import java.util.Map;

import org.w3c.dom.Element;

public class AttributeParser extends BasePartParser {
  public SchemaDeclBase createPart(SchemaParser parser, Element element, Map attributes, SchemaDeclBase parent, Namespaces namespaces)
      throws SchemaValidityException {

    // Removing the entry rather than reading it keeps the name out of the later attribute pass; it
    // is null when the element has no such attribute.
    String name = (String)attributes.remove(SchemaConstants.ATTRIB_QNAME_NAME);
    return ((Capabilities.AttributeListCapable)parent).createAttribute(name);
  }
}
