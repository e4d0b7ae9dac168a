package com.jalmedex.xml.writer;

import java.io.Writer;
import java.util.Properties;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Prints an XML Document or Element to a specified Writer using a JAXP transformer.
 */
public class Dom2Writer {

    public static final String FORMAT_TEXT = "text";

    public static final String FORMAT_HTML = "html";

    public static final String FORMAT_XML = "xml";

    private String type = FORMAT_XML;

    private boolean omitXmlDeclaration = true;

    private boolean standalone = false;

    // static vars
    private final static TransformerFactory tfactory = TransformerFactory.newInstance();

    /**
     * This transformer is shared by all instances and created on the first print.
     */
    private static Transformer serializer = null;

    public Dom2Writer() {}

    public void print(Document xmlDoc, Writer out) throws TransformerException {
        _print(xmlDoc, out);
    }

    public void print(Element xmlElem, Writer out) throws TransformerException {
        _print(xmlElem, out);
    }

    protected void _print(Node xmlData, Writer out) throws TransformerException {

        Transformer transformer;
        synchronized (Dom2Writer.class) {
        if (serializer == null) {
            try {
                // Without a stylesheet this is the identity transform, which copies the node
                // unchanged.
                serializer = tfactory.newTransformer();
            } catch (TransformerConfigurationException tce) {
                // The transformer could not be created
                throw tce;
            }
        }
        transformer = serializer;
        }

        // Set the output method and the other output properties.
        Properties oprops = new Properties();
        // Properties are rebuilt per call from this instance's settings. standalone is written
        // only when true, and the declaration is omitted by default.
        oprops.put("method", type);
        if (standalone) {
            oprops.put("standalone", "yes");
        }
        oprops.put("omit-xml-declaration", omitXmlDeclaration ? "yes" : "no");

        // The shared transformer is stateful, so access to it is synchronized.
        synchronized (transformer) {
            // These properties are set inside the same lock as transform, so another instance
            // cannot replace them before this output is written.
            transformer.setOutputProperties(oprops);

            try {
                // If an error occurs while serializing, the caller
                // gets the exception.
                transformer.transform(new DOMSource(xmlData),
                        new StreamResult(out));
            } catch (TransformerException te) {
                // Rethrow it...
                throw te;
            }
        }
    }
}
