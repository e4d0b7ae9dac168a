/*
 * Creates the declaration for an annotation element by asking the parent declaration, which must
 * implement AnnotationListCapable, to build it; the inherited parse then handles its attributes
 * and children.
 */
package com.jalmedex.xml.schema.parser;

import com.jalmedex.xml.Namespaces;
import com.jalmedex.xml.schema.SchemaValidityException;
import com.jalmedex.xml.schema.som.Capabilities;
import com.jalmedex.xml.schema.som.SchemaDeclBase;

import java.util.Map;

import org.w3c.dom.Element;

public class AnnotationParser extends BasePartParser {
  public SchemaDeclBase createPart(SchemaParser parser, Element element, Map attributes, SchemaDeclBase parent, Namespaces namespaces)
      throws SchemaValidityException {
    return ((Capabilities.AnnotationListCapable)parent).createAnnotation();
  }
}
