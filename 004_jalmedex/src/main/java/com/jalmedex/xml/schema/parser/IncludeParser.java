/*
 * Handles an include element by loading the document named in its schemaLocation, resolved against
 * the effective xml:base. It checks that the document's root is a schema element in the owning
 * schema's schema namespace, and that its targetNamespace is empty or matches the container's. It
 * then hands that root to the SchemaParser's part parsing with the same container, so the included
 * declarations land in the including schema. createPart builds nothing, because parse does all the
 * work.
 */
package com.jalmedex.xml.schema.parser;

import com.jalmedex.utils.StringUtils;
import com.jalmedex.xml.DOMNamespaces;
import com.jalmedex.xml.Namespaces;
import com.jalmedex.xml.schema.SchemaValidityException;
import com.jalmedex.xml.schema.som.Schema;
import com.jalmedex.xml.schema.som.SchemaDeclBase;
import com.jalmedex.xml.utils.DOMUtils;

import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class IncludeParser extends BasePartParser
{
    /**
     * Replaces generic part handling with load-and-parse of the referenced document. Every failure
     * leaves as a SchemaParserException.
     */
    public long parse(SchemaParser parser,
                      Element element,
                      SchemaDeclBase container,
                      Namespaces namespaces,
                      List containerList,
                      long allowMask)
        throws SchemaParserException
    {
        //
        // Loads and parses the 'include'd schema document to populate.
        //
        String schemaLocation = element.getAttribute("schemaLocation");
        // DOM getAttribute returns an empty string when the attribute is absent, so a missing
        // location also ends up here.
        if (StringUtils.isNullOrEmpty(schemaLocation, true))
        {
            throw new SchemaParserException( 
                resources.msg("xml.schema.parser.include.location",
                              container.getTargetNamespaceUri()) );
        }
        
        // Casting container to Schema means include only works directly under the schema. Any
        // other container raises ClassCastException, which the generic catch below reports as a
        // load failure.
        try
        {
            //
            // Determine xml:base for the include and parse.
            //
            URL xmlBase = DOMUtils.getXMLBase(
                element, 
                ((Schema)container).getXmlBase());

            Document doc = DOMUtils.parseToDOM(xmlBase, schemaLocation);
            Element root = doc.getDocumentElement();
            
            // A document without a namespace gives a null rootUri, which fails the equals check
            // below and is rejected.
            String rootUri  = root.getNamespaceURI();
            String rootName = root.getLocalName();
            
            //
            // make sure it is a schema and also the same namespace
            //
            if (!"schema".equals(rootName) ||
                !container.getOwningSchema().getSchemaNamespace().
                    equals(rootUri))
            {
                throw new SchemaParserException(
                    resources.msg("xml.schema.parser.include.root",
                                  schemaLocation) );
            }
            
            // An absent targetNamespace reads as an empty string and is accepted. If the including
            // schema has no target namespace, getTargetNamespaceUri may be null, so any non-empty
            // rootTNS fails equals and is rejected.
            String rootTNS = root.getAttribute("targetNamespace");
            if (!"".equals(rootTNS) && 
                !rootTNS.equals( container.getTargetNamespaceUri() ) )
            {
                throw new SchemaParserException(
                    resources.msg("xml.schema.parser.include.targetns",
                                   schemaLocation,
                                   container.getTargetNamespaceUri(),
                                   rootTNS));
            }

            // parse it entirely with its own allow-mask and an empty list
            parser.parse(parser, root, container, new DOMNamespaces(root,
                    true), new LinkedList(), -2140109061L);
            
            // return given allow-mask
            return allowMask;
        }
        catch (SchemaParserException se)
        {
            // Rethrown first so parser errors keep their own message instead of being wrapped as a
            // load failure below.
            throw se;
        }
        catch (Exception e)
        {
            // I/O, DOM parsing and cast failures all become a load error that names schemaLocation
            // and keeps the cause.
            throw new SchemaParserException(
                resources.msg("xml.schema.parser.load", schemaLocation), e);
        }
    }
    
    public SchemaDeclBase createPart(Element element,
                                     Map attribs,
                                     SchemaDeclBase container,
                                     Namespaces namespaces)
        throws SchemaValidityException
    {
        // created when parsed. see 'parse'
        return null;
    }
}
