/*
 * Creates an identity-constraint selector from the element's xpath attribute on a container that
 * must be SelectorCapable.
 */
package com.jalmedex.xml.schema.parser;

import com.jalmedex.xml.Namespaces;
import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;
import com.jalmedex.xml.schema.som.Capabilities;
import com.jalmedex.xml.schema.som.SchemaDeclBase;

import java.util.Map;

import org.w3c.dom.Element;

public class SelectorParser extends BasePartParser
{
    public SchemaDeclBase createPart(Element element, 
                                     Map attribs, 
                                     SchemaDeclBase container,
                                     Namespaces namespaces)
        throws SchemaValidityException
    {
        // Read with get, so it stays in attribs. A missing xpath is passed on as null.
        String xpath = (String)attribs.get(SchemaConstants.ATTRIB_QNAME_XPATH);
        return ((Capabilities.SelectorCapable)container).createSelector(xpath);
    }
}
