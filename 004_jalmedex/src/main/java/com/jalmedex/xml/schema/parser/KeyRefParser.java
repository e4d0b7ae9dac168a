/*
 * Builds a keyref identity constraint by reading the element's name from attribs and asking the
 * container, which must be KeyRefListCapable, to create it.
 */
package com.jalmedex.xml.schema.parser;

import com.jalmedex.xml.Namespaces;
import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;
import com.jalmedex.xml.schema.som.Capabilities;
import com.jalmedex.xml.schema.som.SchemaDeclBase;

import java.util.Map;

import org.w3c.dom.Element;

public class KeyRefParser extends BasePartParser
{
    public SchemaDeclBase createPart(Element element,
                                     Map attribs,
                                     SchemaDeclBase container,
                                     Namespaces namespaces)
        throws SchemaValidityException
    {
        // Read with get, so the name stays in attribs. It is passed on as null when absent.
        String name = (String)attribs.get(SchemaConstants.ATTRIB_QNAME_NAME);        
        return ((Capabilities.KeyRefListCapable)container).createKeyRef(name);
    }
}
