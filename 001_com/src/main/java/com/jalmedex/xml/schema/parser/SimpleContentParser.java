/*
 * Creates the simpleContent part by asking the enclosing declaration for it; this parser reads
 * none of the element's attributes.
 */
package com.jalmedex.xml.schema.parser;

import com.jalmedex.xml.Namespaces;
import com.jalmedex.xml.schema.SchemaValidityException;
import com.jalmedex.xml.schema.som.Capabilities;
import com.jalmedex.xml.schema.som.SchemaDeclBase;

import java.util.Map;

import org.w3c.dom.Element;

public class SimpleContentParser
   extends BasePartParser
{

   // implementation of PartParser methods

   public SchemaDeclBase createPart(
      SchemaParser schemaParser,
      Element element,
      Map attribs,
      SchemaDeclBase container,
      Namespaces namespaces)
      throws SchemaValidityException
   {
      // Throws ClassCastException when the container is not SimpleContentCapable, for example if
      // the element appears where simple content is not allowed.
      return ((Capabilities.SimpleContentCapable)container).createSimpleContent();
   } // end createPart

} // end declaration: public class SimpleContentParser
