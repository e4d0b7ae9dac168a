package com.jalmedex.xml;

import com.jalmedex.utils.FilterIterator;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.TypeUtils;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Implementation of Namespaces that uses the DOM Document to keep track of
 * the namespace mappings. It adds and removes xmlns attributes as necessary
 * and reads them as well.
 * <p/>
 * Note that this implementation might be inefficient for things like stylesheet
 * transformations as it has to keep accessing the document structure, although
 * you can get some performance gains by using a parent context which can track
 * the entries (this method is only likely to cause problems if you do a lot of
 * additions and removals).
 */
public class DOMNamespaces extends AbstractNamespaces {
    /**
     * Shared by all instances. With no local name set, it matches every attribute passed to it.
     */
    private static final DeleteHandler DELETE_HANDLER = new DeleteHandler();

    private final Element element;

    // parent namespaces for document context
    private Namespaces context;

    public DOMNamespaces(Element element) {
        this(element, true);
    }

    /**
     * The context is consulted only after the element and its ancestors give no answer.
     */
    public DOMNamespaces(Element element, Namespaces context) {
        this(element, true);
        this.context = context;
    }

    public DOMNamespaces(Element element, Namespaces context, boolean searchParents) {
        super(searchParents);
        this.context = context;
        this.element = element;
    }

    public DOMNamespaces(Element element, boolean searchParents) {
        super(searchParents);
        this.element = element;
    }

    public void clearNamespacePrefixes() {
        // Only this element is visited and never its ancestors. Walking backwards keeps the
        // indexes valid as declarations are removed.
        NamedNodeMap attribs = element.getAttributes();
        for (int i = attribs.getLength() - 1; i >= 0; i--) {
            Attr attr = (Attr) attribs.item(i);
            if ("xmlns".equals(attr.getLocalName()) || "xmlns".equals(attr.getPrefix()))
                element.removeAttributeNode(attr);
        }
    }

    public String setNamespacePrefix(String prefix, String uri) {
        return setNamespacePrefix(element, prefix, uri);
    }

    public static String setNamespacePrefix(
            Element element, String prefix, String uri) {
        // A null URI means removal at this element only, without consulting ancestors or any
        // context.
        if (uri == null)
            return removeNamespacePrefix(element, prefix, false, null);
        Document doc = element.getOwnerDocument();
        Attr attr;
        // A null or empty prefix writes the default declaration xmlns, and any other prefix writes
        // xmlns:prefix. Both are put in the xmlns namespace, which DOM requires for names using
        // the xmlns prefix.
        if (prefix == null || prefix.length() == 0) {
            attr = doc.createAttributeNS(
                    "http://www.w3.org/2000/xmlns/", "xmlns");
        } else {
            attr = doc.createAttributeNS(
                    "http://www.w3.org/2000/xmlns/", "xmlns:" + prefix);
        }
        attr.setNodeValue(uri);
        // This replaces an existing declaration of the same prefix. The return value is the local
        // name of the replaced attribute (the prefix, or "xmlns" for the default), or null if
        // nothing was replaced.
        Attr result = element.setAttributeNodeNS(attr);
        return (result == null) ? null : result.getLocalName();
    }

    public String removeNamespacePrefix(String prefix, boolean recurse) {
        return removeNamespacePrefix(element, prefix, recurse, context);
    }

    public static String removeNamespacePrefix(
            Element element, String prefix, boolean recurse,
            Namespaces contextNamespaces) {
        String result;
        // Remove the attribute at this level and pass a null down to the parent
        // on the downward trip, but if null is specified at the initial call
        // then the default namespace has been specified.
        if ("".equals(prefix))
            prefix = null;
        Attr attr = getXmlnsAttribute(element, prefix);
        if (attr != null) {
            result = attr.getNodeValue();
            element.removeAttributeNode(attr);
        } else {
            result = null;

            if (recurse) {
                Node parentNode = element.getParentNode();
                // The walk stops at the Document node or at any other non-element parent.
                if (parentNode != null && parentNode.getNodeType() == Node.ELEMENT_NODE) {
                    // Ancestors get a null context, so the context is asked at most once, by the
                    // original call, after the whole element chain has missed.
                    result = removeNamespacePrefix((Element) parentNode, prefix, recurse, null);
                }
            }

            // Only remove from the underlying context if not found at
            // this level
            if (result == null && contextNamespaces != null)
                result = contextNamespaces.removeNamespacePrefix(prefix, recurse);
        }
        return result;
    }

    protected String getURIForPrefix(String prefix, boolean includeParent) {
        return getURIForPrefix(element, prefix, includeParent, context);
    }

    public static String getURIForPrefix(
            Element element, String prefix,
            boolean recurse, Namespaces contextNamespaces) {
        if ("".equals(prefix))
            prefix = null;
        String result;
        if (prefix != null) {
            // xml and xmlns are answered before the document is read, so attributes can never
            // rebind them.
            if ("xmlns".equals(prefix))
                return "http://www.w3.org/2000/xmlns/";
            else if ("xml".equals(prefix))
                return "http://www.w3.org/XML/1998/namespace";
        }
        Attr attr = getXmlnsAttribute(element, prefix);
        if (attr != null) {
            result = attr.getValue();
        } else {
            result = null;
            if (recurse) {
                Node parentNode = element.getParentNode();
                if (parentNode != null && parentNode.getNodeType() == Node.ELEMENT_NODE) {
                    result = getURIForPrefix((Element) parentNode, prefix, recurse, null);
                }
            }

            // Only look up in the underlying context if not found at
            // this level
            if (result == null && contextNamespaces != null)
                result = contextNamespaces.getURIForPrefix(prefix);
        }
        return result;
    }

    protected String getPrefixForURI(String uri, boolean includeParent, boolean allowDefault) {
        return getPrefixForURI(element, uri, includeParent, allowDefault, context);
    }

    public static String getPrefixForURI(
            Element element, String uri,
            boolean searchParents, boolean allowDefaultNS, Namespaces contextNamespaces) {
        String result;
        if ("http://www.w3.org/XML/1998/namespace".equals(uri))
            result = "xml";
        else if ("http://www.w3.org/2000/xmlns/".equals(uri))
            result = "xmlns";
        else {
            // The nearest element is searched first, and within each element attributes are taken
            // in map order, so the first matching declaration wins. uri must be non-null because
            // FindValueHandler calls equals on it.
            Attr node = iterate(element, new FindValueHandler(uri, allowDefaultNS), searchParents);
            if (node != null) {
                String prefix = node.getLocalName();
                // The default declaration has the local name xmlns and is reported as the empty
                // prefix.
                result = ("xmlns".equals(prefix)) ? "" : prefix;
            } else if (contextNamespaces != null)
                result = contextNamespaces.getPrefixForURI(uri);
            else
                result = null;
        }
        return result;
    }

    public Namespaces getParentNamespaces() {
        Node parentNode = element.getParentNode();
        if (parentNode != null && parentNode.getNodeType() == Node.ELEMENT_NODE) {
            // A new wrapper is created on every call. It shares this context and searches parents.
            return new DOMNamespaces((Element) parentNode, context);
        }
        return null;
    }

    public int getLocalNamespaceCount() {
        NamedNodeMap attribs = element.getAttributes();
        int i = attribs.getLength();
        int count = 0;
        while (--i >= 0) {
            Attr attr = (Attr) attribs.item(i);
            // Counts both the default xmlns declaration and prefixed xmlns:p declarations.
            if ("xmlns".equals(attr.getLocalName()) || "xmlns".equals(attr.getPrefix()))
                ++count;
        }
        return count;
    }

    public Iterator getLocalNamespacePrefixes() {
        NamedNodeMap attribs = element.getAttributes();
        // Yields "" for the default declaration, which has no DOM prefix, and the declared prefix
        // otherwise.
        return ((attribs == null || attribs.getLength() == 0) ?
                TypeUtils.EMPTY_ITERATOR :
                new FilterIterator(new Iterator() {
                    int pos;

                    public void remove() {
                        // pos already points past the last returned item, so --pos addresses it.
                        // Removal shifts later attributes down by one, so the decremented pos is
                        // the next index to read.
                        Node node = attribs.item(--pos);
                        attribs.removeNamedItemNS(node.getNamespaceURI(), node.getLocalName());
                    }

                    public boolean hasNext() {
                        return pos < attribs.getLength();
                    }

                    public Object next() {
                        if (!hasNext())
                            throw new NoSuchElementException();
                        return attribs.item(pos++);
                    }
                }) {
                    public boolean accept(Object value) {
                        Node node = (Node) value;
                        return ("xmlns".equals(node.getLocalName())
                                || "xmlns".equals(node.getPrefix()));
                    }

                    public Object next() {
                        Node node = (Node) super.next();
                        return (node.getPrefix() == null) ?
                                "" : node.getLocalName();
                    }
                });
    }

    /**
     * Get the xmlns attribute specified by the prefix provided.
     */
    public static Attr getXmlnsAttribute(Element element, String prefix) {
        Attr attr;
        // Better to use a Namespace aware method if available
        if (prefix == null) {
            // The default declaration is found by its qualified name. Prefixed ones are found by
            // namespace and local name, the local name being the prefix itself.
            attr = element.getAttributeNode("xmlns");
        } else {
            attr = element.getAttributeNodeNS("http://www.w3.org/2000/xmlns/", prefix);
        }
        return attr;
    }

    /**
     * Iterate over the element including parents, passing each attribute
     * to the handler for processing. If the handler indicates that
     * processing is complete (returns true) then the iteration will stop
     * and that attribute is returned.
     *
     * @param element this elements attributes will be passed to the handler
     * @param handler the handler that processes each element, once instructed
     *                to stop further iteration will abort
     * @param recurse true to continue up through the parent elements until
     *                either they or this element is exhausted, and false to only process this
     *                element
     */
    private static Attr iterate(Element element, Handler handler, boolean recurse) {
        if (element == null)
            return null;
        if (element.hasAttributes()) {
            NamedNodeMap attribMap = element.getAttributes();
            int count = attribMap.getLength();
            for (int i = 0; i < count; i++) {
                Attr attr = (Attr) attribMap.item(i);
                // The first attribute the handler accepts is returned at once, and later
                // attributes and ancestors are not visited.
                if (handler.handle(attr))
                    return attr;
            }
        }

        if (recurse) {
            Node parentNode = element.getParentNode();
            if (parentNode != null && parentNode.getNodeType() == Node.ELEMENT_NODE) {
                return iterate((Element) parentNode, handler, recurse);
            }
        }
        return null;
    }

    private static interface Handler {
        /**
         * Process a node and return true if this should be the last node
         * processed.
         *
         * @param attr the attribute to test / handle
         */
        boolean handle(Attr attr);
    }

    private static class DeleteHandler implements Handler {
        String uri;

        String localName;

        DeleteHandler() {
        }

        DeleteHandler(String uri, String localName) {
            this.uri = "".equals(uri) ? null : uri;
            this.localName = localName;
        }

        public boolean handle(Attr attr) {
            boolean doDelete = false;
            if (localName == null) {
                doDelete = true;
            } else {
                // An empty uri is treated as null, both in the constructor and here.
                if ("".equals(uri))
                    uri = null;
                // Have to test localName first here to prevent NPE if null
                doDelete = (
                        localName.equals(attr.getLocalName())
                                && StringUtils.stringEquals(uri, attr.getNamespaceURI()));
            }
            // true is returned, which ends the iteration, only when an attribute was actually
            // removed.
            return doDelete ?
                    (attr.getOwnerElement().removeAttributeNode(attr) != null) :
                    false;
        }
    }

    private static class FindValueHandler implements Handler {
        // For each element being processed we check if there is a matching value
        private String value;

        private boolean allowDefault;

        /**
         * Create a handler searching for the xmlns definition with the given
         * value.
         *
         * @param value        the URI of the namespace to find
         * @param allowDefault true if <code>xmlns="theUri"</code> is an acceptable
         *                     match
         */
        public FindValueHandler(String value, boolean allowDefault) {
            this.value = value;
            this.allowDefault = allowDefault;
        }

        /**
         * Matches an xmlns declaration whose value equals the searched URI.
         */
        public boolean handle(Attr attr) {
            // Prefixed declarations are recognised by their prefix, and the default one by its
            // node name only when allowDefault is set. The value comparison is exact string
            // equality.
            return value.equals(attr.getValue())
                    && ("xmlns".equals(attr.getPrefix()) ||
                    (allowDefault && "xmlns".equals(attr.getNodeName())));
        }
    }
}
