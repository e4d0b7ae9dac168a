/*
 * Creates the declaration for an anyAttribute wildcard by asking the parent declaration, which
 * must implement AnyAttributeCapable, to build it; the inherited parse then handles its attributes
 * and children.
 */
package com.jalmedex.xml.schema.parser;

import com.jalmedex.xml.Namespaces;
import com.jalmedex.xml.schema.SchemaValidityException;
import com.jalmedex.xml.schema.som.Capabilities;
import com.jalmedex.xml.schema.som.SchemaDeclBase;

import java.util.Map;

import org.w3c.dom.Element;

public class AnyAttributeParser extends BasePartParser {
  public SchemaDeclBase createPart(SchemaParser parser, Element element, Map attributes, SchemaDeclBase parent, Namespaces namespaces)
      throws SchemaValidityException {
    return ((Capabilities.AnyAttributeCapable)parent).createAnyAttribute();
  }
}
