/*
 * Turns the attributes of a SAX Attributes list into CCName objects one at a time, taking the
 * namespace URI from the list and the prefix from the qualified name. A cursor and a count are
 * kept in fields, so setAttributes or iterator rewinds one instance for reuse on another list.
 */
package com.jalmedex.capeconnect.soap.saaj.sax;

import com.jalmedex.capeconnect.soap.saaj.CCName;

import java.util.Iterator;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

public class AttributesIterator implements Iterator {
  private Attributes attributes;
  private int pos, size;
  public AttributesIterator() {}
 
  public AttributesIterator(Attributes attributes) {
    setAttributes(attributes);
  }
 
  public void setAttributes(Attributes attributes) {
    this.attributes = attributes;
    size = attributes.getLength();
    pos = 0;
  }
  
  /**
   * Returns this same object, so two iterations obtained from one instance share a single cursor.
   */
  public Iterator iterator(Attributes attributes) {
    setAttributes(attributes);
    return this;
  }
  
  public boolean hasNext() {
    return pos < size;
  }
  
  public Object next() {
    // Names are immutable, so each call returns a new one for the attribute.
    String qname = attributes.getQName(pos);
    String localName = attributes.getLocalName(pos);
    int colon = qname.indexOf(':');
    // With no local name, the part after the colon is used: "ns:id" gives "id", and "id" (colon
    // -1) gives the whole name.
    if (localName == null || localName.length() == 0) {
      localName = qname.substring(colon + 1);
    }
    String uri = attributes.getURI(pos++);
    // A prefix is taken only for a colon after the first character; "id" or ":id" gets a null
    // prefix.
    return new CCName(localName, colon > 0 ? qname.substring(0, colon) : null, uri);
  }
  
  public void remove() {
    ((AttributesImpl)attributes).removeAttribute(--pos);
    size--;
  }
}
