/*
 * Creates a restriction child on a container that must be RestrictionCapable. No attributes are
 * read here, and the result is the container's new restriction.
 */
package com.jalmedex.xml.schema.parser;

import com.jalmedex.xml.Namespaces;
import com.jalmedex.xml.schema.SchemaValidityException;
import com.jalmedex.xml.schema.som.Capabilities;
import com.jalmedex.xml.schema.som.SchemaDeclBase;

import java.util.Map;

import org.w3c.dom.Element;

public class RestrictionParser extends BasePartParser
{
    public SchemaDeclBase createPart(Element element,
                                     Map attribs,
                                     SchemaDeclBase container,
                                     Namespaces namespaces)
        throws SchemaValidityException
    {
        return ((Capabilities.RestrictionCapable)container).createRestriction();
    }
}
