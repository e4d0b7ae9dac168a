/*
 * Builds a CCDocument tree from SAX2 events, so the handler is passed to a SAX parser and the tree
 * is read back with getDocument once parsing ends. startDocument creates the document and attaches
 * a placeholder root element, which the first startElement renames in place. Two cursors are
 * shared across the callbacks: current is where new content goes, and next is the element that the
 * coming startElement will fill. Element ends move current up through the tree, and parse errors
 * and fatal errors abort the parse by rethrowing.
 */
package com.jalmedex.xml.dom;

import com.jalmedex.utils.StringUtils;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX2 to my DOM implementation adapter.
 *
 */
public class CCDOMSaxHandler extends DefaultHandler implements Cloneable {
    
    /**
     * Rebuilt by every startDocument, so a handler reused for a second parse drops its reference
     * to the previous tree.
     */
    private CCDocument document;
    
    /**
     * Null before the root starts; otherwise an element, the document after the root ends, or the
     * text node just added, so that split character chunks merge into one node.
     */
    private Node current;
    /**
     * Element that the next startElement fills; startPrefixMapping sets it so that namespace
     * declarations land on the element they precede, and startElement clears it again.
     */
    private CCElement next;
    
    private CCDOMProvider provider;
    
    public CCDOMSaxHandler() {
    }
    
    public CCDOMSaxHandler(CCDOMProvider provider) {
	this.provider = provider;
    }
    
    /**
     * Return the Document instance that has been created from the data parsed.
     */
    public Document getDocument() {
	return document;
    }
    
    public void startDocument() throws SAXException {
	document = new CCDocument();
	if (provider != null) {
	    document.setProvider(provider);
	}
	// The placeholder is attached now so that processing instructions ahead of the root can be
	// inserted before it.
	next = document.createElement(null, "x", null);
	document.appendChild(next);
	current = null;
    }
    
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
	// After the root has started, next is null here, so a fresh element collects this mapping; any
	// further mappings for the same element reuse it.
	if (next == null) {
	    next = document.createElement(null, "x", null);
	}
	next.addNamespacePrefix(prefix, uri);
    }
    
    public void startElement(String uri, String localName, String qName,
		Attributes attributes) throws SAXException {
	if (next == null) {
	    next = (CCElement)document.createElementNS(uri, qName);
	}
	else {
	    // The pending element is renamed in place, which keeps the placeholder root at its
	    // position in the document.
	    next.uri = StringUtils.normalizeToNull(uri, true);
	    next.localName = localName;
	    int index = qName.indexOf(':');
	    next.prefix = index < 0 ? null : qName.substring(0, index);
	}
	
	if (attributes != null) {
	    int count = attributes.getLength();
	    if (count > 0) {
		Attr attr;
		for (int i = 0; i < count; i++) {
		    attr = document.createAttributeNS(attributes.getURI(i), attributes.getQName(i));
		    attr.setValue(attributes.getValue(i));
		    next.setAttributeNodeNS(attr);
		    
		    // Attributes with local name "id" are indexed whatever their namespace.
		    if ("id".equals(attr.getLocalName())) {
			document.addId(attr.getValue(), next);
		    }
		}
	    }
	}
	
	// For the root, current is still null: the placeholder is already the document's child and is
	// not appended again.
	if (current != null) {
	    // Text nodes never have children
	    if (current.getNodeType() == Node.TEXT_NODE) {
		current = current.getParentNode();
	    }
	    
	    current.appendChild(next);
	}
	
	current = next;
	next = null;
    }
    
    /**
     * For "<a>h" "i<b/>", the chunk "h" creates text node T under a with current set to T, "i" is
     * appended to T, and startElement b steps back to a first.
     */
    public void characters(char[] ch, int start, int length) throws SAXException {
	if (current == null) {
	    return;
	}
	
	if (current.getNodeType() == Node.TEXT_NODE) {
	    StringBuffer sb = new StringBuffer();
	    CCText txt = (CCText)current;
	    txt.data = sb.append(txt.data).append(new String(ch, start, length)).toString();
	}
	else {
	    String text = new String(ch, start, length);
	    Text txt = document.createTextNode(text);
	    current = current.appendChild(txt);
	}
    }
    
    public void endPrefixMapping(String prefix) throws SAXException {
    }
    
    public void endElement(String uri, String localName, String qName) throws SAXException {
	// A pending text node is popped before the element itself; ending the root leaves current on
	// the document.
	if (current.getNodeType() == Node.TEXT_NODE) {
	    current = current.getParentNode();
	}
	current = current.getParentNode();
    }
    
    public void endDocument() throws SAXException {
    }
    
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
    }
    
    public void notationDecl(String name, String publicId, String systemId) throws SAXException {
	// Before the root element the notation is skipped: this DOM keeps no notations
	// (CCDocumentType.getNotations is unsupported) and a CCNotation is no child node.
	if (current == null) {
	    return;
	}
	if (current.getNodeType() == Node.TEXT_NODE) {
	    current = current.getParentNode();
	}
	
	CCNotation not = new CCNotation(document, name);
	not.publicId = publicId;
	not.systemId = systemId;
	current.appendChild(not);
    }
    
    public void processingInstruction(String target, String data) throws SAXException {
	if (current != null && current.getNodeType() == Node.TEXT_NODE) {
	    current = current.getParentNode();
	}
	
	CCProcessingInstruction pi = new CCProcessingInstruction(document, target, data);
	// Before the root element, the node goes to the document ahead of the pending root.
	if (current == null) {
	    // Appending here would put the node after the root, which must come later.
	    document.insertBefore(pi, next);
	}
	else {
	    current.appendChild(pi);
	}
    }
    
    public InputSource resolveEntity(String publicId, String systemId) throws SAXException {
	return null;
    }
    
    public void setDocumentLocator(Locator locator) {
    }
    
    public void skippedEntity(String name) throws SAXException {
    }
    
    public void unparsedEntityDecl(String name, String publicId, String systemId, String notationName) throws SAXException {
    }
    
    public void warning(SAXParseException e) throws SAXException {
    }
    
    /**
     * Errors and fatal errors abort parsing, while warnings are dropped.
     */
    public void error(SAXParseException e) throws SAXException {
	throw e;
    }
    
    public void fatalError(SAXParseException e) throws SAXException {
	throw e;
    }
    
    public Object clone() throws CloneNotSupportedException {
        // Shallow copy: a clone shares document, current, next and provider with this handler.
        return super.clone();
    }
}
