/*
 * Creates a union under its container, then adds each QName listed in the memberTypes attribute as
 * a member type.
 */
package com.jalmedex.xml.schema.parser;

import com.jalmedex.xml.Namespaces;
import com.jalmedex.xml.QNameUtils;
import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;
import com.jalmedex.xml.schema.som.Capabilities;
import com.jalmedex.xml.schema.som.SchemaDeclBase;
import com.jalmedex.xml.schema.som.XsdUnion;

import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;

public class UnionParser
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
    // The union is created before the attributes are read, so it is returned even when no member
    // types are listed.
    XsdUnion result =
        ((Capabilities.UnionCapable)container).createUnion();

    String memberTypes =
      (String)attribs.remove(SchemaConstants.ATTRIB_QNAME_MEMBERTYPES);

    // Without a memberTypes attribute, no member type is added here.
    if (memberTypes != null)
    {
      // StringTokenizer splits on whitespace, so "xs:int  xs:date" gives two tokens; each is
      // resolved to a QName against the in-scope namespaces and passed to addMemberType in order.
      StringTokenizer tokens = new StringTokenizer(memberTypes);

      while (tokens.hasMoreTokens())
      {
        QName typeName = QNameUtils.createQName(tokens.nextToken(), namespaces);

        result.addMemberType(typeName);
      } // end code: while (tokens...
    } // end code: if (memberTypes...

    return result;
  } // end createPart

} // end declaration: public class UnionParser
