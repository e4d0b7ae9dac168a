package com.jalmedex.xml.writer;

import java.io.Writer;
import java.util.Properties;

import javax.xml.transform.OutputKeys;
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
 * A class to create character output for a document given in a 
 * DOM tree.
 *
 */
public class Dom2Writer
{
	
    // the formats for output.
    public static final String FORMAT_TEXT = "text";
    public static final String FORMAT_HTML = "html";
    public static final String FORMAT_XML  = "xml";
    
    
    // the format for output.
    private String type = "xml";
    /**
     * By default no XML declaration is written; setOmitXmlDeclaration can switch it back on.
     */
    private boolean omitXmlDeclaration = true;
    private boolean standalone = false;
    
    
    /**
     * Reference to a transformer factory in order to get a transformer.
     */
    private static final TransformerFactory tfactory = TransformerFactory.newInstance();

    /**
     * Reference to a transformer in order to externalize a tree.
     */
    private static Transformer serializer = null;


    /**
     * Create a new Dom2Writer 
     */
    public Dom2Writer() 
    {
        super();
    }

    /**
     * Print a XML document.
     */
    public void print(Document xmlDoc, Writer out) throws TransformerException
    {
        _print(xmlDoc, out);
        return;
    }

    /**
     * Print a DOM subtree.
     */
    public void print(Element xmlElem, Writer out) throws TransformerException
    {
        _print(xmlElem, out);
        return;
    }

    /**
     * Print to a writer. This is the routine that does all of print work
     */
    protected void _print(Node xmlData, Writer out) throws TransformerException
    {

        // One transformer is shared by every instance, and it is created on the first print.
        Transformer transformer;
        synchronized (Dom2Writer.class) {
        if (serializer == null) {
            try {
            	
                // Create transformer.
                serializer = tfactory.newTransformer();
                
            } catch (TransformerConfigurationException tce) {
                throw tce;
            }
        }
        transformer = serializer;
        }

        // The properties are rebuilt on every call from this instance's fields, because the shared
        // transformer keeps whatever the previous caller set.
        Properties oprops = new Properties();
        oprops.put(OutputKeys.METHOD, type);
        if (standalone) {
            // The standalone key is only set when true; otherwise the transformer's own default
            // applies.
            oprops.put(OutputKeys.STANDALONE, "yes");
        }
        oprops.put(OutputKeys.OMIT_XML_DECLARATION, omitXmlDeclaration ? "yes" : "no");
        
        // Setting the properties and transforming share one lock, so another instance's settings
        // cannot slip in between the two steps.
        synchronized(transformer) {
            transformer.setOutputProperties(oprops);
            try {
                transformer.transform(new DOMSource(xmlData), new StreamResult(out));
            } catch (TransformerException te) {
                throw te;
            }
        }

    }
    
    public void setOmitXmlDeclaration(boolean omit)
    {
    	this.omitXmlDeclaration = omit;
    }
    
}
