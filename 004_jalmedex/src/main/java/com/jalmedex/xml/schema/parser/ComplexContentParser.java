/*
 * Asks the container to create its complex-content part; all attributes stay in the map, so the
 * base parse step applies them to the new part before parsing its children.
 */
package com.jalmedex.xml.schema.parser;

import com.jalmedex.xml.Namespaces;
import com.jalmedex.xml.schema.SchemaValidityException;
import com.jalmedex.xml.schema.som.Capabilities;
import com.jalmedex.xml.schema.som.SchemaDeclBase;

import java.util.Map;

import org.w3c.dom.Element;

public class ComplexContentParser extends BasePartParser {

    public SchemaDeclBase createPart(Element  element,
                                Map      attribs,
                                SchemaDeclBase container,
                                Namespaces namespaces)
         throws SchemaValidityException {

        // A container without this capability fails the cast, and parseComponent reports that as
        // an invalid part.
        return ((Capabilities.ComplexContentCapable)container).createComplexContent();
    }

}
