package com.jalmedex.xml.dom;

import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.utils.collections.CollectionsFactory;
import com.jalmedex.xml.NamespaceLookup;
import com.jalmedex.xml.utils.XmlUtils;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.TypeInfo;

/**
 * CCElement represents an XML element in a document tree. Elements may have
 * attributes associated with them; since the Element interface inherits from
 * Node, the generic Node interface method getAttributes may be used to retrieve
 * the set of all attributes for an element.
 *
 * The element also keeps its own namespace prefix mappings, which are looked up
 * through the parent chain when not found locally.
 */
public class CCElement extends CCParentNode implements Element, NamespaceLookup {

    /** The localized message resources. */
    private static final I18NHelper resources = I18NHelper.getInstance(CCAttr.class);

    /** The namespace URI, if any, for this element. */
    String uri;
    /** The local name, within namespace. */
    String localName;
    /** The qualified name (prefix + ':' + localName). */
    String qNameString;
    /** The expanded name as an QName object. */
    QName qName;
    /** The namespace prefix, if any, for this element. */
    String prefix;

    /** Attribute list. */
    CCAttr firstAttribute;
    /** Last attribute in the list. */
    CCAttr lastAttribute;
    /** Number of attributes. */
    int attributeCount;
    /** Single-item cache. */
    CCAttr lastUsedAttr;
    /** Position of last item in cache */
    int lastUsedAttrPos;

    /** Ns URI => Ns prefix mappings for this node only. Null if none. */
    Map uriMap;
    /** Ns prefix => Ns URI mappings for this node only. Null if none. */
    Map prefixMap;
    /** Has a default/current namespace at this level? */
    boolean hasDefaultNS;

    // Constructors ....................................

    /**
     * Creates a new CCElement with no namespace URI.
     * @param owner the parent document this node belongs to
     * @param name the qualified name of the new node
     */
    protected CCElement(CCDocument owner, String name) {
        initElement(owner, name);
    }

    /**
     * Creates a new CCElement with the namespace URI supplied by the caller.
     * @param owner the parent document this node belongs to
     * @param namespaceUri the name space
     * @param qname the qualified name of the new node
     */
    protected CCElement(CCDocument owner, String namespaceUri, String qname) {
        initElement(owner, namespaceUri, qname);
    }

    /**
     * Supplies all the naming information.
     */
    protected CCElement(CCDocument owner, String uri, String localName, String prefix) {
        initElement(owner, uri, localName, prefix);
    }

    /**
     * Resets the naming, attribute and namespace state of the element.
     */
    final synchronized void reset() {
        uri = null;
        localName = null;
        prefix = null;
        qNameString = null;
        qName = null;

        lastAttribute = null;
        firstAttribute = null;
        attributeCount = 0;
        lastUsedAttr = null;
        lastUsedAttrPos = 0;

        // prefixMap is created together with uriMap, so one null test covers both. The maps are
        // cleared, not dropped, so a reused element keeps them.
        if (uriMap != null) {
            uriMap.clear();
            prefixMap.clear();
        }
    }

    /**
     * Initializes the element.
     * @param owner the parent document this node belongs to
     * @param name the qualified name of the new node
     */
    final void initElement(CCDocument owner, String name) {
        initElement(owner, null, name);
    }

    final void initElement(CCDocument owner, String uri, String localName, String prefix) {
        super.initParentNode(owner);
        reset();

        // qNameString stays null here, so getNodeName builds it on first use.
        this.uri = StringUtils.normalizeToNull(uri, false);
        this.localName = localName;
        this.prefix = StringUtils.normalizeToNull(prefix, false);
    }

    /**
     * Initializes the element, with more naming information.
     * @param owner the parent document this node belongs to
     * @param namespaceUri the name space
     * @param qname the qualified name of the new node
     */
    final void initElement(CCDocument owner, String namespaceUri, String qname) {
        super.initParentNode(owner);
        reset();

        changeName(namespaceUri, qname);
    }

    /**
     * Changes the name. Not part of the W3C DOM API.
     * @param namespaceUri the name space
     * @param qname the qualified name of the new node
     */
    void changeName(String namespaceUri, String qname) {
        this.uri = StringUtils.normalizeToNull(namespaceUri, false);
        this.qNameString = qname;

        // Only the first colon splits. Example: "soap:Body" gives prefix "soap" and local name
        // "Body". A leading colon is rejected.
        int index = qname.indexOf(':');

        if (index == 0)
            throw new DOMException(DOMException.INVALID_CHARACTER_ERR, resources.msg("xml.dom.elem.qname.colon", qname));
        else if (index < 0) {
            this.localName = qname;
            this.prefix = null;
        } else {
            this.prefix = qname.substring(0, index);
            this.localName = qname.substring(index + 1);
        }
    }

    // Node ....................................

    /**
     * @see org.w3c.dom.Element#getSchemaTypeInfo
     */
    public TypeInfo getSchemaTypeInfo() {
        return null;
    }

    /**
     * @see org.w3c.dom.Element#setIdAttribute
     */
    public void setIdAttribute(String name, boolean isId) throws DOMException {
        Attr attr = getAttributeNode(name);
        if (attr == null)
            throw new DOMException(DOMException.NOT_FOUND_ERR, "no such attribute '" + name + "'");

        setIdAttributeNode(attr, isId, false);
    }

    /**
     * @see org.w3c.dom.Element#setIdAttributeNS
     */
    public void setIdAttributeNS(String namespaceURI, String localName, boolean isId) throws DOMException {
        Attr attr = getAttributeNodeNS(namespaceURI, localName);
        if (attr == null)
            throw new DOMException(DOMException.NOT_FOUND_ERR, "no such attribute '{" + namespaceURI + "}" + localName + "'");

        setIdAttributeNode(attr, isId, false);
    }

    /**
     * @see org.w3c.dom.Element#setIdAttributeNode
     */
    public void setIdAttributeNode(Attr idAttr, boolean isId) throws DOMException {
        setIdAttributeNode(idAttr, isId, true);
    }

    void setIdAttributeNode(Attr idAttr, boolean isId, boolean doChecks) throws DOMException {
        if (idAttr == null)
            return;

        CCDocument owner = getOwner();
        // Only attributes of this element's document are registered, keyed by the attribute's
        // current value.
        if (idAttr.getOwnerDocument() != owner)
            throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, "wrong impl");

        checkModifiable("setIdAttributeNode");

        if (isId)
            owner.addId(idAttr.getValue(), this);
        else
            owner.removeId(idAttr.getValue());
    }

    /** @see org.w3c.dom.Node */
    public String getNodeName() {
        // The qualified name is built lazily and cached until setPrefix clears it. A namespaced
        // element without a prefix takes the one bound to its URI in scope and keeps it. A
        // default-namespace binding normalizes to null and gives the bare local name.
        if (qNameString == null) {
            // Make sure the prefix is correctly resolved
            if ((prefix == null) && (uri != null)) {
                prefix = StringUtils.normalizeToNull(getPrefixForURI(uri), false);
            }

            qNameString = (prefix == null ? localName : prefix + ':' + localName);
        }

        return qNameString;
    }

    /** @see org.w3c.dom.Node */
    public String getLocalName() {
        return localName;
    }

    /** @see org.w3c.dom.Node */
    public short getNodeType() {
        return Node.ELEMENT_NODE;
    }

    /** @see org.w3c.dom.Node */
    public String getPrefix() {
        return prefix;
    }

    /** @see org.w3c.dom.Node */
    public void setPrefix(String prefix) throws DOMException {
        // Only the cached qualified name depends on the prefix. The QName from getQName holds just
        // URI and local name, so it is unaffected.
        qNameString = null;

        this.prefix = StringUtils.normalizeToNull(prefix, false);
    }

    /** @see org.w3c.dom.Node */
    public String getAttribute(String name) {
        // A missing attribute yields "", not null, as DOM requires.
        String answer = "";

        if (firstAttribute != null) {
            Attr attr = getCCAttributeNode(name);
            if (attr != null) {
                answer = attr.getValue();
            }
        }

        return answer;
    }

    /** @see org.w3c.dom.Node */
    public Attr getAttributeNode(String name) {
        return getCCAttributeNode(name);
    }

    /** @see org.w3c.dom.Node */
    public Attr getAttributeNodeNS(String namespaceURI, String localName) {
        return getCCAttributeNodeNS(namespaceURI, localName);
    }

    /** @see org.w3c.dom.Node */
    public String getAttributeNS(String namespaceURI, String localName) {
        Attr attribute = getAttributeNodeNS(namespaceURI, localName);
        return (attribute == null)
            ? ""
            : attribute.getValue();
    }

    /** @see org.w3c.dom.Node */
    public String getTagName() {
        return this.getNodeName();
    }

    /** @see org.w3c.dom.Node */
    public String getNamespaceURI() {
        return uri;
    }

    /** @see org.w3c.dom.Node */
    public Node appendChild(Node child) throws DOMException {
        // Text held in value becomes a real text node before any child is added, so it stays first
        // and keeps its place in document order. value is cleared first so no later call adds it
        // again.
        if (value != null) {
            String text = value;
            value = null;

            super.appendChild(getOwner().createTextNode(text));
        }

        return super.appendChild(child);
    }

    /** @see org.w3c.dom.Node */
    public boolean hasChildNodes() {
        // Pending text in value counts as a child without being turned into a node.
        return (value != null) || super.hasChildNodes();
    }

    /** @see org.w3c.dom.Node */
    public NodeList getChildNodes() {
        if (value != null) {
            String text = value;
            value = null;

            super.appendChild(getOwner().createTextNode(text));
        }

        return super.getChildNodes();
    }

    /** @see org.w3c.dom.Node */
    public Node getFirstChild() {
        if (value != null) {
            String text = value;
            value = null;

            super.appendChild(getOwner().createTextNode(text));
        }

        return super.getFirstChild();
    }

    /** @see org.w3c.dom.Node */
    public Node getLastChild() {
        if (value != null) {
            String text = value;
            value = null;

            super.appendChild(getOwner().createTextNode(text));
        }

        return super.getLastChild();
    }

    /** @see org.w3c.dom.Node */
    public Node insertBefore(Node newChild, Node before) throws DOMException {
        if (value != null) {
            String text = value;
            value = null;

            super.appendChild(getOwner().createTextNode(text));
        }

        return super.insertBefore(newChild, before);
    }

    // Element ....................................

    /** @see org.w3c.dom.Element */
    public boolean hasAttribute(String name) {
        return getAttributeNode(name) != null;
    }

    /** @see org.w3c.dom.Element */
    public boolean hasAttributeNS(String namespaceURI, String localName) {
        return getAttributeNodeNS(namespaceURI, localName) != null;
    }

    /** @see org.w3c.dom.Element */
    public void removeAttribute(String name) throws DOMException {
        CCAttr attribute = (CCAttr) getAttributeNode(name);
        if (attribute != null) {
            removeAttributeNode(attribute);
        }
    }

    /** @see org.w3c.dom.Element */
    public void removeAttributeNS(String namespaceURI, String localName) throws DOMException {
        Attr a = getAttributeNodeNS(namespaceURI, localName);
        if (a != null) {
            removeAttributeNode(a);
        }
    }

    /** @see org.w3c.dom.Element */
    public Attr removeAttributeNode(Attr oldAttr) throws DOMException {
        return doRemoveAttributeNode(oldAttr, true);
    }

    Attr doRemoveAttributeNode(Attr oldAttr, boolean doNamespaces) throws DOMException {
        // WRONG_DOCUMENT_ERR - unsupported

        if (oldAttr.getOwnerElement() != this) {
            throw new DOMException(DOMException.NOT_FOUND_ERR, resources.msg("xml.dom.remove.notfound"));
        }

        CCAttr cca = (CCAttr) oldAttr;

        // Cut from old parent
        if (cca.previousSibling != null) {
            cca.previousSibling.nextSibling = cca.nextSibling;
        }
        if (cca.nextSibling != null) {
            cca.nextSibling.previousSibling = cca.previousSibling;
        }
        if (cca == firstAttribute) {
            firstAttribute = (CCAttr) cca.nextSibling;
        }
        if (cca == lastAttribute) {
            lastAttribute = (CCAttr) cca.previousSibling;
        }

        // Clear fields, marking the attribute as unparented
        cca.nextSibling = null;
        cca.previousSibling = null;
        cca.ownerElement = null;

        attributeCount--;
        // Removal shifts positions, so the cache is dropped rather than adjusted.
        lastUsedAttr = null;
        lastUsedAttrPos = 0;

        // Keeps uriMap and prefixMap in step with xmlns attributes. doNamespaces is false when the
        // namespace code itself removes the attribute, so the maps are not updated twice.
        if (doNamespaces && cca.isXmlns && (uriMap != null)) {
            if (cca.getPrefix() == null) {
                // Remove default namespace
                prefixMap.remove("");
                hasDefaultNS = false;

                // The URI entry goes only if it still points to the default prefix "". If the URI
                // was also bound to a named prefix, that mapping stays.
                String oldValue = (String) uriMap.get(cca.getValue());
                if ((oldValue != null) && (oldValue.length() == 0)) {
                    uriMap.remove(cca.getValue());
                }
            } else {
                String prefix = cca.getLocalName();

                // Remove namespace prefix
                prefixMap.remove(prefix);

                // The URI entry is put back when it pointed to a prefix other than the one being
                // removed.
                String oldPrefix = (String) uriMap.remove(cca.getValue());
                if (!prefix.equals(oldPrefix)) {
                    uriMap.put(cca.getValue(), oldPrefix);
                }
            }
        }

        // The detached attribute keeps its owner document, so it can be added to another element
        // of the same document.
        cca.setOwner(getOwner());

        return oldAttr;
    }

    /** @see org.w3c.dom.Element */
    public void setAttribute(String name, String value) throws DOMException {
        Attr attr = getAttributeNode(name);
        if (attr == null) {
            attr = getOwner().createAttribute(name);
            attr.setValue(value);

            doAddAttributeNode((CCAttr) attr, true);
        } else {
            attr.setValue(value);
        }
    }

    /** @see org.w3c.dom.Element */
    public Attr setAttributeNode(Attr newAttr) throws DOMException {
        // INUSE_ATTRIBUTE_ERR - unsupported
        CCAttr oldAttr = getCCAttributeNode(newAttr.getName());

        // Matching is by qualified name. The same URI and local name under another prefix is added
        // as a separate attribute.
        if (oldAttr == null) {
            doAddAttributeNode((CCAttr) newAttr, true);
        } else {
            doReplaceAttributeNode(oldAttr, (CCAttr) newAttr);
        }

        return newAttr;
    }

    /** @see org.w3c.dom.Element */
    public Attr setAttributeNodeNS(Attr newAttr) throws DOMException {
        checkModifiable("setAttributeNodeNS");

        CCAttr cca = (CCAttr) newAttr;
        CCAttr oldAttr = getCCAttributeNodeNS(newAttr.getNamespaceURI(), newAttr.getLocalName());
        if (oldAttr == null) {
            doAddAttributeNode(cca, true);
        } else {
            doReplaceAttributeNode(oldAttr, cca);
        }

        return newAttr;
    }

    /** @see org.w3c.dom.Element */
    public void setAttributeNS(String namespaceURI, String qualifiedName, String value) throws DOMException {
        String prefix = null;
        String localName = qualifiedName;
        int index = qualifiedName.indexOf(':');
        if (index >= 0) {
            prefix = qualifiedName.substring(0, index);
            localName = qualifiedName.substring(index + 1);
        }

        // The lookup ignores the prefix. An existing attribute keeps its identity and gets the new
        // value and, if different, the new prefix.
        CCAttr oldAttr = getCCAttributeNodeNS(namespaceURI, localName);
        if (oldAttr == null) {
            Attr newAttr = getOwner().createAttribute(namespaceURI, localName, prefix);

            newAttr.setValue(value);

            doAddAttributeNode((CCAttr) newAttr, true);
        } else {
            oldAttr.setValue(value);

            // Check prefix. Assume getPrefix() was interned
            if ((oldAttr.prefix != prefix) && ((oldAttr.prefix == null) || !oldAttr.prefix.equals(prefix))) {
                oldAttr.setPrefix(prefix);
            }
        }
    }

    /** @see org.w3c.dom.Element */
    public NamedNodeMap getAttributes() {
        return new NamedNodeMap() {
            public int getLength() {
                return CCElement.this.attributeCount;
            }

            public Node item(int index) {
                return CCElement.this.item(index);
            }

            public Node getNamedItem(String name) {
                return CCElement.this.getNamedItem(name);
            }

            public Node removeNamedItem(String name) throws DOMException {
                return CCElement.this.removeNamedItem(name);
            }

            public Node setNamedItem(Node arg) throws DOMException {
                return CCElement.this.setNamedItem(arg);
            }

            public Node setNamedItemNS(Node arg) throws DOMException {
                return CCElement.this.setNamedItemNS(arg);
            }

            public Node getNamedItemNS(String namespaceURI, String localName) {
                return CCElement.this.getNamedItemNS(namespaceURI, localName);
            }

            public Node removeNamedItemNS(String namespaceURI, String localName) throws DOMException {
                return CCElement.this.removeNamedItemNS(namespaceURI, localName);
            }
        };

    }

    public boolean hasAttributes() {
        return (attributeCount > 0);
    }

    // ....................................

    /**
     * Returns if this element is in the default namespace scope, either through
     * its own mappings or those of an ancestor element.
     */
    public boolean inDefaultNamespaceScope() {
        // hasDefaultNS is set when "" is bound on this element and cleared when that binding is
        // removed. Otherwise the nearest element ancestor answers.
        if (hasDefaultNS) {
            return true;
        } else {
            CCParentNode parent = getParent();

            if ((parent != null) && (parent.getNodeType() == Node.ELEMENT_NODE)) {
                return ((CCElement) parent).inDefaultNamespaceScope();
            } else {
                return false;
            }
        }
    }

    // Overriden Node methods

    /** @see org.w3c.dom.Node */
    public Node cloneNode(boolean deep) {
        // The clone's attribute list is emptied and refilled with deep copies through
        // setAttributeNode. The copies therefore belong to the clone, and any xmlns attributes
        // rebuild fresh namespace maps for it.
        CCElement clone = (CCElement) super.cloneNode(deep);

        // Preserve namespace relationships, if any
        CCAttr attr = clone.firstAttribute;
        if (attr != null) {
            clone.lastUsedAttr = null;
            clone.lastAttribute = null;
            clone.firstAttribute = null;
            clone.attributeCount = 0;
            clone.lastUsedAttrPos = 0;
            clone.prefixMap = null;
            clone.uriMap = null;

            for (; attr != null; attr = (CCAttr) attr.nextSibling) {
                clone.setAttributeNode((Attr) attr.cloneNode(true));
            }
        }

        return clone;
    }

    /** @see org.w3c.dom.Node */
    public void normalize() {
        super.normalize();

        // next is read before each attribute is normalized, so the walk does not depend on that
        // node's links afterwards.
        for (CCChildNode child = firstAttribute; child != null;) {
            CCChildNode next = child.nextSibling;
            child.normalize();
            child = next;
        }
    }

    // NamedNodeMap support ....................................
    int getLength() {
        return attributeCount;
    }

    Node item(int index) {
        Node node = null;

        // An index outside 0 to attributeCount - 1 returns null.
        if ((index >= 0) && (index < attributeCount)) {
            int start = 0;
            CCChildNode here = firstAttribute;
            // The single-item cache only walks forward. Example: after item(3), item(5) walks two
            // steps from the cached node, while item(2) starts again from the first attribute.
            if ((lastUsedAttr != null) && (index >= lastUsedAttrPos)) {
                start = lastUsedAttrPos;
                here = lastUsedAttr;
            }

            for (int i = start; i < index; i++) {
                here = here.nextSibling;
            }

            // Both cache fields change together. The name lookups below set them too, so repeated
            // or sequential access stays cheap.
            lastUsedAttrPos = index;

            node = lastUsedAttr = (CCAttr) here;
        }

        return node;
    }

    Node getNamedItem(String name) {
        return getAttributeNode(name);
    }

    Node getNamedItemNS(String namespaceURI, String localName) {
        return getAttributeNodeNS(namespaceURI, localName);
    }

    Node removeNamedItem(String name) throws DOMException {
        Attr item = getAttributeNode(name);
        if (item != null)
            removeAttributeNode(item);

        return item;
    }

    Node removeNamedItemNS(String namespaceURI, String localName) throws DOMException {
        Attr item = getAttributeNodeNS(namespaceURI, localName);
        if (item != null)
            removeAttributeNode(item);

        return item;
    }

    Node setNamedItem(Node arg) throws DOMException {
        return setAttributeNode((Attr) arg);
    }

    Node setNamedItemNS(Node arg) throws DOMException {
        return setAttributeNodeNS((Attr) arg);
    }

    // -----------------------------------

    void doReplaceAttributeNode(CCAttr oldAttr, CCAttr newAttr) {
        doRemoveAttributeNode(oldAttr, true);
        // The replacement is appended, so it moves to the end of the attribute order.
        doAddAttributeNode(newAttr, true);
    }

    void doAddAttributeNode(CCAttr attr, boolean doNamespaces) {
        // NO_MODIFICATION_ALLOWED_ERR - unsupported

        CCDocument owner = getOwner();
        // An attribute from another document is rejected, not imported.
        if (attr.getOwnerDocument() != owner) {
            throw new DOMException(DOMException.WRONG_DOCUMENT_ERR, resources.msg("xml.dom.attrib.doc"));
        }

        // Remove from old parent, if one exists
        if (attr.ownerElement != null) {
            // An attribute already owned elsewhere, including by this element, is detached first.
            // Detaching also drops any namespace binding it declared there. Re-adding an attribute
            // therefore moves it to the end of the list.
            attr.ownerElement.removeAttributeNode(attr);
        }

        // Link in
        if (firstAttribute == null) {
            lastAttribute = attr;
            firstAttribute = attr;
            attr.previousSibling = null;
            attr.nextSibling = null;
        } else {
            // append
            lastAttribute.nextSibling = attr;
            attr.previousSibling = lastAttribute;
            attr.nextSibling = null;
            lastAttribute = attr;
        }

        attr.ownerElement = this;
        attributeCount++;

        if (doNamespaces && attr.isXmlns) {
            // "xmlns" has no prefix and declares the default namespace, keyed "". "xmlns:p" has
            // local name p. false avoids creating a second xmlns attribute.
            String prefix = (attr.getPrefix() == null) ? "" : attr.getLocalName();
            doAddNamespacePrefix(prefix, attr.getValue(), false);
        }

        attr.setOwner(getOwner());
    }

    public CCAttr getCCAttributeNode(String name) {
        int index = 0;

        // Check last-used first
        if (lastUsedAttr != null && name.equals(lastUsedAttr.getName())) {
            return lastUsedAttr;
        }

        // index tracks the position so that item() can reuse this cache entry.
        for (CCAttr attr = firstAttribute; attr != null; attr = (CCAttr) attr.nextSibling, ++index) {
            if (name.equals(attr.getName())) {
                lastUsedAttrPos = index;
                return (lastUsedAttr = attr);
            }
        }

        return null;
    }

    /**
     * Returns the attribute with the given namespace URI and local name.
     * @param namespaceURI
     * @param localName
     * @return An DOM Attr node matching the given parameters.
     */
    public CCAttr getCCAttributeNodeNS(String namespaceURI, String localName) {
        // Check for non-namespaced queries
        if (StringUtils.isNullOrEmpty(namespaceURI, false)) {
            return getCCAttributeNode(localName);
        }

        // Convert empty strings to null
        if ("".equals(namespaceURI)) {
            namespaceURI = null;
        }

        // Check last-used first
        if (lastUsedAttr != null) {
            String lastURI = lastUsedAttr.getNamespaceURI();

            // Null-safe URI comparison; localName must not be null.
            if (((namespaceURI == lastURI) || ((namespaceURI != null) && namespaceURI.equals(lastURI)))
                    && localName.equals(lastUsedAttr.localName)) {
                return lastUsedAttr;
            }
        }

        int index = 0;
        for (CCAttr attr = firstAttribute; attr != null; attr = (CCAttr) attr.nextSibling, ++index) {
            String uri = attr.getNamespaceURI();

            if (((namespaceURI == uri) || ((namespaceURI != null) && namespaceURI.equals(uri)))
                    && localName.equals(attr.localName)) {
                lastUsedAttrPos = index;
                return (lastUsedAttr = attr);
            }
        }

        return null;
    }

    /**
     * Returns the {uri}localname as a QName object. The instance is cached.
     *
     * @return the QName for this node.
     */
    public QName getQName() {
        // Built once from URI and local name; reset clears the cached instance.
        if (qName == null) {
            qName = new QName(uri, localName);
        }

        return qName;
    }

    // ..........................................
    // Namespace stuff

    /**
     * Sets a namespace prefix mapping for this element.
     * An empty prefix is allowed (and will set the default namespace).
     *
     * @param prefix the namespace prefix mapping. May be the empty string.
     * @param uri the namespace URI.
     * @throws DOMException if there was a problem
     */
    public void addNamespacePrefix(String prefix, String uri) throws DOMException {
        doAddNamespacePrefix(prefix, uri, true);
    }

    /**
     * Prefixes are normalized so that "" is the key for the default namespace in prefixMap. The
     * two maps are always created together, which is why a single null test covers both elsewhere.
     */
    void doAddNamespacePrefix(String prefix, String uri, boolean doXmlns) throws DOMException {
        prefix = StringUtils.normalizeToEmpty(prefix, false);

        if (uriMap == null) {
            uriMap = CollectionsFactory.createMap(7);
            prefixMap = CollectionsFactory.createMap(7);
        } else if (prefixMap.containsKey(prefix)) {
            // Over-riding an existing mapping.
            removeNamespacePrefix(prefix);
        }

        // A prefix that was already bound had its old binding and xmlns attribute removed above,
        // so one prefix never carries two declarations. uriMap keeps only the latest prefix for a
        // URI: binding "a" and then "b" to one URI makes getPrefixForURI return "b".
        prefixMap.put(prefix, uri);
        uriMap.put(uri, prefix);
        if (prefix.length() == 0) {
            hasDefaultNS = true;
        }

        // doXmlns is false when the call comes from doAddAttributeNode, where the xmlns attribute
        // already exists.
        if (doXmlns) {
            CCAttr toAdd;

            if (prefix.length() == 0) {
                toAdd = (CCAttr) getOwner().createAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns");
            } else {
                toAdd = getOwner().createAttribute("http://www.w3.org/2000/xmlns/", prefix, "xmlns");
            }

            toAdd.setValue(uri);
            // false stops doAddAttributeNode from calling back into this method for the attribute
            // just created.
            doAddAttributeNode(toAdd, false);
        }
    }

    /**
     * Removes a namespace prefix mapping for an element.
     * An empty prefix is allowed (and will remove the default namespace).
     *
     * @param prefix The prefix to remove.
     * @return the namespace URI that was mapped, or null if none.
     * @throws DOMException if there was a problem.
     */
    public String removeNamespacePrefix(String prefix) throws DOMException {
        if (prefixMap == null) {
            return null;
        }

        return doRemoveNamespacePrefix(prefix, true);
    }

    String doRemoveNamespacePrefix(String prefix, boolean doXmlns) throws DOMException {
        prefix = StringUtils.normalizeToEmpty(prefix, false);

        // result is null when the prefix is not bound on this element, and then nothing else
        // changes.
        String result = (prefixMap == null ? null : ((String) prefixMap.remove(prefix)));

        if (result != null) {
            String mappedPrefix = (String) uriMap.remove(result);

            if (mappedPrefix != null) {
                if (!prefix.equals(mappedPrefix)) {
                    // The URI was mapped to another prefix; put that mapping back.
                    uriMap.put(result, mappedPrefix);
                } else {
                    // Re-map the URI to any other prefix still bound to it.
                    Iterator iter = prefixMap.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry) iter.next();

                        // If several prefixes still share the URI, the last one iterated wins, so
                        // the choice follows the map's iteration order.
                        if (result.equals(entry.getValue())) {
                            uriMap.put(entry.getValue(), entry.getKey());
                        }
                    }
                }
            }

            if (prefix.length() == 0) {
                hasDefaultNS = false;
            }

            if (doXmlns) {
                Attr toRemove;

                // The declaration is found by its qualified name, "xmlns" or "xmlns:" plus the
                // prefix. false keeps doRemoveAttributeNode away from the maps already updated
                // above.
                if (prefix.length() == 0) {
                    toRemove = getAttributeNode("xmlns");
                } else {
                    toRemove = getAttributeNode("xmlns:" + prefix);
                }

                if (toRemove != null) {
                    doRemoveAttributeNode(toRemove, false);
                }
            }
        }

        return result;
    }

    /**
     * Returns the namespace URI for a given prefix.
     * If previously mapped through addNamespacePrefix, the mapped namespace URI is returned.
     * If not, the lookup goes up the parent chain.
     *
     * @param aPrefix the prefix.
     * @return the namespace URI.
     */
    public String getURIForPrefix(String aPrefix) {
        // Only a local binding or an ancestor element answers. The built-in "xml" and "xmlns"
        // prefixes are resolved only at the topmost element, after every ancestor has missed. Pass
        // "" for the default namespace, the key doAddNamespacePrefix stores.
        String result = (prefixMap == null ? null : (String) prefixMap.get(aPrefix));

        if (result == null) {
            CCParentNode parent = getParent();

            if ((parent != null) && (parent.getNodeType() == Node.ELEMENT_NODE)) {
                result = ((CCElement) parent).getURIForPrefix(aPrefix);
            } else if ("xml".equals(aPrefix)) {
                result = "http://www.w3.org/XML/1998/namespace";
            } else if ("xmlns".equals(aPrefix)) {
                result = "http://www.w3.org/2000/xmlns/";
            }
        }

        return result;
    }

    /**
     * Returns the prefix, if any, for a given namespace URI.
     * If previously mapped through addNamespacePrefix, the mapped prefix is returned.
     * If not, the lookup goes up the parent chain.
     *
     * @param aURI the URI.
     * @return the prefix, or null if none.
     */
    public String getPrefixForURI(String aURI) {
        // A URI bound as the default namespace at the nearest binding level yields "".
        String result = (uriMap == null ? null : (String) uriMap.get(aURI));

        if (result == null) {
            CCParentNode parent = getParent();

            if ((parent != null) && (parent.getNodeType() == Node.ELEMENT_NODE)) {
                result = ((CCElement) parent).getPrefixForURI(aURI);
            } else if ("http://www.w3.org/XML/1998/namespace".equals(aURI)) {
                result = "xml";
            } else if ("http://www.w3.org/2000/xmlns/".equals(aURI)) {
                result = "xmlns";
            }
        }

        return result;
    }

    /**
     * Returns the prefix, if any, for a given namespace URI.
     * If previously mapped through addNamespacePrefix, the mapped prefix is returned.
     * If not, the lookup goes up the parent chain.
     * The default namespace URI (where the prefix is the empty string) is not returned.
     *
     * @param aURI the URI.
     * @return the prefix, or null if none.
     */
    public String getNonDefaultPrefixForURI(String aURI) {
        String result = (uriMap == null ? null : (String) uriMap.get(aURI));

        // An empty result counts as a miss. A URI that is only the default namespace here keeps
        // searching ancestors for a named prefix.
        if (StringUtils.isNullOrEmpty(result, false)) {
            CCParentNode parent = getParent();

            if ((parent != null) && (parent.getNodeType() == Node.ELEMENT_NODE)) {
                result = ((CCElement) parent).getNonDefaultPrefixForURI(aURI);
            } else if ("http://www.w3.org/XML/1998/namespace".equals(aURI)) {
                result = "xml";
            } else if ("http://www.w3.org/2000/xmlns/".equals(aURI)) {
                result = "xmlns";
            }
        }

        return result;
    }

    /**
     * Iterates over the Ns prefix mappings for this particular element (ie, excluding those of
     * any parent elements).
     *
     * @return an Iterator over the detected namespace prefixes.
     */
    public Iterator getNamespacePrefixes() {
        // The default namespace appears here as "".
        return (prefixMap == null ? TypeUtils.EMPTY_ITERATOR : prefixMap.keySet().iterator());
    }

    // ..........................................
    // Convenience methods for simple (non-DOM style) elements

    /**
     * Returns the data of the first child if it is a text node, otherwise null.
     *
     * @return the text of the first child, if any.
     */
    public String getText() {
        if (firstChild == null) {
            return value;
        } else if (firstChild instanceof CCText) {
            return ((CCText) firstChild).getData();
        } else {
            return null;
        }
    }

    /**
     * Sets the text of the element. Replaces the value of the first child if it is a text
     * node; otherwise inserts a new CCText as the first child. All other children are removed.
     */
    public void setText(String text) {
        CCChildNode deleteFrom;

        // A leading text node is reused, so references to it stay valid. Otherwise the new node
        // becomes firstChild.
        if (getFirstChild() instanceof CCText) {
            ((CCText) firstChild).setData(text);

            deleteFrom = firstChild.nextSibling;
        } else {
            insertBefore(getOwner().createTextNode(text), firstChild);

            deleteFrom = firstChild.nextSibling;
        }

        if (deleteFrom != null) {
            // Delete the rest
            CCChildNode next = deleteFrom.nextSibling;
            // The successor is read before each removal, since removeChild detaches the node.
            for (CCChildNode child = deleteFrom; child != null;) {
                CCChildNode tmp = child;
                child = next;
                removeChild(tmp);
                if (next != null) {
                    next = next.nextSibling;
                }
            }
        }
    }

    /**
     * Appends raw text, and returns the (new) CCText instance appended.
     */
    public CCText appendText(String text) {
        CCText result = (CCText) getOwner().createTextNode(text);

        appendChild(result);

        return result;
    }

    /**
     * Appends a text node created from text that may contain escaped data.
     *
     * @param text
     *            The characters data for the text node.
     */
    public void appendEscapedText(String text) {
        appendChild(getOwner().createTextNode(text, true));
    }

    /**
     * Appends a comment, and returns the (new) CCComment instance appended.
     */
    public CCComment appendComment(String text) {
        CCComment result = (CCComment) getOwner().createComment(text);

        appendChild(result);

        return result;
    }

    /**
     * Appends a new element to this one, with the specified namespace, name and prefix.
     */
    public CCElement addElement(String uri, String localName, String prefix) {
        CCElement element = getOwner().createElement(uri, localName, prefix);

        appendChild(element);

        return element;
    }

    /**
     * Sets an attribute within this element.
     *
     * Shortcut for:
     *   Attr attr = getAttributeNodeNS(uri, localName);
     *   if (attr == null)
     *   {
     *     attr = getOwner().createAttribute(uri, localName, prefix);
     *     setAttributeNode(attr);
     *   }
     *   else attr.setPrefix(prefix);
     *   attr.setValue(value);
     *
     * @param uri The namespace of the attribute.
     * @param localName The local name of the attribute within the namespace.
     * @param prefix The prefix for the attribute.
     * @param value The new value for the attribute.
     * @return The created or updated attribute instance.
     */
    public CCAttr setAttribute(String uri, String localName, String prefix, String value) {
        Attr attr = getAttributeNodeNS(uri, localName);
        if (attr == null) {
            attr = getOwner().createAttribute(uri, localName, prefix);
            setAttributeNode(attr);
        } else {
            attr.setPrefix(prefix);
        }
        attr.setValue(value);
        return (CCAttr) attr;
    }

    /**
     * Returns the first child element matching the specified namespace URI and local name.
     *
     * @param uri the child namespace URI.
     * @param localName the local name.
     * @return the child (null if none).
     */
    public CCElement getElementByName(String uri, String localName) {
        if (firstChild == null) {
            return null;
        }

        // An empty URI is normalized so that it matches children without a namespace.
        uri = StringUtils.normalizeToNull(uri, false);

        CCChildNode child = firstChild;
        while (child != null) {
            if (((child.getNodeType() == Node.ELEMENT_NODE) && StringUtils.stringEquals(uri, child.getNamespaceURI()) && (child.getLocalName().equals(localName)))) {
                return (CCElement) child;
            }

            child = child.nextSibling;
        }

        return null;
    }

    /**
     * Returns the next sibling of this one that is an element.
     *
     * @return the next sibling element, if any.
     */
    public CCElement getNextSiblingElement() {
        CCChildNode current = nextSibling;

        while ((current != null) && (current.getNodeType() != Node.ELEMENT_NODE)) {
            current = current.nextSibling;
        }

        return (CCElement) current;
    }

    /**
     * Returns the first CCElement child of this one.
     *
     * @return the first CCElement child, if any.
     */
    public CCElement getFirstChildElement() {
        CCChildNode result = firstChild;

        while ((result != null) && (result.getNodeType() != Node.ELEMENT_NODE)) {
            result = result.nextSibling;
        }

        return (CCElement) result;
    }

    /**
     * Returns the value of the specified attribute, looking up the ancestor scope until one is found.
     *
     * @param uri The attribute namespace URI
     * @param localName The local name of the attribute.
     * @return The attribute value, or null if none.
     */
    public String getScopedAttribute(String uri, String localName) {
        // The nearest element carrying the attribute wins. The search stops at the first parent
        // that is not an element.
        if (hasAttributeNS(uri, localName)) {
            return getAttributeNS(uri, localName);
        } else {
            // Go on up the parent tree.

            CCParentNode parent = getParent();

            if ((parent != null) && (parent.getNodeType() == Node.ELEMENT_NODE)) {
                return ((CCElement) parent).getScopedAttribute(uri, localName);
            } else {
                return null;
            }
        }
    }

    // ..........................................

    public void write(CCNode node, Writer out) throws IOException {
        // ... write the leading <, no prefix yet.
        out.write('<');

        // Based on the URI and prefix, see if we have to write a prefix.
        boolean writePrefix = false;
        // Writing resolves the element's prefix from scope and stores it in the prefix field, so a
        // write can change what getPrefix returns. An unprefixed namespaced element takes the
        // prefix bound to its URI. If none is bound, the first free name of "ns1", "ns2" and so on
        // is declared here. That adds an xmlns attribute before the attribute loop below writes it
        // out.
        if (uri != null) {
            // Resolve the prefix for the namespace from the scope.
            if (StringUtils.isNullOrEmpty(prefix, false)) {
                prefix = getPrefixForURI(uri);

                if (prefix == null) {
                    // Generate an unused prefix and add it to the scope.
                    for (int i = 1; i > 0; i++) {
                        prefix = "ns" + i;
                        if (this.getURIForPrefix(prefix) == null) {
                            addNamespacePrefix(prefix, uri);
                            break;
                        }
                    }
                }
            }

            // A URI bound as the default namespace resolves to "", so the name is written without
            // a prefix.
            writePrefix = (prefix.length() > 0);

            // A prefix given with the name but bound to nothing, or to another URI, in scope is
            // declared here, so the output reads back with the same namespace.
            if (writePrefix && !uri.equals(getURIForPrefix(prefix))) {
                addNamespacePrefix(prefix, uri);
            }
        }

        // The same holds for the prefixes of namespaced attributes.
        for (CCAttr attr = firstAttribute; attr != null; attr = (CCAttr) attr.nextSibling) {
            if (attr.uri != null && !attr.isXmlns && attr.prefix != null
                    && !attr.uri.equals(getURIForPrefix(attr.prefix))) {
                addNamespacePrefix(attr.prefix, attr.uri);
            }
        }

        if (writePrefix) {
            out.write(prefix);
            out.write(':');
        } else {
            // An element without a namespace, or one written unprefixed, has its stored prefix set
            // to null here.
            prefix = null;
        }

        out.write(localName);

        for (CCAttr attr = firstAttribute; attr != null; attr = (CCAttr) attr.nextSibling) {
            out.write(' ');

            attr.write(out);
        }

        if (getFirstChild() == null) {
            out.write("/>");
        } else {
            out.write('>');

            for (CCChildNode child = firstChild; child != null; child = child.nextSibling) {
                child.write(out);
            }

            out.write("</");

            // Write prefix
            if (writePrefix) {
                out.write(prefix);
                out.write(':');
            }

            out.write(localName);

            out.write('>');
        }
    }

    /**
     * Parses a qualified name value against the namespaces in scope of this element. This method
     * accepts values with or without a namespace prefix, or in the {uri}localName form. If there is a
     * prefix, there MUST be an accompanying namespace in scope. The default namespace, however, MAY be implied.
     * @param string the value to parse.
     * @return The qualified name text value as a QName object, with a null->"" namespace, or null if the value is null or empty.
     * @throws IllegalArgumentException if the value does not conform to the QName specification for this element.
     */
    public QName getPrefixedValueAsQName(String string) throws IllegalArgumentException {
        QName result = null;

        // Example: with "tns" bound to "urn:a" in scope, "tns:Foo" gives {urn:a}Foo. "{urn:a}Foo"
        // gives the same without a lookup. "Foo" takes the default namespace in scope, or "" if
        // there is none. An unbound prefix throws, and so does a local name that is not an NCName,
        // such as the "b:c" left from "a:b:c".
        if ((string == null) || (string.length() == 0)) {
            // Do nothing
        } else if (string.charAt(0) == '{') {
            result = QName.valueOf(string);
        } else {
            String prefix = "";
            String localName;

            int index = string.indexOf(':');
            if (index < 0) {
                localName = string;
            } else if (index == 0) {
                throw new IllegalArgumentException(resources.msg("xml.dom.elem.qname.colon", string));
            } else {
                prefix = string.substring(0, index);
                localName = string.substring(index + 1);
            }

            String uri = getURIForPrefix(prefix);

            if ((uri == null) && (prefix.length() > 0)) {
                throw new IllegalArgumentException(resources.msg("xml.dom.elem.unresolved.prefix", prefix, string));
            }
            if (!XmlUtils.isValidNCName(localName)) {
                throw new IllegalArgumentException(resources.msg("xml.dom.elem.invalid.qname", string));
            }

            result = new QName(uri, localName);
        }

        return result;
    }

}
