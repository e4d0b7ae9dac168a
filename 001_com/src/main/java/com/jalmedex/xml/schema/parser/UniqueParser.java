/*
 * Creates a unique identity constraint in its container, named by the element's name attribute.
 */
package com.jalmedex.xml.schema.parser;

import com.jalmedex.xml.Namespaces;
import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;
import com.jalmedex.xml.schema.som.Capabilities;
import com.jalmedex.xml.schema.som.SchemaDeclBase;

import java.util.Map;

import org.w3c.dom.Element;

public class UniqueParser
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
    // The name is consumed from the map and is null when the attribute is missing.
    String name =
        (String)attribs.remove(SchemaConstants.ATTRIB_QNAME_NAME);

    // Requires a UniqueListCapable container; any other container makes the cast throw
    // ClassCastException.
    return ((Capabilities.UniqueListCapable)container).createUnique(name);
  } // end createPart

} // end declaration: public class UniqueParser
