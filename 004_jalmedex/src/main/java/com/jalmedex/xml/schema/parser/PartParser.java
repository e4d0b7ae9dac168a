/*
 * Defines the contract each schema part parser meets. Given the SchemaParser, the element, its
 * container, the namespaces and a list, it parses the element and returns a long mask.
 * IncludeParser, for example, returns the mask it received unchanged.
 */
package com.jalmedex.xml.schema.parser;

import com.jalmedex.xml.Namespaces;
import com.jalmedex.xml.schema.SchemaValidityException;
import com.jalmedex.xml.schema.som.SchemaDeclBase;

import java.util.List;

import org.w3c.dom.Element;

public interface PartParser
{
    public long parse(SchemaParser parser,
                      Element element,
                      SchemaDeclBase partContainer,
                      Namespaces namespaces,
                      List allumni,
                      long allowMask)
        throws SchemaValidityException, SchemaParserException;
}
