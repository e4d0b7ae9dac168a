/*
 * Creates the simpleContent child of a container that must be SimpleContentCapable. A container of
 * any other kind makes the cast throw ClassCastException.
 */
package com.jalmedex.xml.schema.parser;

import com.jalmedex.xml.Namespaces;
import com.jalmedex.xml.schema.SchemaValidityException;
import com.jalmedex.xml.schema.som.Capabilities;
import com.jalmedex.xml.schema.som.SchemaDeclBase;

import java.util.Map;

import org.w3c.dom.Element;

public class SimpleContentParser extends BasePartParser
{
    public SchemaDeclBase createPart(Element element,
                                     Map attribs,
                                     SchemaDeclBase container,
                                     Namespaces namespaces)
        throws SchemaValidityException
    {
        Capabilities.SimpleContentCapable simpleComplex = (Capabilities.SimpleContentCapable)container;
        return simpleComplex.createSimpleContent();
    }
}
