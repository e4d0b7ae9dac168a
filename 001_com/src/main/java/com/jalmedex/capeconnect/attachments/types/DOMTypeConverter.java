/*
 * Turns XML-bearing values into a DOM Document or Element, chosen by the requested class:
 * Document.class gets a Document, and any other class gets an Element. Existing DOM nodes,
 * including one unwrapped from a DOMSource, are returned or mapped between document and root
 * element without parsing. Streams, readers, activation sources, strings, byte arrays, InputSource
 * and StreamSource are wrapped in a SAX InputSource and parsed. The parsed Document then goes back
 * through convert to pick the result form. Unsupported types yield null.
 */
package com.jalmedex.capeconnect.attachments.types;

import com.jalmedex.utils.TypeConverter;
import com.jalmedex.utils.exception.TypeConversionException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 *  DOMTypeConverter converts different Java objects into
 *  a org.w3c.dom.Document or org.w3c.dom.Element object.
 *
 *@see    com.jalmedex.utils.TypeConverter
 */
public class DOMTypeConverter implements TypeConverter {

    /**
     *  Convert an object to a DOM Document or Element
     *
     *@param  obj                               an Object (String, DataSource,
     *      etc.)
     *@param  type                              an XML Element or Document class
     *@return                                   the DOM object
     *@exception  TypeConversionException
     */
    public Object convert(Object obj, Class type) throws TypeConversionException {
        if ((obj == null)) return null;
        // Unwrapping first lets the Document and Element checks below handle a DOMSource; a
        // wrapped node of another kind, such as a text node, matches nothing and ends as null.
        if (obj instanceof DOMSource)
        	obj = ((DOMSource)obj).getNode();
        if (obj instanceof Document) {
        	if (type == Document.class) return (Document)obj;
        	// For any request other than Document, a Document is reduced to its root element.
        	return ((Document)obj).getDocumentElement();
        }
        if (obj instanceof Element) {
        	// Asking for a Document from an Element returns the whole owner document, not a
        	// document holding only this element's subtree.
        	if (type == Document.class) return ((Element)obj).getOwnerDocument();
        	return (Element)obj;
        }
		InputSource src = null;
        try {
            if (obj instanceof InputStream) {
				src = new InputSource((InputStream) obj);
            } else if (obj instanceof java.io.Reader) {
				src = new InputSource((java.io.Reader) obj);
            } else if (obj instanceof DataSource) {
        		src = new InputSource(((DataSource)obj).getInputStream());
            } else if (obj instanceof DataHandler) {
        		src = new InputSource(((DataHandler)obj).getInputStream());
            } else if (obj instanceof String) {
               	src = new InputSource(new java.io.StringReader((String)obj));
            } else if (obj instanceof byte[])  {
                src = new InputSource( new ByteArrayInputStream((byte[])obj));
            } else if (obj instanceof InputSource) {
            	src = (InputSource)obj;
            } else if (obj instanceof StreamSource) {
                Reader reader = ((StreamSource)obj).getReader();
                if (reader != null) {
                    src = new InputSource(reader);
                } else {
                    InputStream is = ((StreamSource)obj).getInputStream();
                    if (is != null) {
                        src = new InputSource(is);
                    } else {
                        // A StreamSource is read from its Reader if set, else its InputStream,
                        // else its system id, which the parser treats as a location to fetch.
                        src = new InputSource(((StreamSource)obj).getSystemId());
                    }
                }
            }
         } catch (IOException e) {
            throw new TypeConversionException("failed to get InputStream to convert to DOM: " + e.getMessage());
        }
        if (src != null) {
			try {
				// The parsed Document re-enters convert and hits the Document branch, so this
				// recursion is one level deep and returns a Document or its root element.
				return convert(com.jalmedex.xml.dom.CCDOMUtils.parseDocument(src), type);
			} catch (IOException e) {
				throw new TypeConversionException("failed parsing XML document: " + e.getClass().getName() + ": " + e.getMessage());
			} catch (org.xml.sax.SAXException e) {
				throw new TypeConversionException("failed parsing XML document: " + e.getClass().getName() + ": " + e.getMessage());
			}
        }
        // Reached only when no input form above matched.
        return null;
    }
}
