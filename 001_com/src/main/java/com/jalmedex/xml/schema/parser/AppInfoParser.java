/*
 * Creates an appinfo entry under its XsdAnnotation parent and stores the element's child nodes as
 * its content, leaving them unparsed.
 */
package com.jalmedex.xml.schema.parser;

import com.jalmedex.xml.Namespaces;
import com.jalmedex.xml.schema.SchemaValidityException;
import com.jalmedex.xml.schema.som.SchemaDeclBase;
import com.jalmedex.xml.schema.som.XsdAnnotation;
import com.jalmedex.xml.schema.som.XsdAppInfo;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class AppInfoParser extends BasePartParser {
  public SchemaDeclBase createPart(SchemaParser parser, Element element, Map attributes, SchemaDeclBase parent, Namespaces namespaces)
      throws SchemaValidityException {
    XsdAppInfo schemaAppInfo = ((XsdAnnotation)parent).createAppInfo();
    schemaAppInfo.setContent(element.getChildNodes());
    return schemaAppInfo;
  }

  /**
   * Replaces the default child walk with a no-op, so appinfo children are never sent to
   * parseComponent or checked for non-whitespace text. The default would reject foreign elements
   * and text as mixed content.
   */
  public void processChildren(SchemaParser parser, SchemaDeclBase part, Element element, Namespaces namespaces, List containerList, long allowedTags)
      throws SchemaValidityException {

    // appinfo content is kept as raw nodes by createPart and is not parsed further.

  }

}
