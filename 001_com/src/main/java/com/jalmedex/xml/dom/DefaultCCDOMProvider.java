/*
 * Acts as a factory for CC DOM nodes: every method builds one node by passing its arguments
 * unchanged to the matching constructor, with no checks or caching, so each call returns a new
 * object. Only getDocument does more, giving the new document a reference back to this provider.
 */
package com.jalmedex.xml.dom;

import org.w3c.dom.DOMException;

public class DefaultCCDOMProvider
  implements CCDOMProvider
{
  public DefaultCCDOMProvider()
  {
  }


  public CCDocument getDocument()
    throws DOMException
  {
    CCDocument result = new CCDocument();
    // Links the new document to this provider before it is returned, so the document carries the
    // provider that made it.
    result.setProvider( this );
    return result;
  }

  /**
   * Three overloads cover a plain name, a namespace URI with a qualified name, and a URI with
   * local name and prefix given separately; the getAttr overloads follow the same pattern.
   */
  public CCElement getElement(CCDocument owner, String name)
    throws DOMException
  {
    return new CCElement( owner, name );
  }

  public CCElement getElement(CCDocument owner, String namespaceUri, String qname)
    throws DOMException
  {
    return new CCElement( owner, namespaceUri, qname );
  }

  public CCElement getElement(CCDocument owner, String uri, String localName, String prefix)
    throws DOMException
  {
    return new CCElement( owner, uri, localName, prefix );
  }

  public CCAttr getAttr(CCDocument ownerDocument, String namespaceUri, String qname)
    throws DOMException
  {
    return new CCAttr( ownerDocument, namespaceUri, qname );
  }

  public CCAttr getAttr(CCDocument ownerDocument, String name)
    throws DOMException
  {
    return new CCAttr( ownerDocument, name );
  }

  public CCAttr getAttr(CCDocument ownerDocument, String uri, String localName, String prefix)
    throws DOMException
  {
    return new CCAttr( ownerDocument, uri, localName, prefix );
  }

  /**
   * The escaped flag is handed to CCText unchanged.
   */
  public CCText getText(CCDocument ownerDocument, String data, boolean escaped)
    throws DOMException
  {
    return new CCText( ownerDocument, data, escaped );
  }

  public CCCDataSection getCDataSection(CCDocument ownerDocument, String data)
    throws DOMException
  {
    return new CCCDataSection( ownerDocument, data );
  }

  public CCComment getComment(CCDocument ownerDocument, String data)
    throws DOMException
  {
    return new CCComment( ownerDocument, data );
  }

  public CCEntityReference getEntityReference(CCDocument ownerDocument, String name)
    throws DOMException
  {
    return new CCEntityReference( ownerDocument, name );
  }

  public CCProcessingInstruction getProcessingInstruction(CCDocument ownerDocument, String target, String data)
    throws DOMException
  {
    return new CCProcessingInstruction( ownerDocument, target, data );
  }
}
