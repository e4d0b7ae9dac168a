package com.jalmedex.serialization.xml.dom;

import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.xml.impl.AbstractXmlReader;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.assertion.Assert;
import com.jalmedex.xml.QNameUtils;
import com.jalmedex.xml.XPathUtils;
import com.jalmedex.xml.dom.CCElement;
import com.jalmedex.xml.dom.CCParentNode;
import com.jalmedex.xml.utils.DOMUtils;

import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.TypeMapping;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Deserialization mechanism for a DOM tree in memory.
 * 
 */
public class XmlReaderImpl extends AbstractXmlReader 
  {
  ///////////////////////////////////////////////////////////////////
  // STATIC FIELDS
  ///////////////////////////////////////////////////////////////////
  
  protected static final QName NO_NAME = new QName("",  "noname");
  
  ///////////////////////////////////////////////////////////////////
  // INSTANCE FIELDS
  ///////////////////////////////////////////////////////////////////

  private CCElement current;
  /**
   * Cached name of the current element; null means not yet computed. NO_NAME marks that the last
   * enter found no child or that the siblings ran out, and getCurrent() then returns null.
   */
  QName elementName;
  
  ///////////////////////////////////////////////////////////////////
  // CONSTRUCTION
  ///////////////////////////////////////////////////////////////////
  
  /**
   * Construct a deserializer which will walk the DOM tree below the
   * given element.
   *
   * @param element the CCElement to be walked.
   */
  public XmlReaderImpl (CCElement element, TypeMapping typeMapping)
    throws SerializationException 
    {
    super (typeMapping);
    // A null element is rejected here, so getCurrent() can only be null through the NO_NAME
    // marker.
    Assert.PreCondition(element != null, "element cannot be null for DOMXmlReader");
    current = element;
    }
  
  ///////////////////////////////////////////////////////////////////
  // AbstractXmlReader IMPLEMENTATION
  ///////////////////////////////////////////////////////////////////
  
  /**
   * Move from the current element to the first child element with the
   * given name.
   *
   * @param name the QName of the element to move to. If null, move to the
   * first child element.
   *
   * @return the name of the entered element, or null if there is none.
   */
  protected QName doEnterElement(QName name) throws SerializationException
    {
    // If the reader already sits at a NO_NAME position, getCurrent() is null and this enter fails
    // too.
    CCElement child = (CCElement) enterElement(getCurrent(), name);

    if (child == null) {
      // current stays on the parent. The matching leave then sees NO_NAME, does not move up, and
      // only clears the marker, so enter and leave stay balanced.
      elementName = NO_NAME;
      return null;
    }

    current = child;

    elementName = null; // will be fetched when next requested
    return getElementName();
  }

  /**
   * Move to the next sibling element, whatever it is. If there is none,
   * the current element is left and null is returned.
   */
  protected QName doNextSibling() 
    throws SerializationException 
    {
    // Once positioned past the last sibling or after a failed enter, further calls keep returning
    // null without moving.
    if(elementName == NO_NAME)
      return null;

    CCElement newElement = getCurrent().getNextSiblingElement();
    if (newElement == null) 
      {
      // Move up to the parent first, then mark NO_NAME. The caller's own leaveElement then clears
      // the marker instead of climbing a second level.
      leaveElement();
      elementName = NO_NAME;
      return null;
      }

    current = newElement;
    elementName = null; // will be fetched when next requested
    return getElementName();
    }

  /**
   * Populate the given Map with the attributes of the current element.
   *
   * The default is to fill the given map with a QName-keyed String mapping
   * for each attribute of the current element of the form:
   * QName("namespaceURI", "attributeName") --> String("attributeValue")
   *
   * @param attributes the Map to fill.
   *
   * @exception SerializationException if there is an error populating the
   * Map.
   */
  protected void doGetAttributes (Map attributes) throws SerializationException
    {
    Element current = getCurrent();
    // At a NO_NAME position there is no element and the map is left untouched.
    if (current == null)
      return;

    NamedNodeMap nodeMap = current.getAttributes();
    int i = nodeMap.getLength();
    
    while (--i >= 0)
      {
      Attr attr = (Attr)nodeMap.item(i);
      String prefix = attr.getPrefix();
      if ("xmlns".equals(prefix) )   // skip namespace decls
        continue;

      String uri = attr.getNamespaceURI();
      String name = attr.getLocalName();

      // skip default namespace decls that have no xmlns: prefix (no namespace URI or the xmlns one)
      if ((uri == null || javax.xml.XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(uri)) && "xmlns".equals(name) )
        continue;

      // Attributes with no namespace have a null URI here and are keyed by their local name with
      // no namespace.
      QName qname = new QName(uri, name);
      attributes.put(qname, attr.getValue());
      }
    }

  public QName getElementName()
    throws SerializationException 
    {
    if(elementName == null){
      Element element = getCurrent();
      // Computed lazily after each move, because the enter and sibling methods reset it to null.
      elementName = new QName(element.getNamespaceURI(), element.getLocalName());
    }
    
    return (elementName == NO_NAME)? null : elementName;
    }
  
  /**
   * Leave the current element and move to its parent element, if any.
   */
  protected void doLeaveElement() throws SerializationException
    {
    if(elementName != NO_NAME){
      CCParentNode parent = getCurrent().getParent();
      // The parent of a top-level element is not a CCElement, so leaving from the top keeps
      // current where it is.
      if(parent instanceof CCElement)
	current = (CCElement)parent;
    }
    elementName = null;
    }

  /**
   * Read a String value from the current element.
   *
   * @throws SerializationException if a String cannot be read.
   */
  protected String doReadString() throws SerializationException
    {
    return readString(getCurrent());
    }

  protected String readString(CCElement el)
    throws SerializationException 
    {
    if (el == null)
      return null;
  
    // An xsi:nil element reads as null, not as its text.
    if(isNil())
      return null;

    String result = el.getText();
    // An element with no text reads as "" rather than null.
    if ( result == null )
      result = "";

    return result;
    }

  /**
   * Resolve the namespace of a QName from its prefix. This is used during the
   * deserialization of the values of attributes and text to look up a prefix
   * found in a QName-valued string.
   *
   * @param prefix the prefix which is part of the QName, from qname="prefix:localName".
   * @param localName the localName which is part of the QName, from qname="prefix:localName".
   *
   * @return a QName.
   */
  protected QName doResolveQName (String prefix, String localName)
         throws SerializationException 
    {
    try {
    return QNameUtils.createQName(prefix,localName,getCurrent());
    } catch (IllegalArgumentException e) {
    // Prefix problems reported as IllegalArgumentException surface as SerializationException; the
    // original exception is not attached.
    throw new SerializationException("failed to resolve QName with prefix='"+prefix+"', localName='"+localName+"'");
    }
    }
  
  /**
   * get the location of the current element as an XPath expression
   * @return the location
   */
  public String getLocation() {
    return XPathUtils.pathToElement(getCurrent());
  }

  ///////////////////////////////////////////////////////////////////
  // MISC METHODS
  ///////////////////////////////////////////////////////////////////

  /**
   * Find the first child of the given Element with the given name.
   *
   * @param ename the QName of the element to move to. If null, the first
   * child element is returned.
   *
   * @return the matching child element, or null if there is none.
   */
  protected Element enterElement (Element el, QName ename) 
    throws SerializationException 
    {
    if (el == null)
      return null;

    String name = null,
           namespace = null;

    if (ename != null) 
      { // _not_ just to get to the top
      namespace = StringUtils.normalizeToNull(ename.getNamespaceURI(),false);
      name = ename.getLocalPart();
      }


    Element child;
    for (child = DOMUtils.getFirstChildElement(el);
         child != null;
         child = DOMUtils.getNextSiblingElement(child)) 
      if (child.getNodeType() == Node.ELEMENT_NODE) 
        {
        // With no name given, the first child element is taken, whatever its name.
        if (ename == null)
          return child;

        String childnm = child.getNamespaceURI();
        // namespace == childnm covers both sides being null; otherwise the URIs must be equal
        // strings.
        if (name.equals(child.getLocalName()) &&
            (namespace == childnm || namespace != null && namespace.equals(childnm)) )
          return child;
        }

    // didn't find it
    return child;
    }

  public CCElement getCurrent() {
    // Callers must expect null while positioned at NO_NAME.
    return (elementName == NO_NAME)? null : current;
  }
  } /* endclass XmlReaderImpl */
