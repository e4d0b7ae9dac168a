/*
 * Creates a notation declaration from the element's name and public attributes on a container that
 * must be NotationListCapable.
 */
package com.jalmedex.xml.schema.parser;

import com.jalmedex.xml.Namespaces;
import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;
import com.jalmedex.xml.schema.som.Capabilities;
import com.jalmedex.xml.schema.som.SchemaDeclBase;

import java.util.Map;

import org.w3c.dom.Element;

public class NotationParser extends BasePartParser
{
    public SchemaDeclBase createPart(Element element,
                                     Map attribs,
                                     SchemaDeclBase container,
                                     Namespaces namespaces)
        throws SchemaValidityException
    {
        String name = (String)attribs.get(SchemaConstants.ATTRIB_QNAME_NAME);        
        // Both values are read with get, so they stay in attribs. Either may be null when the
        // attribute is absent.
        String pub  = (String)attribs.get(SchemaConstants.ATTRIB_QNAME_PUBLIC);        
        return ((Capabilities.NotationListCapable)container)
            .createNotation(name, pub);
    }
}
