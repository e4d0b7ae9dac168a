/*
 * Creates a unique identity constraint by reading the element's name and asking the container,
 * which must be UniqueListCapable, to create it.
 */
package com.jalmedex.xml.schema.parser;

import com.jalmedex.xml.Namespaces;
import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;
import com.jalmedex.xml.schema.som.Capabilities;
import com.jalmedex.xml.schema.som.SchemaDeclBase;

import java.util.Map;

import org.w3c.dom.Element;

public class UniqueParser extends BasePartParser
{
    public SchemaDeclBase createPart(Element element,
                                     Map attribs,
                                     SchemaDeclBase container,
                                     Namespaces namespaces)
        throws SchemaValidityException
    {
        // Read with get, so the name stays in attribs. It is null if the attribute is absent.
        String name = (String)attribs.get(SchemaConstants.ATTRIB_QNAME_NAME);        
        return ((Capabilities.UniqueListCapable)container).createUnique(name);
    }
}
