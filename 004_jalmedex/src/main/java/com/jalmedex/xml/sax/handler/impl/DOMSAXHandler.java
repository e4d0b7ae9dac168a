/*
 * Builds a DOM tree from SAX events, either into a supplied Document or into a new one created by
 * CCDOMImplementation. currentNode tracks the open element: startElement appends a new element to
 * it and descends, and endElement climbs back to the parent. Character data becomes text nodes at
 * once, or, when normalizing, is gathered in possibleContent and written as one text node at the
 * next element boundary. Character chunks that begin with the comment opener become comment nodes.
 * Of the events overridden here, only startDocument and notationDecl reach a next handler.
 */
package com.jalmedex.xml.sax.handler.impl;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.xml.dom.CCDOMImplementation;
import com.jalmedex.xml.sax.PrefixMappingReplayable;
import com.jalmedex.xml.sax.handler.ChainableSAXHandler;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * An implementation of the SAX <tt>DocumentHandler</tt> that constructs a DOM tree.
 * Processing instructions cause a <tt>SAXException</tt>.
 */
public class DOMSAXHandler  extends ChainableSAXHandler
  implements PrefixMappingReplayable
{
  private static final I18NHelper resources =
                                  I18NHelper.getInstance(DOMSAXHandler.cachedCCSAXParserClass == null ? (DOMSAXHandler.cachedCCSAXParserClass = classForName("com.jalmedex.xml.sax.CCSAXParser")) : DOMSAXHandler.cachedCCSAXParserClass);

  private static final Logger logger =
                                  LogControl.getLogger(DOMSAXHandler.cachedDOMSAXHandlerClass == null ? (DOMSAXHandler.cachedDOMSAXHandlerClass = classForName("com.jalmedex.xml.sax.handler.impl.DOMSAXHandler")) : DOMSAXHandler.cachedDOMSAXHandlerClass);

  /**
   * The OPT_ values are bit flags meant to be combined with bitwise OR and passed to setOptions.
   */
  public static final int OPT_KEEPCOMMENTS = 1;

  public static final int OPT_KEEPMIXED  = 2;

  public static final int OPT_NORMALIZE  = 4;

  private Document document;
  private Document suppliedDocument;
  private Node     currentNode;
  /**
   * These are the defaults until setOptions is called. setOptions replaces all three, so
   * setOptions(OPT_NORMALIZE) gives normalize true, keepMixed false and keepComments false.
   */
  private boolean  keepMixed    = true,
                   keepComments = true,
                   normalize    = false;
  /**
   * Character data is ignored until the first element starts. When keepMixed is off, it is ignored
   * again after any element ends, until the next element starts.
   */
  private boolean  acceptChars;

  /**
   * Holds text not yet written when normalize is on, so that adjacent character chunks form a
   * single text node.
   */
  private StringBuffer possibleContent;

  /**
   * Sets parser options.
   */
  public void setOptions (int options)
  {
    this.keepMixed = (options & OPT_KEEPMIXED) != 0;
    this.keepComments = (options & OPT_KEEPCOMMENTS) != 0;
    this.normalize = (options & OPT_NORMALIZE) != 0;
  }

  /**
   * Returns the document.
   */
  public Document getDocument()
  {
    // Before the first parse this returns the supplied document, and afterwards it returns the one
    // built into.
    return document == null ? suppliedDocument : document;
  }

  /**
   * Specifies the document to build into.
   */
  public void setDocument(Document doc)
  {
    this.suppliedDocument = doc;
  }

  /**
   * Returns the <tt>Element</tt> that was parsed by this parser.
   */
  public Element getParsedElement()
  {
    // The root element is never appended to the document, so its parent is null and endElement
    // leaves currentNode on it. After a full parse, this method therefore returns the root.
    return (Element)currentNode;
  }

  /**
   * Called after the start tag of an element in order to replay the specified
   * namespace prefix mappings.
   */
  public void replayPrefixMapping(String prefix, String uri) throws SAXException
  {
    String tag;
    // A null or empty prefix declares the default namespace as xmlns. A prefix such as p produces
    // the attribute xmlns:p in the xmlns namespace.
    if (prefix == null || prefix.length() == 0)
      tag = "xmlns";
    else
      tag = "xmlns:" + prefix;
    ((Element)currentNode).setAttributeNS("http://www.w3.org/2000/xmlns/", tag, uri);
  }

  public void notationDecl(String name, String publicId, String systemId) throws SAXException
  {
    super.notationDecl(name, publicId, systemId);
  }

  public void startDocument() throws SAXException
  {
    super.startDocument();
    if (suppliedDocument != null)
      document = suppliedDocument;
    else
      document = CCDOMImplementation.instance.createDocument(null, null, null);
    // Resetting these fields lets one handler instance be reused for several parses.
    currentNode = null;

    acceptChars = false;
    if (possibleContent == null)
      possibleContent = new StringBuffer(128);
    else
      possibleContent.delete(0, possibleContent.length());

    // Asks the shared context to keep prefix mappings, so startElement can replay them onto each
    // element as xmlns attributes.
    context.storePrefixMappings(true);
  }

  /**
   * Nothing is forwarded here, and the built tree stays available through getDocument and
   * getParsedElement.
   */
  public void endDocument() throws SAXException
  {
  }

  /**
   * Receive notification of the start of an element.
   */
  public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
  {
    // The qualified name is used, so the element keeps the prefix it had in the source.
    Element element = document.createElementNS(uri, qName);

    // The first element has no current node to attach to, so it becomes a detached root.
    if (currentNode != null)
    {
      int length = possibleContent.length();
      if (length > 0)
      {
        // Pending text before a child element is kept only when both keepMixed and normalize are
        // set, and it is discarded otherwise.
        if (keepMixed && normalize)
          currentNode.appendChild(document.createTextNode(possibleContent.toString()));
        possibleContent.delete(0, possibleContent.length());
      }

      currentNode.appendChild(element);
    }
    currentNode = element;

    if (attributes != null)
    {
      int size = attributes.getLength();
      for (int i = 0; i < size; i++)
      {
        String attrUri = attributes.getURI(i);
        // SAX reports no namespace as an empty string, while DOM expects null, so the empty string
        // is mapped to null.
        if (attrUri != null && attrUri.length() == 0)
          attrUri = null;
        element.setAttributeNS(attrUri, attributes.getQName(i), attributes.getValue(i));
      }
    }
    // Prefix mappings are replayed after the ordinary attributes, and replayPrefixMapping adds
    // them to this new element.
    context.replayPrefixMappings(this);
    acceptChars = true;
  }

  /**
   * Receive notification of the end of an element.
   */
  public void endElement(String uri, String localName, String qName) throws SAXException
  {
    int length = possibleContent.length();
    if (length > 0)
    {
      // Text gathered at an element's end is always appended, whatever keepMixed is set to.
      currentNode.appendChild(document.createTextNode(possibleContent.toString()));
      possibleContent.delete(0, possibleContent.length());
    }
    Node parent = currentNode.getParentNode();
    // The detached root has no parent, so currentNode stays on it after the root ends.
    if (parent != null)
      currentNode = parent;

    if (!keepMixed)
      acceptChars = false;
  }

  /**
   * Receive notification of character data; text starting with "&lt;!--" is
   * turned into a comment node.
   */
  public void characters(char[] ch, int start, int length) throws SAXException
  {
    if (acceptChars && currentNode != null)
    {
      // A chunk of at least 8 characters starting with the comment opener counts as a comment. The
      // first 4 and last 3 characters are stripped, so a 9-character chunk yields a 2-character
      // comment from offset start+4.
      if ((length > 7) && (ch[start] == '<') && (ch[start + 1] == '!') &&
        (ch[start + 2] == '-') && (ch[start + 3] == '-'))
      {
        if (keepComments)
        {
          if (normalize)
          {
            // Pending text is flushed first, so the text node comes before the comment in document
            // order.
            int psLen = possibleContent.length();
            if (psLen > 0)
            {
              currentNode.appendChild(document.createTextNode(possibleContent.toString()));
              possibleContent.delete(0, possibleContent.length());
            }
          }
          currentNode.appendChild(document.createComment(
            new String(ch, start + 4, length - 7)));
        }
      }
      else if (normalize)
      {
        possibleContent.append(ch, start, length);
      }
      else
      {
        currentNode.appendChild(document.createTextNode(
          new String(ch, start, length)));
      }
    }
  }

  /**
   * Receive notification of ignorable whitespace in element content.
   */
  public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException
  {
    // Ignorable whitespace is only logged and never added to the tree.
    logger.debug("IGNORABLEWHITESPACE: start=" + start + ",length=" + length);
  }

  /**
   * Receive notification of a processing instruction.
   */
  public void processingInstruction(String target, String data)
    throws SAXException
  {
    // Any processing instruction aborts the parse.
    throw new SAXException(resources.msg("xml.sax.soap.dtd"));
  }

  static Class cachedCCSAXParserClass;
  static Class cachedDOMSAXHandlerClass;

  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
