/*
 * Creates a facet on its container, using the element's local name as the facet kind and its value
 * attribute as the facet value.
 */
package com.jalmedex.xml.schema.parser;

import com.jalmedex.xml.Namespaces;
import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;
import com.jalmedex.xml.schema.som.Capabilities;
import com.jalmedex.xml.schema.som.SchemaDeclBase;

import java.util.Map;

import org.w3c.dom.Element;

public class FacetParser extends BasePartParser {

    public SchemaDeclBase createPart (Element  element,
                                Map      attribs,
                                SchemaDeclBase container,
                                Namespaces namespaces)
         throws SchemaValidityException {

        // The kind comes from the tag alone, so every facet element shares this parser.
        String  name  = element.getLocalName();
        // Removing value keeps processAttributes from handling it again; if it is absent, null is
        // passed on.
        String  value = (String)attribs.remove(SchemaConstants.ATTRIB_QNAME_VALUE);
        return ((Capabilities.FacetCapable)container).createFacet(name, value);
    }

}
