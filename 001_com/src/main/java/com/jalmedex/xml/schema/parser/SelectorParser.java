/*
 * Builds the selector of an identity constraint from its xpath attribute by asking the enclosing
 * declaration to create it.
 */
package com.jalmedex.xml.schema.parser;

import com.jalmedex.xml.Namespaces;
import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;
import com.jalmedex.xml.schema.som.Capabilities;
import com.jalmedex.xml.schema.som.SchemaDeclBase;

import java.util.Map;

import org.w3c.dom.Element;

public class SelectorParser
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
    // Removing the attribute marks it as consumed; when it is absent the xpath is null and is
    // passed on as null.
    String xpath =
      (String)attribs.remove(SchemaConstants.ATTRIB_QNAME_XPATH);
    // The container must implement SelectorCapable, otherwise the cast throws ClassCastException.
    return ((Capabilities.SelectorCapable)container).createSelector(xpath);
  } // end createPart

} // end declaration: public class SelectorParser
