package com.jalmedex.xml.utils;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.net.NetUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Commonly used DOM operations.
 *
 */
public final class DOMUtils {

  public static final String MODULE = "common.xmlutils.DOMUtils";
  private static final Logger logger = LogControl.getLogger( MODULE );

  /** A cache to keep non-validating parsers in memory for reuse */
  private static final List builderCache = new LinkedList();

  /** A cache to keep validating parsers in memory for reuse */
  private static final List validatingBuilderCache = new LinkedList();

  private static DocumentBuilderFactory builderFactory;
  private static DocumentBuilderFactory validatingBuilderFactory;

  /** DocumentBuilder cache statistics */
  public static final ParserCacheStats builderStats = new ParserCacheStats("DocumentBuilder");

  /**
   * Static helpers only; never instantiated.
   */
  private DOMUtils() {
  }

  /**
   * @return A non-validating {@link DocumentBuilder} retrieved
   * from a shared cache.
   */
  public static synchronized DocumentBuilder leaseDocumentBuilder() {
    // Builders are leased from the front of the list. The list has no size limit and grows by one
    // on every release.
    if (builderCache.size() > 0) {
      builderStats.cacheHit();
      return (DocumentBuilder)builderCache.remove(0);
    }

    builderStats.cacheMiss();

    // No entry in cache.  Create a new one.
    try {
      // Lazy creation; getNonValidatingBuilderFactory checks again under the class lock.
      if (builderFactory == null) {
        builderFactory = getNonValidatingBuilderFactory();
      }
      return builderFactory.newDocumentBuilder();

    } catch (ParserConfigurationException e) {
      // ParserConfigurationException is turned into an Error, so callers need not declare it.
      throw new InternalError(
        "failed to get DocumentBuilder: "+e.getClass().getName()+
        ": "+e.getMessage());
    }
  }

  /**
   * Return a DocumentBuilder back into the cache.
   */
  public static synchronized void releaseDocumentBuilder(DocumentBuilder builder) {
    // A null release is ignored and not counted in the statistics.
    if (builder == null) {
      return;
    }

    builderStats.cacheReturn();
    builderCache.add(builder);
  }

  /**
   * @return A validating {@link DocumentBuilder} retrieved
   * from a shared cache.
   */
  public static synchronized DocumentBuilder leaseValidatingDocumentBuilder() {
    // Validating builders have their own list but share builderStats with the non-validating
    // cache, so the counts mix both kinds.
    if (validatingBuilderCache.size() > 0) {
      builderStats.cacheHit();
      return (DocumentBuilder)validatingBuilderCache.remove(0);
    }

    builderStats.cacheMiss();

    // No entry in cache.  Create a new one.
    try {
      // Unlike the non-validating path, the factory is always fetched through its synchronized
      // getter.
      DocumentBuilderFactory factory = getValidatingBuilderFactory();
      return factory.newDocumentBuilder();

    } catch (ParserConfigurationException e) {
      throw new InternalError(
        "failed to get validating DocumentBuilder: "+e.getClass().getName()+
        ": "+e.getMessage());
    }
  }

  /**
   * Return a validating DocumentBuilder back into the cache.
   */
  public static synchronized void releaseValidatingDocumentBuilder(DocumentBuilder builder) {
    if (builder == null) {
      return;
    }

    builderStats.cacheReturn();
    validatingBuilderCache.add(builder);
  }

  private static final synchronized DocumentBuilderFactory getValidatingBuilderFactory() {

    if (validatingBuilderFactory == null) {
      validatingBuilderFactory = newtBuilderFactory(true);
    }

    return validatingBuilderFactory;
  }

  private static final synchronized DocumentBuilderFactory getNonValidatingBuilderFactory() {

    if (builderFactory == null) {
      builderFactory = newtBuilderFactory(false);
    }

    return builderFactory;
  }

  private static final DocumentBuilderFactory newtBuilderFactory(boolean validating) {

    try {
      DocumentBuilderFactory documentbuilderfactory = DocumentBuilderFactory.newInstance();
      // Namespace awareness lets getLocalName and getNamespaceURI return values for parsed nodes.
      documentbuilderfactory.setNamespaceAware(true);
      documentbuilderfactory.setValidating(validating);

      // External entities are switched off only for non-validating factories; validating ones keep
      // the parser defaults.
      if (!validating) {
        // do not resolve external entities in non-validating parsers
        try {
          documentbuilderfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
          documentbuilderfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
          // feature not supported by this parser; keep its defaults
        }
      }

      return documentbuilderfactory;

    } catch (Exception e) {
      // Any failure while building the factory surfaces as an InternalError.
      throw new InternalError("failed to get DocumentBuilderFactory: "+e.getMessage());
    }
  }

  /**
   * Dump statistics from the parser cache in the logs.
   */
  public static final void dumpParserCacheStats() {
    logger.info(builderStats.toString());
  }

  /**
   * Returns the QName of the passed in XML Element.
   *
   * @return The qualified name of the element specified.
   */
  public static final QName getQName(Node node) {
    if (node == null) {
      throw new IllegalArgumentException("QName cannot be empty");
    }
    String namespaceUri = node.getNamespaceURI();
    String localName = node.getLocalName();
    // Nodes created with DOM Level 1 methods have no local name, so the tag name, possibly
    // prefixed, is used instead.
    if (localName == null && node instanceof Element) {
      localName = ((Element)node).getTagName();
    }
    return new QName(namespaceUri, localName);
  }

  /**
   * Parses a given XML Input Source and returns the parsed
   * XML Document.
   *
   * @param src The XML Input Source.
   * @return The parsed XML Document.
   */
  public static final Document parseToDOM(InputSource src) throws IOException, SAXException
  {
    try {
      // Creates a fresh builder on each call instead of leasing one from the cache.
      DocumentBuilder builder = getNonValidatingBuilderFactory().newDocumentBuilder();
      Document result = builder.parse(src);

      return result;
    } catch (ParserConfigurationException e) {
      throw new IOException("failed to get DocumentBuilder: "+e.getMessage());
    }
  }

  /**
   * Parses the XML read from a given URL and returns the parsed
   * XML Document.
   *
   * @param url The URL of the XML.
   * @return The parsed XML Document.
   */
  public static final Document parseToDOM(URL url) throws IOException, SAXException       {

    // The stream is handed to the parser and closed once it is done.
    InputStream inputStream = url.openStream();

    if (inputStream == null) {
      throw new IOException("failed to resolve url " + url.toExternalForm());
    }

    try {
      return parseToDOM(new InputSource(inputStream));
    } finally {
      inputStream.close();
    }
  }

  /**
   * Parses the XML read from a path relative to a context URL and
   * returns the parsed XML Document.
   *
   * @param context The context URL.
   * @param path The path resolved against the context.
   * @return The parsed XML Document.
   */
  public static final Document parseToDOM(URL context, String path)
      throws IOException, SAXException {

    URL url = NetUtils.getURL(context, path);
    InputStream inputStream = url.openStream();
    try {
      return parseToDOM(new InputSource(inputStream));
    } finally {
      inputStream.close();
    }
  }

  /**
   * Creates and returns a new XML Document.
   *
   * @return The newly created XML Document.
   */
  public static final Document createDocument() throws IOException {

    DocumentBuilder builder = null;

    try {
      // The builder goes back to the cache in the finally block even if newDocument throws.
      builder = leaseDocumentBuilder();
      return builder.newDocument();

    } finally {
      if (builder != null) {
        releaseDocumentBuilder(builder);
      }
    }
  }

  /**
   * Get the first child element of the current node.
   *
   * @param parent The parent node of the element.
   * @return The first child element.
   */
  public static final Element getFirstChildElement(Element parent) {

    // Text, comment and other non-element children before the first element are skipped.
    Node node = parent.getFirstChild();
    if (node == null) {
      return null;
    }
    if (node.getNodeType() == Node.ELEMENT_NODE) {
      return (Element)node;
    }
    return getNextSiblingElement(node);
  }

  /**
   * Get the next sibling element of the current node.
   *
   * @param sibling The node whose next sibling is desired.
   * @return The next sibling element or null if there is no
   *         sibling element.
   */
  public static final Element getNextSiblingElement(Node sibling)
  {
    if (sibling == null) {
      return null;
    }

    Node node = sibling.getNextSibling();
    while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
      node = node.getNextSibling();
    }
    return (Element) node;
  }

  /**
   * Resolves the xml:base attribute of the element against the bases of
   * its ancestor elements and the document base URL.
   *
   * @return the URL for the element.
   */
  public static URL getXMLBase(Element element, URL docBaseURL) throws MalformedURLException {
    // With no element, the document base is returned unchanged.
    if (element == null) {
      return docBaseURL;
    }

    URL result = null;

    Node parent = element.getParentNode();
    if (parent != null && parent.getNodeType() == Node.ELEMENT_NODE) {
      // Ancestors are resolved first, so each xml:base is relative to its parent's result: a
      // document base of ".../dir/", root base "sub/" and child base "x.xml" give
      // ".../dir/sub/x.xml".
      result = getXMLBase((Element)parent, docBaseURL);
    }

    // getAttributeNS returns an empty string when the attribute is absent, so resolution keeps the
    // inherited base.
    String xmlBaseAttr = element.getAttributeNS("http://www.w3.org/XML/1998/namespace", "base");

    if (result == null) {
      result = docBaseURL;
    }
    // With no document base and no ancestor result, the method returns null and the element's own
    // xml:base is not used.
    if (result != null) {
      result = new URL(result, xmlBaseAttr);
    }
    return result;
  }

  /**
   * This method returns the element represented by the given path, or null if
   * no elements are found.  Each object is separated by a '/'.  If there is
   * more than one element at a certain level in the hierarchy, the first one
   * will be returned.
   *
   * The root node in the path is not searched for, but is required for purposes
   * of clarity.  If the starting element has a different tag name than the
   * first element in the specified path, then the text "Root tag names do not
   * match!" will be logged and this method will return null.
   *
   * @param start DOM Element which marks where to start the search
   * @param path String
   * @return Element located at the given path or null
   */
  public static Element getElementByPath(Element start, String path) {
    // The path needs at least the root name; an empty path makes nextToken throw
    // NoSuchElementException.
    StringTokenizer tok = new StringTokenizer(path, "/");

    String rootTagName = start.getTagName();
    String expectedRootName = tok.nextToken();
    if (!rootTagName.equals(expectedRootName)) {
      logger.warning("Root tag names do not match! - expected=<"
        + expectedRootName + ">" + " - received=<" + rootTagName + ">");
      return null;
    }

    Element elem = start;
    while (tok.hasMoreTokens() && elem != null) {
      String nextTagName = tok.nextToken();

      // Only direct children are searched, in document order.
      Node node = getChildByTagName(elem, nextTagName);
      if (node != null) {
        if (node.getNodeType() == Node.ELEMENT_NODE) {
          elem = (Element)node;
        }
        else {
          elem = null;
          break;
        }
      }
      else {
        elem = null;
        break;
      }
    }
    return elem;
  }

  private static Element getChildByTagName(Element parent, String tagName) {
    for (Element child = getFirstChildElement(parent); child != null; child = getNextSiblingElement(child)) {
      if (tagName.equals(child.getTagName())) {
        return child;
      }
    }
    return null;
  }

  /**
   * Get the text content of an element.
   *
   * @param elem the element to be examined
   * @return the text value of the element
   */
  public static String getElementText(Element elem) {

    if (elem == null) {
      return null;
    }

    String text = null;

    NodeList list = elem.getChildNodes();
    for (int i=0; i < list.getLength(); i++) {
      Node node = list.item(i);
      // Only the first text node counts; CDATA sections are skipped, and null is returned when
      // there is no text child.
      if (node.getNodeType() == Node.TEXT_NODE) {
          text = node.getNodeValue();
          break;
      }
    }

    return text;
  }

  /**
   * This method adds a new node to the XML document at the specified path, or
   * the element will be created if it does not exist yet.  The path is
   * separated by "/" and there must be a root node that matches the name of
   * the document root.  If there is more than one element at a certain level in
   * the hierarchy, the first one will be used.
   *
   * @param doc XML document for the element
   * @param path String represented by the "/" separated list
   * @param newNode Node to add into the element
   */
  public static void addElementByPath(Document doc, String path, Node newNode) {
    StringTokenizer tok = new StringTokenizer(path, "/");

    Element root = doc.getDocumentElement();
    String rootTagName = root.getTagName();
    String expectedRootName = tok.nextToken();
    // Unlike getElementByPath, a root mismatch here throws instead of returning null.
    if (!rootTagName.equals(expectedRootName)) {
      logger.error("Root tag names do not match! - expected=<"
        + expectedRootName + ">" + " - received=<" + rootTagName + ">");
      throw new IllegalArgumentException("Root tag name not correct");
    }

    Element elem = root;
    while (tok.hasMoreTokens() && elem != null) {
      String nextTagName = tok.nextToken();

      Node node = getChildByTagName(elem, nextTagName);
      if (node != null) {
        if (node.getNodeType() == Node.ELEMENT_NODE) {
          elem = (Element)node;
        }
        else {
          elem = null;
          break;
        }
      }
      else {
        // Missing steps are created without a namespace and appended as the last child.
        Element newElem = doc.createElement(nextTagName);
        elem.appendChild(newElem);
        elem = newElem;
      }
    }

    // Text nodes replace the element's existing text nodes; every other kind of node is simply
    // appended.
    if (elem != null) {

      // Text nodes need to be replaced, and not just added.
      if (newNode.getNodeType() == Node.TEXT_NODE) {
        NodeList nodes = elem.getChildNodes();
        for (int i=nodes.getLength()-1; i >= 0; i--) {
          if (nodes.item(i).getNodeType() == Node.TEXT_NODE) {
            elem.removeChild(nodes.item(i));
          }
        }
      }

      elem.appendChild(newNode);
    }
    else {
      logger.warning("No parent element to add node to: path=" + path
        + " xmlDoc=" + doc);
    }
  }

  /**
   * This method removes an element from the given location.  The location is
   * represented by a "/" delimited string.  If the element cannot be found, a
   * warning will be written to the log.
   *
   * @param doc XML document to get element from
   * @param path String that represents the path to the XML element
   */
  public static void removeElementByPath(Document doc, String path) {
    // The path must begin with the document root's tag name, as getElementByPath requires.
    Element elem = getElementByPath(doc.getDocumentElement(), path);
    if (elem != null) {
      Node parent = elem.getParentNode();
      parent.removeChild(elem);
    }
    else {
      logger.warning("Could not find XML item to remove: " + path);
    }
  }
}
