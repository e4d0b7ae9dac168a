/*
 * Replays a SOAP element tree as SAX events into a DefaultHandler. write() wraps a recursive walk
 * in startDocument and endDocument. For each element the walk brackets startElement, the children
 * and endElement with prefix mappings, and it turns text nodes into character events. Element and
 * handler are fields that must both be set, or nothing is written. Non-text nodes are cast to
 * CCSoapElement with a CCName name.
 */
package com.jalmedex.capeconnect.soap.saaj.sax;

import com.jalmedex.capeconnect.soap.saaj.CCName;
import com.jalmedex.capeconnect.soap.saaj.CCSoapElement;
import com.jalmedex.xml.sax.writer.AbstractSAXWriter;

import java.util.Iterator;

import javax.xml.soap.Node;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.Text;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SOAPElementSAXWriter extends AbstractSAXWriter {
  private SOAPElement element;
  private DefaultHandler handler;
  
  public SOAPElementSAXWriter() {}
  
  public SOAPElementSAXWriter(SOAPElement element) {
    this(element, null);
  }
  
  public SOAPElementSAXWriter(SOAPElement element, DefaultHandler handler) {
    setSoapElement(element);
    setHandler(handler);
  }
  
  public DefaultHandler getHandler() {
    return handler;
  }
  
  public void setHandler(DefaultHandler handler) {
    this.handler = handler;
  }
  
  public SOAPElement getSoapElement() {
    return element;
  }
  
  public void setSoapElement(SOAPElement element) {
    this.element = element;
  }
  
  /**
   * Writes the element to the given handler, which becomes this writer's handler.
   */
  public void write(DefaultHandler handler) throws SAXException {
    setHandler(handler);
    write();
  }

  public void write() throws SAXException {
    // A missing element or handler ends the call quietly, without even a startDocument.
    if(element == null || handler == null) {
      return;
    }
    handler.startDocument();
    writeElement(element, handler);
    handler.endDocument();
  }
  
  protected void writeElement(Node node, DefaultHandler handler) 
                                                       throws SAXException {
    // A text node gives only a characters event, and a null or empty text gives none.
    if(node instanceof Text) {
      final String text = node.getValue();
      if(text != null && text.length() > 0) {
        handler.characters(getChars(text), 0, text.length());
      }
      return;
    }
    
    //handling QNames...
    CCSoapElement el = (CCSoapElement)node;
    String prefix,uri;
    String qname;
    Iterator iter;
    boolean emptyPrefixStarted = false;
    
    //write Namespaces
    
    iter = el.getNamespacePrefixes();
    // The element's own prefixes are mapped before startElement, as SAX expects, and ended after
    // endElement further down.
    while(iter.hasNext()) {
      prefix = (String)iter.next();
      uri = el.getNamespaceURI(prefix);
      handler.startPrefixMapping(prefix,uri);
    }
    
    //and write prefix if required
    //if element has no prefix then default namespace can not apply here
    
    CCName name = (CCName)el.getElementName();
    prefix = "";
    uri = name.getURI();
    // A name with no namespace URI keeps its own prefix and is started with an empty URI.
    if(uri.length()>0) {
      prefix = el.getPrefixForURI(uri);
      // With no prefix found for the URI, the name's own prefix is used. An empty prefix starts a
      // default-namespace mapping here, and the flag ends it after the element.
      if(prefix == null) {
        //find prefix from ccname or set empty
        prefix = name.getPrefix();
        if(prefix.length() == 0) {
          name = new CCName(name.getLocalName(), prefix, uri);
          emptyPrefixStarted = true;
        } else {
          //prefix should have been written earlier: add to doc prefixes
          el.addNamespacePrefix(prefix,uri);
        }
        //start prefix mapping
        handler.startPrefixMapping(prefix,uri);
      } else {
        //prefix was found on document prefixes...
        name = new CCName(name.getLocalName(), prefix, uri);
      }
    }
    
    qname = name.getQualifiedName();
    
    // Null is passed as the attributes argument.
    handler.startElement(uri,name.getLocalName(),qname,null);
    
    Iterator children = el.getChildElements();
    while(children.hasNext()) {
      writeElement((Node)children.next(), handler);
    }
    
    handler.endElement(uri,name.getLocalName(),qname);
    
    iter = el.getNamespacePrefixes();
    
    while(iter.hasNext()) {//end namespaces
      prefix = (String)iter.next();
      handler.endPrefixMapping(prefix);
    }
    // Closes the default mapping started for an unprefixed namespaced name, after the element's
    // other prefixes.
    if(emptyPrefixStarted) {
      handler.endPrefixMapping("");
    }
  }
}
