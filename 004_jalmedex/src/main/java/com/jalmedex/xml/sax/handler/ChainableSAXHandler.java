/*
 * Passes SAX parse events down a singly linked chain of handlers, so a subclass can override a
 * callback, do its own work and call the superclass method to pass the event on. Each link holds
 * its successor and a ParserContext. setContext pushes one context down every later link, while
 * setNextHandler copies the successor's context into this link. With no successor, the forwarding
 * callbacks do nothing and resolveEntity returns null. startDocument fails without a context, so a
 * context must reach the chain through setContext or through a successor that already has one
 * before parsing starts.
 */
package com.jalmedex.xml.sax.handler;

import com.jalmedex.utils.I18NHelper;
import com.jalmedex.xml.sax.ParserContext;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public abstract class ChainableSAXHandler extends AbstractSAXHandler
{
  /**
   * Messages are looked up for the CCSAXParser class.
   */
  private static final I18NHelper resources =
                                          I18NHelper.getInstance(com.jalmedex.xml.sax.CCSAXParser.class);

  /**
   * Following link in the chain; null marks the end, where events stop being forwarded.
   */
  protected ChainableSAXHandler nextHandler;
  /**
   * Context shared by the links; it is replaced whenever setNextHandler gets a non-null successor
   * or an earlier link calls setContext.
   */
  protected ParserContext context;

  /**
   * Default constructor.
   */
  public ChainableSAXHandler()
  {
  }

  /**
   * Constructs this instance with the specified next handler in the chain.
   */
  public ChainableSAXHandler(ChainableSAXHandler nextHandler)
  {
    setNextHandler(nextHandler);
  }

  /**
   * Specifies the next handler in the chain.
   *
   * @param nextHandler the next <tt>ChainableSAXHandler</tt>
   */
  public void setNextHandler(ChainableSAXHandler nextHandler)
  {
    this.nextHandler = nextHandler;
    // Adopting the successor's context overwrites any context this link held. Callers that keep
    // their own context must save it and call setContext again afterwards, as SAXHandlerChain
    // does. A null successor leaves the context unchanged.
    if (nextHandler != null)
      context = nextHandler.getContext();
  }

  /**
   * Returns the next handler in the chain.
   */
  public ChainableSAXHandler getNextHandler()
  {
    return nextHandler;
  }

  /**
   * Specifies the parser context for this and all subsequent handler instances in the chain.
   *
   * @param context the <tt>ParserContext</tt>.
   *
   * @see com.jalmedex.xml.sax.ParserContext
   */
  public void setContext(ParserContext context)
  {
    this.context = context;
    // The recursion sets the same context on every later link, so calling it on the first of three
    // links reaches all three; passing null clears the whole tail.
    if (nextHandler != null)
      nextHandler.setContext(context);
  }


  /**
   * Returns the context for this handler - can be <tt>null</tt>.
   */
  public ParserContext getContext()
  {
    return context;
  }

  public void startPrefixMapping(String prefix, String uri) throws SAXException
  {
    if (nextHandler != null)
      nextHandler.startPrefixMapping(prefix, uri);
  }

  public InputSource resolveEntity(String publicId, String systemId) throws SAXException
  {
    if (nextHandler != null)
      return nextHandler.resolveEntity(publicId, systemId);

    // With no successor, no handler resolves the entity, and a null return lets the parser open
    // the system identifier itself.
    return null;
  }

  public void notationDecl(String name, String publicId, String systemId) throws SAXException
  {
    if (nextHandler != null)
      nextHandler.notationDecl(name, publicId, systemId);
  }

  public void unparsedEntityDecl(String name, String publicId, String systemId, String notationName) throws SAXException
  {
    if (nextHandler != null)
      nextHandler.unparsedEntityDecl(name, publicId, systemId, notationName);
  }

  public void startDocument() throws SAXException
  {
    // Each link checks before forwarding, so the first link without a context stops the document
    // and later links never see startDocument.
    if (context == null)
      throw new SAXException(resources.msg("xml.sax.nocontext"));
    if (nextHandler != null)
      nextHandler.startDocument();
  }

  public void endDocument() throws SAXException
  {
    if (nextHandler != null)
      nextHandler.endDocument();
  }

  public void endPrefixMapping(String prefix) throws SAXException
  {
    if (nextHandler != null)
      nextHandler.endPrefixMapping(prefix);
  }

  public void startElement(String uri, String localName, String qname, Attributes attributes) throws SAXException
  {
    if (nextHandler != null)
      nextHandler.startElement(uri, localName, qname, attributes);
  }

  public void endElement(String uri, String localName, String qname) throws SAXException
  {
    if (nextHandler != null)
      nextHandler.endElement(uri, localName, qname);
  }

  public void characters(char[] ch, int start, int length) throws SAXException
  {
    if (nextHandler != null)
      nextHandler.characters(ch, start, length);
  }

  public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException
  {
    if (nextHandler != null)
      nextHandler.ignorableWhitespace(ch, start, length);
  }

  public void processingInstruction(String target, String data) throws SAXException
  {
    if (nextHandler != null)
      nextHandler.processingInstruction(target, data);
  }

  public void skippedEntity(String name) throws SAXException
  {
    if (nextHandler != null)
      nextHandler.skippedEntity(name);
  }
}
