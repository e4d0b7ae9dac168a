/*
 * Creates a simpleType on a SimpleTypeCapable container, named or anonymous depending on whether
 * the element has a name attribute.
 */
package com.jalmedex.xml.schema.parser;

import com.jalmedex.xml.Namespaces;
import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;
import com.jalmedex.xml.schema.som.Capabilities;
import com.jalmedex.xml.schema.som.SchemaDeclBase;

import java.util.Map;

import org.w3c.dom.Element;

public class SimpleTypeParser extends BasePartParser
{
    public SchemaDeclBase createPart(Element element,
                                     Map attribs,
                                     SchemaDeclBase container,
                                     Namespaces namespaces)
        throws com.jalmedex.xml.schema.SchemaValidityException
    {
        // get the named attribute to determine a name
        String name = (String)attribs.remove(SchemaConstants.ATTRIB_QNAME_NAME);
                                  
        // could be named or anonymous creation
        Capabilities.SimpleTypeCapable parent = (Capabilities.SimpleTypeCapable)container;
        // The name was removed from attribs, so it is not seen again there. A null name yields an
        // anonymous type, as for a simpleType nested inside an element.
        return parent.createSimpleType(name);
    }
}
