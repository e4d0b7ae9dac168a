/*
 * Turns a documentation element into a documentation part of the enclosing annotation and keeps
 * the element's child nodes as its content. processChildren is overridden to do nothing, so the
 * markup inside is never dispatched to other part parsers or checked against an allow mask.
 */
package com.jalmedex.xml.schema.parser;

import com.jalmedex.xml.Namespaces;
import com.jalmedex.xml.schema.SchemaValidityException;
import com.jalmedex.xml.schema.som.SchemaDeclBase;
import com.jalmedex.xml.schema.som.XsdAnnotation;
import com.jalmedex.xml.schema.som.XsdDocumentation;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class DocumentationParser extends BasePartParser {

    public SchemaDeclBase createPart(Element  element,
                                Map      attribs,
                                SchemaDeclBase container,
                                Namespaces namespaces)
         throws SchemaValidityException {

        // The container must be an annotation, or the cast fails and parseComponent reports the
        // part as invalid.
        XsdDocumentation decl = ((XsdAnnotation)container).createDocumentation();
        // The part holds the DOM child list itself; these nodes reach the model only through this
        // content.
        decl.setContent(element.getChildNodes());

        return decl;
    }

    /**
     * NOOP this method. The children are kept as documentation content
     * and are not parsed as schema parts.
     */
    protected void processChildren(SchemaParser schemaParser,
                                   SchemaDeclBase container,
                                   Element element,
                                   Namespaces namespaces,
                                   List containerList,
                                   long allowMask)
    throws SchemaParserException, SchemaValidityException {
    }

}
