package com.jalmedex.xml.dom;

import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.xml.utils.XmlUtils;

import java.io.IOException;
import java.io.Writer;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An uninitialised attribute node can occur if none of
 * the initAttr() methods is called. Currently, there is
 * no way to avoid this because Attr is intended to be
 * reusable.
 */
public class CCAttr extends CCParentNode implements Attr {

    /**
     * Same cached Class lookup as the other classes. ccAttrClass has no initializer, so the value
     * assigned here stays.
     */
    private static final I18NHelper resources = I18NHelper.getInstance(CCAttr.ccAttrClass == null
         ? (ccAttrClass = classForName("com.jalmedex.xml.dom.CCAttr")) : CCAttr.ccAttrClass);

    // The element owning this attribute, or null
    CCElement ownerElement;

    /**
     * Holds the value as a plain string until a child is requested. createChildren then adds an
     * equivalent Text node.
     */
    String stringValue;

    boolean isSpecified = true;

    String uri;
    String localName;
    String prefix;
    String qualifiedName;
    boolean isXmlns;

    /**
     * Creates an uninitialised attr node.
     * It must be initialized with one of its initAttr()
     * methods before being used.
     */
    CCAttr() {}

    CCAttr(CCDocument ownerDocument, String namespaceUri, String qname) throws DOMException {
        initAttr(ownerDocument, namespaceUri, qname);
    }

    CCAttr(CCDocument ownerDocument, String name) {
        initAttr(ownerDocument, null, name);
    }

    CCAttr(CCDocument ownerDocument, String uri, String localName, String prefix) throws DOMException {
        initAttr(ownerDocument, uri, localName, prefix);
    }

    /**
     * Resets every field so a reused instance carries nothing over. The qualified name is split at
     * the first colon; a leading colon is rejected.
     */
    final void initAttr(CCDocument owner, String namespaceUri, String qname) {
        super.initChildNode(owner);
        ownerElement = null;
        stringValue = null;
        isSpecified = true;
        firstChild = null;

        // some validations first
        uri = StringUtils.normalizeToNull(namespaceUri, false);
        // For example, "xsi:type" gives prefix "xsi" and localName "type", and "type" gives a null
        // prefix.
        int index = qname.indexOf(':');

        if (index < 0) {
            localName = qname;
            prefix = null;
        } else {
            if (index == 0) {
                throw new DOMException(
                    DOMException.INVALID_CHARACTER_ERR,
                    resources.msg("xml.dom.attr.qname"));
            } else {
                prefix = qname.substring(0, index);
                localName = qname.substring(index + 1);
            }
        }
        qualifiedName = qname;
        // True for a bare "xmlns" or any prefix beginning with "xmlns".
        isXmlns = (prefix == null && "xmlns".equals(localName)) || (prefix != null && prefix.startsWith("xmlns"));
    }

    /**
     * Non-namespace form: no URI or prefix, and not specified until a value is assigned. Any name
     * starting with "xmlns", such as "xmlns:a", counts as a namespace declaration.
     */
    final void initAttr(CCDocument owner, String name) {
        super.initChildNode(owner);

        stringValue = null;
        ownerElement = null;
        isSpecified = false; // since the value hasn't been assigned
        firstChild = null;

        uri = null;
        prefix = null;
        localName = name;
        qualifiedName = name;
        isXmlns = (name.startsWith("xmlns"));
    }

    final void initAttr(CCDocument owner, String uri, String localName, String prefix) {
        super.initChildNode(owner);
        ownerElement = null;
        stringValue = null;
        isSpecified = true;
        // Left null so getNodeName builds it from prefix and localName on first use.
        qualifiedName = null;
        firstChild = null;

        this.uri = StringUtils.normalizeToNull(uri, false);
        this.localName = localName;
        this.prefix = StringUtils.normalizeToNull(prefix, false);

        // Both this test and the URI check below use the arguments as passed, not the normalized
        // fields.
        this.isXmlns = (prefix != null && "xmlns".equals(prefix))
            || (prefix == null && "xmlns".equals(localName));
        
        if (isXmlns && uri == null) {
            throw new DOMException(
                DOMException.NAMESPACE_ERR,
                resources.msg("xml.dom.ns.uri.null"));
        }
    }

    /**
     * Returns the qualified name, built lazily from prefix and local name.
     */
    public String getNodeName() {
        // Cached after the first build. For example, prefix "xsi" and localName "type" give
        // "xsi:type".
        if (qualifiedName == null) {
            qualifiedName = prefix == null ? localName : prefix + ':' + localName;
        }
        return qualifiedName;
    }

    public String getName() {
        return getNodeName();
    }

    public String getLocalName() {
        return localName;
    }

    public String getNamespaceURI() {
        return uri;
    }

    public Element getOwnerElement() {
        return ownerElement;
    }

    public boolean getSpecified() {
        return isSpecified;
    }

    /**
     * Mutators
     */
    public void setSpecified(boolean isSpecified) {
        this.isSpecified = isSpecified;
    }

    /**
     * Returns the string value if set, otherwise the concatenated values of the children.
     */
    public String getValue() {
        // A string value always wins over children. With neither, the value is the empty string.
        if (stringValue != null) {
            return stringValue;
        }
        if (firstChild == null) {
            // no value and no children
            return "";
        } else if (firstChild.nextSibling == null) {
            return firstChild.getNodeValue();
        } else {
            String firstNodeValue = firstChild.getNodeValue();
            // The capacity is four times the first child's length as a sizing guess; a
            // 10-character first value reserves 40.
            StringBuffer buf = new StringBuffer(firstNodeValue.length() << 2);
            buf.append(firstNodeValue);
            CCChildNode node = firstChild.nextSibling;
            while (node != null) {
                buf.append(node.getNodeValue());
                node = node.nextSibling;
            }
            return buf.toString();
        }
    }

    /**
     * @throws   DOMException NO_MODIFICATION_ALLOWED_ERR
     */
    public void setValue(String value) throws DOMException {
        // On a namespace declaration, the owning element's prefix mapping is replaced too. "" is
        // the default namespace (plain xmlns); otherwise the local name is the prefix, so
        // "xmlns:foo" maps "foo".
        checkModifiable("setValue");

        CCElement parent = (CCElement) getParent();
        if (isXmlns && parent != null) {
            String nsPrefix = (getPrefix() == null)? "" : getLocalName();
            parent.doRemoveNamespacePrefix(nsPrefix, false);
            parent.doAddNamespacePrefix(nsPrefix, value, false);
        }

        // Children are dropped so the new string is the only source of the value.
        removeAllChildren();
        stringValue = value;
    }

    public short getNodeType() {
        return Node.ATTRIBUTE_NODE;
    }

    // DOM Level 2

    /**
     * The namespace prefix of this node, or <code>null</code> if it is
     * unspecified.
     */
    public String getPrefix() {
        return prefix;
    }

    /**
     * 
     * @param prefix
     *   The prefix of this node.
     * @throws DOMException
     *   NAMESPACE_ERR: Raised if the prefix of an xmlns attribute is changed,
     *   or if the prefix is set to xmlns.
     */
    public void setPrefix(String prefix) throws DOMException {
        // An empty prefix becomes null before the namespace checks.
        prefix = StringUtils.normalizeToNull(prefix, false);

        // namespace rules 1.
        // xmlns should always be prefix
        if (isXmlns) {
            // The prefix of a namespace declaration cannot change; passing "xmlns" is accepted and
            // changes nothing.
            if (!"xmlns".equals(prefix)) {
                throw new DOMException(
                    DOMException.NAMESPACE_ERR,
                    resources.msg("xml.dom.attr.prefix.change"));
            }
            return;
        }

        // check if prefix is not xmlns
        if ("xmlns".equals(prefix)) {
            throw new DOMException(
                DOMException.NAMESPACE_ERR,
                resources.msg("xml.dom.attr.prefix.to.xmlns"));
        }

        // set in the new prefix
        this.prefix = prefix;

        // reset the qualified name so it is rebuilt
        if (qualifiedName != null) {
            // Cleared so the next getNodeName or write uses the new prefix.
            qualifiedName = null;
        }
    }

    /*---------------------------------------------------------------------*/
    /*
     * package-visible internal methods
     */
    /*---------------------------------------------------------------------*/

    /**
     * Attributes have no parent; the call is ignored.
     */
    void setParent(CCParentNode parent) throws DOMException {
        // override to do nothing...
    }

    /*---------------------------------------------------------------------*/
    /*
     * methods added from CCParentNode/CCChildNode that need
     * fall-through behaviour
     */
    /*---------------------------------------------------------------------*/

    public String getNodeValue() throws DOMException {
        return getValue();
    }

    public void setNodeValue(String nodeValue) throws DOMException {
        setValue(nodeValue);
    }

    public Node cloneNode(boolean deep) {
        CCAttr clone = (CCAttr) super.cloneNode(deep);
        // The clone belongs to no element until it is attached.
        clone.ownerElement = null; // "clone" is independent
        return clone;
    }

    public boolean hasChildNodes() {
        // Each child accessor first turns a string-only value into a Text node, so the DOM child
        // view matches getValue.
        createChildren();
        return super.hasChildNodes();
    }

    public NodeList getChildNodes() {
        createChildren();
        return super.getChildNodes();
    }

    public Node appendChild(Node newChild) throws DOMException {
        createChildren();
        return super.appendChild(newChild);
    }

    public Node getFirstChild() {
        createChildren();
        return super.getFirstChild();
    }

    public Node getLastChild() {
        createChildren();
        return super.getLastChild();
    }

    /**
     * @see   org.w3c.dom.Node
     */
    public Node insertBefore(Node newChild, Node refChild) throws DOMException {
        // These child operations do not call createChildren, so a value held only in stringValue
        // counts as having no children here.
        if (firstChild == null) {
            return null; // no children, so refChild does not exist
        }
        return super.insertBefore(newChild, refChild);
    }

    /**
     * @see   org.w3c.dom.Node
     */
    public Node removeChild(Node node) throws DOMException {
        if (firstChild == null) {
            return null; // no children, so child does not exist
        }
        return super.removeChild(node);
    }

    /**
     * remove this node's children.
     */
    public void removeAllChildren() {
        if (firstChild == null) {
            return; // nothing to do..
        }
        super.removeAllChildren();
    }

    /**
     * @see   org.w3c.dom.Node
     */
    public Node replaceChild(Node newChild, Node oldChild) throws DOMException {
        if (firstChild == null) {
            return null; // no children, so old child does not exist
        }
        return super.replaceChild(newChild, oldChild);
    }

    /**
     * Creates a Text child holding 'stringValue' if there are no children yet.
     */
    private void createChildren() {
        // stringValue is cleared, so the child holds the value from then on.
        if (stringValue != null && firstChild == null) {
            firstChild = (CCChildNode) getOwner().createTextNode(stringValue);
            stringValue = null;
        }
    }

    public boolean isXmlns() {
        return isXmlns;
    }

    /*---------------------------------------------------------------------*/
    /*
     * internal
     */
    /*---------------------------------------------------------------------*/

    public void write(CCNode node, Writer out) throws IOException {
        out.write(' ');

        // Uses the cached name when present, otherwise prefix:localName, matching getNodeName.
        if (qualifiedName != null) {
            out.write(qualifiedName);
        } else {
            if (prefix != null) {
                out.write(prefix);
                out.write(':');
            }
            out.write(localName);
        }
        out.write("=\"");

        try {
            // An IllegalArgumentException from cleaning is rethrown as IOException, so callers of
            // write handle one exception type.
            out.write(XmlUtils.cleanString(getValue()));
        } catch (IllegalArgumentException e) {
            throw new IOException("invalid attribute value. " + e.getMessage());
        }

        out.write('"');
    }

    /**
     * Cached class object used for the resources lookup.
     */
    static Class ccAttrClass;
    /**
     * Turns a missing class into an Error so this can be used from a static initializer.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }

}
