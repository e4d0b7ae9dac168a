package com.jalmedex.xml.utils;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.cache.AbstractCacheHelper;
import com.jalmedex.utils.cache.Cache;
import com.jalmedex.utils.net.NetUtils;
import com.jalmedex.xml.DOMNamespaces;
import com.jalmedex.xml.Namespaces;
import com.jalmedex.xml.QNameUtils;
import com.jalmedex.xml.dom.CCDocument;
import com.jalmedex.xml.dom.CCElement;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class DOMUtils {

	public static final String MODULE = "common.xmlutils.DOMUtils";

	private static final Logger logger = LogControl.getLogger(DOMUtils.MODULE);

	private static final QName QNAME_XMLBASE =
		new QName("http://www.w3.org/XML/1998/namespace", "base");

	private DOMUtils()
	{
	}

	/**
	 * The cache for DocumentBuilders.
	 */
	private static final Cache builderCache =
		new Cache("DocumentBuilder",
				new AbstractCacheHelper()
				{
					public Object create()
					{
						try {
							return getNonValidatingBuilderFactory().newDocumentBuilder();
						} catch (ParserConfigurationException e) {
							throw new InternalError(
									"failed to get DocumentBuilder: " +
									e.getClass().getName() + ": " +
									e.getMessage());
						}
					}

					public void reset(Object obj)
					{
					}
				});

	/**
	 * The cache for validating DocumentBuilders.
	 */
	private static final Cache validatingBuilderCache =
		new Cache("ValidatingDocumentBuilder",
				new AbstractCacheHelper()
				{
					public Object create()
					{
						try {
							return getValidatingBuilderFactory().newDocumentBuilder();
						} catch (ParserConfigurationException e) {
							throw new InternalError(
									"failed to get validating DocumentBuilder: " +
									e.getClass().getName() + ": " +
									e.getMessage());
						}
					}

					public void reset(Object obj)
					{
					}
				});

	/**
	 * Cached non-validating DocumentBuilderFactory.
	 */
	private static DocumentBuilderFactory builderFactory;

	/**
	 * Cached validating DocumentBuilderFactory.
	 */
	private static DocumentBuilderFactory validatingBuilderFactory;

	/**
	 * Get the cached DocumentBuilder for general DOM manipulation.
	 *
	 * <p>IMPORTANT: callers <em>MUST</em> call releaseDocumentBuilder() in all
	 * circumstances, or be wary of errors caused by reentering the parser.
	 * The recommended pattern for correct cache handling is as follows:
	 *
	 * <pre><code>
	 * DocumentBuilder builder = null;
	 * ...
	 * try {
	 *     builder = DOMUtils.leaseDocumentBuilder();
	 *     ...
	 * } finally {
	 *     DOMUtils.releaseDocumentBuilder(builder);
	 * }
	 * </code></pre>
	 *
	 * @return leased DocumentBuilder
	 */
	public static synchronized DocumentBuilder leaseDocumentBuilder()
	{
		return (DocumentBuilder)builderCache.lease();
	}

	/**
	 * Release the given DocumentBuilder back to the builder cache, so that it may
	 * be reused. Callers must ensure that they are done with the builder before
	 * releasing it back to the cache.
	 *
	 * @param builder
	 */
	public static synchronized void releaseDocumentBuilder(DocumentBuilder builder)
	{
		builderCache.release(builder);
	}

	/**
	 * Get the cached DocumentBuilder for general DOM manipulation, with
	 * validation enabled.
	 *
	 * <p>IMPORTANT: callers <em>MUST</em> call releaseValidatingDocumentBuilder() in all
	 * circumstances, or be wary of errors caused by reentering the parser.
	 * The recommended pattern for correct cache handling is as follows:
	 *
	 * <pre><code>
	 * DocumentBuilder builder = null;
	 * ...
	 * try {
	 *     builder = DOMUtils.leaseValidatingDocumentBuilder();
	 *     ...
	 * } finally {
	 *     DOMUtils.releaseValidatingDocumentBuilder(builder);
	 * }
	 * </code></pre>
	 *
	 * @return the cached DocumentBuilder
	 * @see #releaseValidatingDocumentBuilder(DocumentBuilder)
	 */
	public static synchronized DocumentBuilder leaseValidatingDocumentBuilder()
	{
		return (DocumentBuilder)validatingBuilderCache.lease();
	}

	/**
	 * Release the given DocumentBuilder back to the builder cache, so that it may
	 * be reused. Callers must ensure that they are done with the builder before
	 * releasing it back to the cache.
	 *
	 * @param builder
	 * @see #leaseValidatingDocumentBuilder()
	 */
	public static synchronized void releaseValidatingDocumentBuilder(DocumentBuilder builder)
	{
		validatingBuilderCache.release(builder);
	}

	private static final synchronized DocumentBuilderFactory getValidatingBuilderFactory()
	{
		if (validatingBuilderFactory == null) {
			validatingBuilderFactory = newBuilderFactory(true); // validating
		}
		return validatingBuilderFactory;
	}

	private static final synchronized DocumentBuilderFactory getNonValidatingBuilderFactory()
	{
		if (builderFactory == null) {
			builderFactory = newBuilderFactory(false); // not validating
		}
		return builderFactory;
	}

	private static final DocumentBuilderFactory newBuilderFactory(boolean validating)
	{
		try {
			DocumentBuilderFactory factory =
				DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setValidating(validating);
			if (!validating) {
				// do not resolve external entities when parsing
				try {
					factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (ParserConfigurationException e) {
					// features not supported by this parser; keep its defaults
				}
			}
			return factory;
		} catch (Exception e) {
			throw new InternalError("failed to get DocumentBuilderFactory: " + e.getMessage());
		}
	}

	public static final void dumpValidatingDocumentBuilderCacheStats()
	{
		logger.info(validatingBuilderCache.dumpCacheStats());
	}

	public static final void dumpDocumentBuilderCacheStats()
	{
		logger.info(builderCache.dumpCacheStats());
	}

	public static final void dumpParserCacheStats()
	{
		dumpDocumentBuilderCacheStats();
	}

	/**
	 * Convert an elements name into a QName.
	 *
	 * @param node the element whose name we want
	 * @return a QName representing <code>node</code>'s QName.
	 */
	public static final QName getQName(Node node)
	{
		if (node == null) {
			throw new IllegalArgumentException("QName cannot be empty");
		}
		String namespaceUri = node.getNamespaceURI();
		String localName = node.getLocalName();
		if (localName == null && node instanceof Element) {
			// no local name on non-namespace-aware nodes; use the tag name
			localName = ((Element)node).getTagName();
		}
		return new QName(namespaceUri, localName);
	}

	public static final Document parseToDOM(InputSource src)
		throws IOException, SAXException
	{
		DocumentBuilder builder = null;
		try {
			builder = DOMUtils.leaseDocumentBuilder();
			return builder.parse(src);
		} finally {
			DOMUtils.releaseDocumentBuilder(builder);
		}
	}

	public static final Document parseToDOM(URL url)
		throws IOException, SAXException
	{
		// pass stream InputSource to generic routine
		InputStream stream = url.openStream();
		if (stream == null) {
			throw new IOException("failed to resolve url " + url.toExternalForm());
		}
		try {
			return parseToDOM(new InputSource(stream));
		} finally {
			stream.close();
		}
	}

	public static final Document parseToDOM(URL context, String systemId)
		throws IOException, SAXException
	{
		// resolve against context
		URL url = NetUtils.getURL(context, systemId);

		// pass stream InputSource to generic routine
		InputStream stream = url.openStream();
		try {
			return parseToDOM(new InputSource(stream));
		} finally {
			stream.close();
		}
	}

	/**
	 * Returns a new, empty DOM Document.
	 *
	 * @return a new, empty DOM Document
	 */
	public static final Document createDocument()
	{
		DocumentBuilder builder = null;
		try {
			builder = DOMUtils.leaseDocumentBuilder();
			return builder.newDocument();
		} finally {
			if (builder != null) {
				DOMUtils.releaseDocumentBuilder(builder);
			}
		}
	}

	/**
	 * Get the first child element of the specified element. If there is no
	 * such element, return null.
	 *
	 * @param parent the Element to find first child element of
	 * @return the first child Element of the specified Element, or null
	 *   if there is no such child.
	 */
	public static final Element getFirstChildElement(Element parent)
	{
		Node node = parent.getFirstChild();
		if (node == null) {
			return null;
		} else if (node.getNodeType() == Node.ELEMENT_NODE) {
			return (Element)node;
		} else {
			return getNextSiblingElement(node);
		}
	}

	/**
	 * Get the next sibling element of the specified sibling element. If there
	 * is no such element, return null. If the node passed in is null, return
	 * null.
	 *
	 * @param sibling the Element to find next sibling element of, or null.
	 * @return the next sibling Element of the specified Element, or null
	 *   if there is no such sibling.
	 */
	public static final Element getNextSiblingElement(Node sibling)
	{
		if (sibling == null) return null;

		// advance to next element
		Node node;
		for (node = sibling.getNextSibling();
			 node != null && node.getNodeType() != Node.ELEMENT_NODE;
			 node = node.getNextSibling()) ;
		return (Element)node;
	}

	/**
	 * Get a list of Elements representing the children of
	 * the given element that match the given namespace and localname. An empty
	 * List is returned if there are no matching elements, never null.
	 *
	 * @param element is the parent element
	 * @param uri is the namespace to match
	 * @param localName is the localname to match
	 *
	 * @return List of elements that match the given namespace and localname, with
	 *  children in document order.
	 */
	public static List getElementsByName(Element element, 
								  String uri, 
								  String localName) 
	{

		List result = Collections.EMPTY_LIST;

		if (element != null && localName != null) {
			// normalize the uri so that null == ""
			uri = StringUtils.normalizeToNull(uri, false);

			// Start at the first element
			Element child = getFirstChildElement(element);
			if (child != null) {

				// Initialised result lazily, only if we actually find something.
				result = new ArrayList();

				do {
					// match on uri and localName
					if (StringUtils.stringEquals(uri, child.getNamespaceURI()) &&
						localName.equals(child.getLocalName())) {

						// Add match to result list
						result.add(child);
					}

					// Move to the next element
					child = getNextSiblingElement(child);
				} while (child != null);
			}
		}

		return result;
	}

	/**
	 * Get the in-effect XML base URL. Note that the base passed in will be used
	 * as the starting base if there are no xml:base attributes in the tree.
	 * 
	 * @param element XML element context to resolve base URL from
	 * @param docBaseURL in-effect base URL according to system that generated document
	 * @return URL constructed from the in-effect XML base uri
	 * @throws MalformedURLException
	 */
	public static URL getXMLBase (Element element, URL docBaseURL)
		throws MalformedURLException
	{
		// if we are at the end, return something sensible
		if (element == null) {
			return docBaseURL;
		}

		// chain evaluation up to parent
		URL parentBase = null;
		Node parent = element.getParentNode();

		if (parent != null && parent.getNodeType() == Node.ELEMENT_NODE) {
			parentBase = getXMLBase ((Element)parent, docBaseURL);
		} else if (docBaseURL != null) {
			parentBase = docBaseURL;
		}

		URL result = parentBase;

		// resolve against xml:base attribute, if there is one
		String xmlBaseAttr = getAttributeNS(element, QNAME_XMLBASE);
		if (xmlBaseAttr != null) {
			result = new URL (parentBase, xmlBaseAttr);
		}

		return result;
	}

	/**
	 * Returns the Element specified by the supplied path, relative to the
	 * context element.
	 */
	public static Element getElementByPath(Element start, String path) {
		StringTokenizer tok = new StringTokenizer(path, "/");
		String rootTagName = start.getTagName();
		String expectedRootName = tok.nextToken();
		if (!rootTagName.equals(expectedRootName)) {
			logger.warning("Root tag names do not match! - expected=<" +
				expectedRootName + ">" +
				" - received=<" + rootTagName + ">");
			return null;
		}

		Element elem = start;
		while (tok.hasMoreTokens() && elem != null) {
			String nextTagName = tok.nextToken();
			Node node = getChildByTagName(elem, nextTagName);
			if (node != null) {
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					elem = (Element)node;
				}
				else {
					elem = null;
				}
			}
			else {
				elem = null;
			}
		}
		return elem;
	}

	private static Element getChildByTagName(Element parent, String tagName) {
		for (Element child = getFirstChildElement(parent);
			 child != null;
			 child = getNextSiblingElement(child)) {
			if (tagName.equals(child.getTagName())) {
				return child;
			}
		}
		return null;
	}

	public static String getElementText(Element elem) {
		if (elem == null) {
			return null;
		}
		String text = null;
		NodeList list = elem.getChildNodes();
		for (int i=0; i<list.getLength(); i++) {
			Node node = list.item(i);
			if (node.getNodeType() == Node.TEXT_NODE) {
				text = node.getNodeValue();
				break;
			}
		}
		return text;
	}

	/**
	 * Appends a node to the element specified by the given path. Creates parents
	 * if they do not exist.
	 *
	 * throws IllegalArgumentException if the root tag name does not match the path.
	 */
	public static void addElementByPath(Document doc, String path, Node newNode) {
		StringTokenizer tok = new StringTokenizer(path, "/");
		Element root = doc.getDocumentElement();
		String rootTagName = root.getTagName();
		String expectedRootName = tok.nextToken();
		if (!rootTagName.equals(expectedRootName)) {
			logger.error("Root tag names do not match! - expected=<" +
				expectedRootName + ">" +
				" - received=<" + rootTagName + ">");
			throw new IllegalArgumentException("Root tag name not correct");
		}

		Element elem = root;
		while (tok.hasMoreTokens() && elem != null) {
			String nextTagName = tok.nextToken();
			Node node = getChildByTagName(elem, nextTagName);
			if (node != null) {
				// Was that the last element?
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					elem = (Element)node;
				}
				else {
					elem = null;
				}
			}
			else {
				// create the element and continue
				Element newElem = doc.createElement(nextTagName);
				elem.appendChild(newElem);
				elem = newElem;
			}
		}

		if (elem != null) {
			// a new text node replaces the existing text children
			if (newNode.getNodeType() == Node.TEXT_NODE) {
				NodeList nodes = elem.getChildNodes();
				for (int i=nodes.getLength()-1; i>=0; i--) {
					if (nodes.item(i).getNodeType() == Node.TEXT_NODE) {
						elem.removeChild(nodes.item(i));
					}
				}
			}

			// For Elements and Attributes, appendChild is the right thing (we assume
			// the caller is clever enough to know what he's doing if he's adding an
			// attribute), but for Text Nodes, we want to clobber anything we
			// point to on the lhs. ie. we really only want to be able
			// to have a single piece of text in a mixed tree right now
			// This means that when we want to remove text, we have to set
			// it to the empty string
			elem.appendChild(newNode);
		}
		else
		{
			logger.warning("No parent element to add node to: path=" + path + " xmlDoc=" + doc);
		}
	}

	/**
	 * Removes an element (including subtree) specified by the path relative to the
	 * document element.
	 */
	public static void removeElementByPath(Document doc, String path) {
		Element elem = getElementByPath(doc.getDocumentElement(), path);
		if (elem != null) {
			Node parent = elem.getParentNode();
			parent.removeChild(elem);
		}
		else {
			logger.warning("Could not find XML item to remove: " + path);
		}
	}

	/**
	 * Gets the value of an attribute, mapping unset attributes to null. This extends
	 * {@link Element#getAttribute(String)}, which returns an empty string for unset
	 * attributes.
	 *
	 * @param element to get the attribute from
	 * @param name name of the attribute
	 * @return the attribute value, or null if not present
	 */
	public static String getAttribute(Element element, String name)
	{
		if (element == null) {
			return null;
		}
		String result = element.getAttribute(name);
		if (result.length() > 0) {
			return result;
		}
		return element.hasAttribute(name) ? result : null;
	}

	/**
	 * Gets the value of a namespaced attribute, mapping unset attributes to null.
	 *
	 * @param element to get the attribute from
	 * @param name qualified name of the attribute
	 * @return the attribute value, or null if not present
	 */
	public static String getAttributeNS(Element element, QName name)
	{
		Attr attr = getAttributeNodeNS(element, name);
		return attr == null ? null : attr.getValue();
	}

	/**
	 * Get the attribute node for a namespaced attribute, mapping unset attributes to null.
	 *
	 * @param element to get the attribute node from
	 * @param name qualified name of the attribute
	 * @return the attribute node, or null if not present
	 */
	public static Attr getAttributeNodeNS(Element element, QName name)
	{
		if (element == null) {
			return null;
		}
		String uri = StringUtils.normalizeToNull(name.getNamespaceURI(), false);
		return element.getAttributeNodeNS(uri, name.getLocalPart());
	}

	/**
	 * Find a child element with a matching QName.
	 */
	public static Element getChildElement(Element element, QName childName) {
		if (element == null || !element.hasChildNodes()) {
			return null;
		}
		if (childName == null) {
			return null; // nothing matches nothing
		}
		for (Element child = DOMUtils.getFirstChildElement(element);
			 child != null;
			 child = DOMUtils.getNextSiblingElement(child)) {
			if (QNameUtils.isMatch(childName, child)) {
				return child;
			}
		}
		return null;
	}

	/**
	 * Get the text value of a node, descending one level for the child if the
	 * relevant child element is found. Text is only returned if the relevant
	 * context can be found and that context is a text node.
	 */
	public static String getTextFromElement (Element element, QName childName)
	{
		if (childName != null) {
			element = getChildElement(element, childName);
		}
		if (element == null) {
			return null;
		}

		// normalize text to merge any adjacent text nodes
		element.normalize();
		Node result = element.getFirstChild();
		return (result instanceof CharacterData) ? ((CharacterData)result).getData() : null;
	}

	/**
	 * Get the value of an attribute, descending one level for the child if the
	 * relevant child element is found.
	 */
	public static String getAttributeFromElement (Element element, QName childName,
												  QName attributeName)
	{
		if (childName != null) {
			element = getChildElement(element, childName);
		}
		if (element == null) {
			return null;
		}

		return getAttributeNS(element, attributeName);
	}

	/**
	 * Finds an ancestor matching the given QName, or null if there is no such
	 * ancestor.
	 */
	public static Element getAncestor (Node node, QName name)
	{
		for (node = (node instanceof Attr)
				? ((Attr)node).getOwnerElement() : node.getParentNode();
			 node instanceof Element;
			 node = node.getParentNode()) {
			if (QNameUtils.isMatch(name, (Element)node)) {
				return (Element)node;
			}
		}
		return null;
	}

	/**
	 * Finds an element by Id, a fragment URI, or with a fragment identifier.
	 * In DOM type terms, this will consider attributes of type ID, and
	 * 'id' attributes, and 'xml:id' attributes.
	 * A null string returns null.
	 */
	public static Element findElementById (Element root, String id)
	{
		if (root == null || id == null || id.length() == 0) return null;

		if (id.charAt(0) == '#') {
			id = id.substring(1);
		}

		// CCDocuments can look up ids directly; fall back to a tree search
		// when that finds nothing.
		if (root instanceof CCElement) {
			CCDocument doc = (CCDocument)root.getOwnerDocument();
			Element result = doc.getElementById(id);

			if (result != null) return result;
		}

		return findElement(root, new IdElementFinder(id));
	}

	/**
	 * Finds an element matching the specified QName, or null.
	 */
	public static Element findElementByQName (Element element, QName name)
	{
		if (element == null || name == null) {
			return null;
		}
		// accept if this matches
		String localName = name.getLocalPart();
		String uri = StringUtils.normalizeToNull(name.getNamespaceURI(), false);
		if (localName.equals(element.getLocalName()) &&
			StringUtils.stringEquals(uri, element.getNamespaceURI())) {
			return element;
		}

		// Start at the first element
		Element child = getFirstChildElement(element);
		if (child == null) {
			return null;
		}

		// check the first two child elements before searching the whole tree
		if (localName.equals(child.getLocalName()) &&
			StringUtils.stringEquals(uri, child.getNamespaceURI())) {
			return child;
		} else {
			// try the next sibling
			child = getNextSiblingElement(child);
			if (child != null && localName.equals(child.getLocalName()) &&
				StringUtils.stringEquals(uri, child.getNamespaceURI())) {
				return child;
			}
		}

		// Can't get it? Glean through the rest of the tree.
		QNameElementFinder finder = new QNameElementFinder(uri, localName);
		return findElement(element, finder);
	}

	/**
	 * Searches through to find the first element that isMatch on the
	 * finder passed in.
	 */
	private static Element findElement(Element root, ElementFinder finder) {
		if (root == null) return null;

		Element result = null;

		// depth-first search over child elements
		for (Element element = getFirstChildElement(root);
			 result == null && element != null;
			 element = getNextSiblingElement(element))
		{
			if (finder.isMatch(element)) {
				result = element;
			} else {
				// recurse
				result = findElement(element, finder);
			}
		}

		return result;
	}

	/**
	 * An interface to be used when we need to search the tree for something.
	 */
	private interface ElementFinder {
		/**
		 * Return true if the element matches the parameters in the finder.
		 */
		public boolean isMatch(Element element);
	}

	/**
	 * An ElementFinder that uses an id passed in to match against.
	 * Note that we don't cull against an XML Schema. That means that
	 * anything with an attribute matching the field called id will
	 * match.
	 */
	private static class IdElementFinder implements ElementFinder {

		String id;

		public IdElementFinder(String id) {
			super();

			this.id = id;
		}

		public boolean isMatch(Element element){
			if(!element.hasAttributes()){
				return false;
			}

			NamedNodeMap attribs = element.getAttributes();
			for(int i = attribs.getLength()-1; i >= 0; i--){
				Attr attr = (Attr) attribs.item(i);

				if ("id".equalsIgnoreCase(attr.getLocalName())
					&& id.equals(attr.getValue())) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * An ElementFinder that uses a QName passed in to match against.
	 */
	private static class QNameElementFinder implements ElementFinder {

		String uri;
		String localName;

		public QNameElementFinder(String uri, String localName) {
			super();

			this.uri = uri;
			this.localName = localName;
		}

		public boolean isMatch (Element element) {
			return
				(StringUtils.stringEquals(uri, element.getNamespaceURI()) &&
				 localName.equals(element.getLocalName()));
		}
	}

	/**
	 * Ensures that the namespace URI in the prefix given is defined in
	 * the supplied element, or anywhere in the scope of the element.
	 * If the namespace was not defined, the element is updated with
	 * an xmlns definition.
	 *
	 * @param element is the element on which to check/update the xmlns attribute.
	 * @param uri is the namespace URI to check for - eg.
	 *        "http://www.w3.org/2001/XMLSchema"
	 * @param preferredPrefix is the preferred prefix to use if the namespace is not defined.
	 * @param defineOnRoot if true, the namespace will always be declared on the root element.
	 */
	public static void ensureNamespaceDefined(Element element,
											  String uri,
											  String preferredPrefix,
											  boolean defineOnRoot) {
		if (element == null) {
			return;
		}

		// make sure that the namespace isn't defined anywhere in the
		// scope of the element, as that would cause us to define the
		// same thing at multiple levels.
		if (DOMNamespaces.getPrefixForURI(element, uri, true, true, null) != null) {
			return;
		}

		if(preferredPrefix == null) {
			// Try a standard.
			preferredPrefix = "ns";
		}

		String prefix = preferredPrefix;
		int match = 0;

		while (DOMNamespaces.getURIForPrefix(element, prefix, true, null) != null) {
			prefix = preferredPrefix + (match++);
		}

		Element target = defineOnRoot ? element.getOwnerDocument().getDocumentElement() : element;

		target.setAttributeNS("http://www.w3.org/2000/xmlns/",
							  "xmlns:" + prefix,
							  uri);
	}

	// methods for DOM manipulation

	/**
	 * Set an attribute with a namespace QName. The namespace is added if
	 * necessary.
	 *
	 * @param element to add attribute to
	 * @param name qualified name of the attribute
	 * @param value attribute value
	 */
	public static void setAttribute(Element element, QName name, String value)
	{
		setAttribute(element, name, value, null);
	}

	/**
	 * Set an attribute with a namespace QName. The namespace is added if
	 * necessary.
	 *
	 * @param element to add attribute to
	 * @param name qualified name of the attribute
	 * @param value attribute value
	 * @param namespaces in-scope namespace mappings, or null to use the
	 * mappings in scope at the element
	 */
	public static void setAttribute(Element element,
									QName name,
									String value,
									DOMNamespaces namespaces)
	{
		if (namespaces == null) {
			namespaces = new DOMNamespaces(element, true); // include ancestor scopes
		}
		String uri = name.getNamespaceURI();
		if (uri.length() == 0) {
			element.setAttribute(name.getLocalPart(), value);
		}
		else {
			String qname = QNameUtils.toString(name, namespaces, true);
			element.setAttributeNS(uri, qname, value);
		}
	}

	/**
	 * Create an element in the context namespace scope of the given context.
	 *
	 * @param context in-scope context to get document and namespace context from
	 * @param name QName of new element
	 * @return new element in the context namespace scope
	 */
	public static Element createElement(Element context, QName name)
	{
		if (context == null) {
			return createElement(null, name, null);
		}
		else {
			// include ancestor scopes
			return createElement(context.getOwnerDocument(), name,
								 new DOMNamespaces(context, true));
		}
	}

	/**
	 * Create an element in the given namespace scope.
	 *
	 * @param doc document to create new element in
	 * @param name QName of new element
	 * @param namespaces namespace context in which the element will exist
	 */
	public static Element createElement(Document doc, QName name, Namespaces namespaces)
	{
		if (doc == null) throw new IllegalArgumentException("null Document");
		if (name == null) throw new IllegalArgumentException("null name");

		String uri = name.getNamespaceURI();
		if (uri.length() == 0) { // null URI
			return doc.createElementNS(null, name.getLocalPart());
		}

		// generate element tag name, being wary of pre-existing prefixes
		boolean addNS = false;
		String prefix;
		if (namespaces == null) {
			prefix = "ns"; // no mappings
		}
		else {
			prefix = namespaces.getPrefixForURI(uri);
		}
		if (prefix == null) {
			// no mapping for namespace
			addNS = true;
			int i;
			for (i = 0;; i++) {
				// find first unused
				prefix = "ns" + i;
				if (namespaces.getPrefixForURI(uri) == null) {
					break;
				}
			}
		}
		String qname = (prefix.length() == 0 ? "" : prefix + ":") + name.getLocalPart();
		Element result = doc.createElementNS(uri, qname);

		// add namespace definition to element
		if (namespaces == null || addNS) {
			result.setAttributeNS(
				"http://www.w3.org/2000/xmlns/", "xmlns:" + prefix, uri);
		}

		return result;
	}

	/**
	 * Add an element to the given element with the given name.
	 *
	 * @param parent element to add the new element to
	 * @param childName QName of the element to add
	 * @return the new element
	 */
	public static Element addElement(Element parent, QName childName)
	{
		Element result = createElement(parent, childName);
		parent.appendChild(result);
		return result;
	}

	/**
	 * Add an element with the given text to the given element with the given name.
	 *
	 * @param parent element to add the new element to
	 * @param childName QName of the element to add
	 * @param text to insert into the new element
	 * @return the new element enclosing the text
	 */
	public static Element appendTextElement(Element parent, QName childName, String text)
	{
		if (parent == null) throw new IllegalArgumentException("parent null");
		Element textParent = parent;

		// may not want to enclose text in tag
		if (childName != null) {
			textParent = createElement(parent, childName);
			parent.appendChild(textParent);
		}
		textParent.appendChild(textParent.getOwnerDocument().createTextNode(text));
		return textParent;
	}
}
