/*
 * Static entry points for parsing XML into a CCDocument and for cloning an element together with
 * the namespace prefixes it inherits. Every parseDocument overload defaults options to 0 and
 * provider to null, then builds a CCDOMParser, parses from an InputSource, String or Reader, and
 * returns the parser's document. cloneWithPrefixes deep-copies an element and writes the prefix
 * declarations from its ancestors' scopes onto the copy, so the copy no longer relies on its
 * former parents for those prefixes.
 */
package com.jalmedex.xml.dom;

import com.jalmedex.xml.DOMNamespaces;
import com.jalmedex.xml.NamespaceContext;
import com.jalmedex.xml.Namespaces;

import java.io.IOException;
import java.io.Reader;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class CCDOMUtils {
    
    /**
     * Namespace set used by the one-argument cloneWithPrefixes; prefixes it resolves are not
     * copied onto clones.
     */
    static final Namespaces DEFAULT_NS = new NamespaceContext();
    
    public static CCDocument parseDocument(InputSource src)
	    throws SAXException, IOException {
	return parseDocument(src, 0);
    }
    
    public static CCDocument parseDocument(InputSource src, CCDOMProvider provider)
	    throws SAXException, IOException {
	return parseDocument(src, 0, provider);
    }
    
    public static CCDocument parseDocument(InputSource src, int options)
	    throws SAXException, IOException {
	return parseDocument(src, options, null);
    }
    
    public static CCDocument parseDocument(InputSource src, int options, CCDOMProvider provider)
	    throws SAXException, IOException {
	// A new parser is built per call, so calls share no parser state.
	CCDOMParser parser = new CCDOMParser(options);
	parser.setProvider(provider);
	parser.parse(src);
	return parser.getDocument();
    }
    
    public static CCDocument parseDocument(String text)
	    throws SAXException {
	return parseDocument(text, 0, null);
    }
    
    public static CCDocument parseDocument(String text, CCDOMProvider provider)
	    throws SAXException {
	return parseDocument(text, 0, provider);
    }
    
    public static CCDocument parseDocument(String text, int options)
	    throws SAXException {
	return parseDocument(text, options, null);
    }
    
    public static CCDocument parseDocument(String text, int options, CCDOMProvider provider)
	    throws SAXException {
	CCDOMParser parser = new CCDOMParser(options);
	parser.setProvider(provider);
	parser.parseText(text);
	return parser.getDocument();
    }
    
    public static CCDocument parseDocument(Reader src)
	    throws SAXException, IOException {
	return parseDocument(src, 0, null);
    }
    
    public static CCDocument parseDocument(Reader src, CCDOMProvider provider)
	    throws SAXException, IOException {
	return parseDocument(src, 0, provider);
    }
    
    public static CCDocument parseDocument(Reader src, int options)
	    throws SAXException, IOException {
	return parseDocument(src, options, null);
    }
    
    public static CCDocument parseDocument(Reader src, int options, CCDOMProvider provider)
	    throws SAXException, IOException {
	CCDOMParser parser = new CCDOMParser(options);
	parser.setProvider(provider);
	parser.parse(src);
	return parser.getDocument();
    }
    
    public static final CCElement cloneWithPrefixes(CCElement element) {
	return cloneWithPrefixes(element, DEFAULT_NS);
    }
    
    /**
     * ns lists prefixes that the caller resolves itself; those stay undeclared on the clone.
     */
    public static final CCElement cloneWithPrefixes(CCElement element, Namespaces ns) {
	CCElement clone = (CCElement)element.cloneNode(true);
	
	Node parent = element.getParentNode();
	// A root or detached element has no parent Element, so the clone keeps only its own
	// declarations.
	if (parent != null && parent instanceof Element) {
	    String prefix;
	    Namespaces parentNS = new DOMNamespaces((Element)parent, true);
	    while (parentNS != null) {
		for (Iterator iter = parentNS.getNamespacePrefixes();
			iter.hasNext();) {
		    prefix = (String)iter.next();
		    // A prefix is copied only when neither the clone nor ns resolves it, so declarations
		    // already on the clone are not overwritten.
		    if (clone.getURIForPrefix(prefix) == null &&
			    ns.getURIForPrefix(prefix) == null) {
			clone.addNamespacePrefix(prefix, parentNS.getURIForPrefix(prefix));
		    }
		}
		// Steps to the next enclosing scope until getParentNamespaces returns null.
		parentNS = parentNS.getParentNamespaces();
	    }
	}
	return clone;
    }
}
