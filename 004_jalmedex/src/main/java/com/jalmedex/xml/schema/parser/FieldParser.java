/*
 * Creates a field on its container from the element's xpath attribute.
 */
package com.jalmedex.xml.schema.parser;

import com.jalmedex.xml.Namespaces;
import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;
import com.jalmedex.xml.schema.som.Capabilities;
import com.jalmedex.xml.schema.som.SchemaDeclBase;

import java.util.Map;

import org.w3c.dom.Element;

public class FieldParser extends BasePartParser {

    public SchemaDeclBase createPart(Element element,
                                Map attribs,
                                SchemaDeclBase container,
                                Namespaces namespaces)
         throws SchemaValidityException {

        // This uses get, not remove, so the xpath attribute stays in the map and processAttributes
        // later handles it like any other attribute.
        String xpath = (String)attribs.get(SchemaConstants.ATTRIB_QNAME_XPATH);
        return ((Capabilities.FieldListCapable)container).createField(xpath);
    }

}
