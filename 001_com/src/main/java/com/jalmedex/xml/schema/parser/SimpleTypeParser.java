/*
 * Creates a simple type, named or anonymous, inside the declaration that encloses it.
 */
package com.jalmedex.xml.schema.parser;

import com.jalmedex.xml.Namespaces;
import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;
import com.jalmedex.xml.schema.som.Capabilities;
import com.jalmedex.xml.schema.som.SchemaDeclBase;

import java.util.Map;

import org.w3c.dom.Element;

public class SimpleTypeParser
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
    // The name attribute is consumed from the map; an anonymous simpleType has none, so null is
    // passed on.
    String name =
        (String)attribs.remove(SchemaConstants.ATTRIB_QNAME_NAME);

    // Needs a SimpleTypeCapable container; any other container makes the cast throw
    // ClassCastException.
    return ((Capabilities.SimpleTypeCapable)container).createSimpleType(name);

  } // end createPart

} // end declaration: public class SimpleTypeParser
