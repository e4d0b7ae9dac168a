/*
 * Builds DOM content below a starting element by keeping a cursor, current, that each start moves
 * into a newly added child and each end moves back to the parent. Text and attributes go onto
 * whatever element the cursor is on, and prefix lookups ask that element. Namespace declarations
 * are all placed on the outermost element ancestor, found once at construction.
 */
package com.jalmedex.serialization.xml.dom;

import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.xml.impl.AbstractXmlWriter;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.xml.NamespaceLookup;
import com.jalmedex.xml.dom.CCDocument;
import com.jalmedex.xml.dom.CCElement;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.TypeMapping;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A serializer mechanism for an in-memory DOM tree.  This serializer lets
 * you compose a DOM document by making calls on the XmlWriter interface.
 */
public class XmlWriterImpl extends AbstractXmlWriter {
  CCDocument document;
  CCElement current;

  // element we'll add xmlns: decls etc. to
  CCElement rootElement;

  /**
   * Construct a new XmlWriterImpl writing below the given Element.
   */
  public XmlWriterImpl (CCElement element, TypeMapping typeMapping)
      throws SerializationException {
    super(typeMapping);
    current = element;
    document = current.getOwner();

    // Climbs while the parent is still an Element, so the walk stops below a Document node or at a
    // detached top; a starting element with no element parent becomes its own root.
    Node root = current;
    while (root.getParentNode() instanceof Element)
      root = root.getParentNode();
    rootElement = (CCElement) root;
  }

  public String getURIForPrefix(String prefix) {
    return current.getURIForPrefix(prefix);
  }

  protected String getPrefixForURI(String uri, boolean allowUseDefaultNS) {
    // Attribute names are resolved with false, because under XML namespaces an unprefixed
    // attribute is in no namespace, so a default binding cannot qualify it.
    return allowUseDefaultNS ? current.getPrefixForURI(uri) : current.getNonDefaultPrefixForURI(uri);
  }

  public Element getCurrentElement() {
    return current;
  }

  public NamespaceLookup getNamespaces() {
    return current;
  }


  ///////////////////////////////////////////////////////////////////////////
  // AbstractXmlWriter IMPLEMENTATION
  ///////////////////////////////////////////////////////////////////////////

  protected void doStartElement(QName qname) throws SerializationException {
    String ns = StringUtils.normalizeToNull(qname.getNamespaceURI(),false);
    // An empty namespace URI becomes null, so the child gets no namespace and no prefix. Otherwise
    // a prefix is reused or newly declared on the root element. The cursor then moves into the new
    // child until doEndElement.
    current = current.addElement(ns, qname.getLocalPart(), (ns == null) ? null : addNamespacePrefix(ns, true));
  }

  protected void doEndElement() {
    current = (CCElement) current.getParentNode();
  }

  protected void doWriteText(String text) throws SerializationException {
    current.appendText(text);
  }

  protected void doAddAttribute(QName attr, String value) throws SerializationException {
    current.setAttributeNS(attr.getNamespaceURI(), getQNameAsString(attr,false), value);
  }

  protected void doAddNamespacePrefix(String prefix, String ns) {
    // Declaring on the root rather than on current keeps the prefix in scope for elements written
    // later elsewhere in the tree.
    rootElement.addNamespacePrefix(prefix, ns);
  }
  
} /* end of class XmlWriterImpl */
