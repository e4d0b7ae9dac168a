package com.jalmedex.capeconnect.soap.saaj.sax;

import com.jalmedex.capeconnect.soap.saaj.CCName;
import com.jalmedex.capeconnect.soap.saaj.CCSoapFactory;

import java.util.Iterator;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

public class AttributesIterator implements Iterator {
  private Attributes attributes;
  private int pos, size;
  /**
   * One name object is reused for every attribute, so each next() call overwrites and returns the
   * same instance; callers must copy its fields before advancing.
   */
  private CCName name = (CCName)CCSoapFactory.instance.createName(null,null,null);
  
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
   * Rebinds this iterator to new attributes and restarts at the first one, so one instance can
   * serve repeated scans.
   */
  public Iterator iterator(Attributes attributes) {
    setAttributes(attributes);
    return this;
  }
  
  public boolean hasNext() {
    return pos < size;
  }
  
  public Object next() {
    name.setURI(attributes.getURI(pos));
    name.setLocalName(attributes.getLocalName(pos));
    name.setQualifiedName(attributes.getQName(pos++));
    return name;
  }
  
  public void remove() {
    ((AttributesImpl)attributes).removeAttribute(--pos);
  }
}
