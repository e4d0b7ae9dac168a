package com.jalmedex.ccvalue.xml.parser;

import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueResolver;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Parses an XML document into a CCValue tree with a namespace aware SAX
 * parser driving a {@link CCValueSAXHandler}. The root element becomes the
 * returned value.
 */
public final class CCValueSAXParser
{
    private String schemaXsdVersion;

    public CCValueSAXParser ()
    {
    }

    /**
     * Parses the document, resolving references with the active provider's resolver.
     */
    public CCValue parse (InputSource src)
        throws SAXException, IOException
    {
        return parse (src, null);
    }

    /**
     * Parses the document, resolving references with the given resolver
     * (or the active provider's if null).
     */
    public CCValue parse (InputSource src, CCValueResolver resolver)
        throws SAXException, IOException
    {
        CCValueSAXHandler handler = new CCValueSAXHandler (resolver);

        XMLReader reader;
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance ();
            factory.setNamespaceAware (true);
            factory.setValidating (false);
            reader = factory.newSAXParser ().getXMLReader ();
        } catch (ParserConfigurationException e) {
            throw new SAXException ("cannot create SAX parser: " + e.getMessage (), e);
        }

        reader.setContentHandler (handler);
        reader.setErrorHandler (handler);
        reader.parse (src);

        schemaXsdVersion = handler.getSchemaXsdVersion ();
        return handler.getParsedCCValue ();
    }

    /**
     * Parses XML text; a malformed document is reported as an IOException.
     */
    public CCValue parse (String xmlText)
        throws IOException
    {
        try {
            return parse (new InputSource (new StringReader (xmlText)));
        } catch (SAXException e) {
            IOException ioe = new IOException ("failed parsing XML to CCValue: " + e.getMessage ());
            ioe.initCause (e);
            throw ioe;
        }
    }

    /**
     * The xsd schema version used by the last parsed document
     * (see {@link CCValueSAXHandler#getSchemaXsdVersion}), or null before any parse.
     */
    public String getSchemaXsdVersion ()
    {
        return schemaXsdVersion;
    }
}
