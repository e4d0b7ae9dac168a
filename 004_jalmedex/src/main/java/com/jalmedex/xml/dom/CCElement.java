package com.jalmedex.xml.dom;

import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.utils.collections.CollectionsFactory;
import com.jalmedex.xml.NamespaceLookup;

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

/**
 * The description of an XML element.
 */
public class CCElement
    extends CCParentNode
    implements Element, NamespaceLookup {
    /** Internationalized resouces. */
    private static final I18NHelper resources =
        I18NHelper.getInstance(CCAttr.class);
    
    /** The namespace URI for just this element. */
    String uri;
    /** The local name of just this element. */
    String localName;
    /** The textual form of this element's QName. */
    String qNameString;
    /** The QName of this element. */
    QName qName;
    /** The namespace prefix for just this element. */
    String prefix;
    /** The first attribute of this element (may be null). */
    CCAttr firstAttribute;
    /** The last attribute of this element (may be null). */
    CCAttr lastAttribute;
    /** The number of attributes of this element. */
    int attributeCount;
    /** Last attribute of this element looked up, cached for faster access. */
    CCAttr lastUsedAttr;
    /** Position of {@link #lastUsedAttr} in the attribute list. */
    int lastUsedAttrPos;
    /** Map of namespace URIs to namespace prefixes used in this element. */
    Map uriMap;
    /** Map of namespace prefiexes to namespace URIs used in this element. */
    Map prefixMap;
    
    /**
     * Create a new, empty, element.
     */
    CCElement() {}
    
    /**
     * Create a descriptor for an element with the given tag name.
     * @param owner the document containing this element, may be null
     * if this element isn't being used in a document.
     * @param name the name of the element.
     */
    CCElement(CCDocument owner, String name) {
        initElement(owner, name);
    }

    CCElement(CCDocument owner, String namespaceUri, String qname) {
        initElement(owner, namespaceUri, qname);
    }

    CCElement(CCDocument owner,
        String uri, String localName, String prefix) {
        initElement(owner, uri, localName, prefix);
    }

    /* (non-JavaDoc)
     * @see CCChildNode#reset
     */
    final synchronized void reset() {
        // A null localName means this element has not been initialised, so there is nothing to
        // clear. The maps are cleared in place so they can be used again.
        if (localName != null) {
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
            if (uriMap != null) {
                uriMap.clear();
                prefixMap.clear();
            }
        }
    }

    final void initElement(
        CCDocument owner, String name) {
        // A name given without a namespace is split into prefix and local name by the
        // three-argument form.
        initElement(owner, null, name);
    }

    final void initElement(
        CCDocument owner, String uri, String localName, String prefix) {
        super.initParentNode(owner);
        // reset must run before the fields are assigned, because it clears them.
        reset();
        this.uri = StringUtils.normalizeToNull(uri, false);
        this.localName = localName;
        this.prefix = StringUtils.normalizeToNull(prefix, false);
    }

    final void initElement(
        CCDocument owner, String namespaceUri, String qname) {
        super.initParentNode(owner);
        reset();
        uri = StringUtils.normalizeToNull(namespaceUri, false);
        qNameString = qname;
        // Splits at the first colon: "p:a:b" gives prefix "p" and local name "a:b".
        int index = qname.indexOf(':');
        if (index < 0) {
            localName = qname;
            prefix = null;
            // An unprefixed name "xmlns" is accepted only in the xmlns namespace.
            if (("xmlns".equals(localName)) &&
                (! ("http://www.w3.org/2000/xmlns/".equals(namespaceUri)))) {
                throw new DOMException(DOMException.NAMESPACE_ERR,
                                       resources.msg("xml.dom.prefix.missing"));
            }
        } else {
            prefix = qname.substring(0, index);
            localName = qname.substring(index + 1);
        }
    }

    public String getNodeName() {
        if (qNameString == null) {
            if ((prefix == null) && (uri != null)) {
                // Adopts the prefix in scope for this URI and keeps it in the prefix field, so
                // getPrefix returns it from then on. If nothing is in scope, the plain local name
                // is used.
                prefix = getPrefixForURI(uri);
            }
            qNameString =
                (prefix == null) ? localName : (prefix + ':' + localName);
        }
        return qNameString;
    }

    public String getLocalName() {
        return localName;
    }

    public short getNodeType() {
        return ELEMENT_NODE;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) throws DOMException {
        // The cached node name includes the prefix, so it is rebuilt on next use.
        qNameString = null;
        this.prefix = StringUtils.normalizeToNull(prefix, false);
    }

    public String getAttribute(String name) {
        if (firstAttribute == null) {
            // Per DOM, a missing attribute reads as the empty string, not null.
            return "";
        } else {
            Attr attr = getCCAttributeNode(name);
            return (attr == null) ? "" : attr.getValue();
        }
    }

    public Attr getAttributeNode(String name) {
        return getCCAttributeNode(name);
    }

    public Attr getAttributeNodeNS(String namespaceURI, String localName) {
        return getCCAttributeNodeNS(namespaceURI, localName);
    }

    public String getAttributeNS(String namespaceURI, String localName) {
        Attr attribute = getAttributeNodeNS(namespaceURI, localName);
        return (attribute == null) ? "" : attribute.getValue();
    }

    public String getTagName() {
        return getNodeName();
    }

    public String getNamespaceURI() {
        return uri;
    }

    /**
     * Text held directly in <code>value</code> is turned into a real text
     * child node before any child nodes are accessed or changed.
     */
    public Node appendChild(Node child) throws DOMException {
        // Text kept in value becomes a real text node before the new child is added, so that text
        // stays ahead of the new child.
        if (value != null) {
            String text = value;
            value = null;
            super.appendChild(getOwner().createTextNode(text));
        }
        return super.appendChild(child);
    }

    public boolean hasChildNodes() {
        // Counts pending text in value without turning it into a node.
        return ((value != null) || super.hasChildNodes());
    }

    public NodeList getChildNodes() {
        // The pending text must become a node first, or the returned list would leave it out.
        if (value != null) {
            String text = value;
            value = null;
            super.appendChild(getOwner().createTextNode(text));
        }
        return super.getChildNodes();
    }

    public Node getFirstChild() {
        if (value != null) {
            String text = value;
            value = null;
            super.appendChild(getOwner().createTextNode(text));
        }
        return super.getFirstChild();
    }

    public Node getLastChild() {
        if (value != null) {
            String text = value;
            value = null;
            super.appendChild(getOwner().createTextNode(text));
        }
        return super.getLastChild();
    }

    public Node insertBefore(Node newChild, Node before) throws DOMException {
        if (value != null) {
            String text = value;
            value = null;
            super.appendChild(getOwner().createTextNode(text));
        }
        return super.insertBefore(newChild, before);
    }

    public boolean hasAttribute(String name) {
        return (getAttributeNode(name) != null);
    }

    public boolean hasAttributeNS(String namespaceURI, String localName) {
        return (getAttributeNodeNS(namespaceURI, localName) != null);
    }

    public void removeAttribute(String name) throws DOMException {
        CCAttr attr = (CCAttr) getAttributeNode(name);
        if (attr != null) {
            removeAttributeNode(attr);
        }
    }

    public void removeAttributeNS(
        String namespaceURI, String localName) throws DOMException {
        Attr attr = getAttributeNodeNS(namespaceURI, localName);
        if (attr != null) {
            removeAttributeNode(attr);
        }
    }

    public Attr removeAttributeNode(
        Attr oldAttr) throws DOMException {
        return doRemoveAttributeNode(oldAttr, true);
    }

    /**
     * Unlink an attribute from this element's attribute list.
     * @param oldAttr the attribute to remove.
     * @param doNamespaces whether to also drop a namespace declaration
     * made by an xmlns attribute.
     * @return the removed attribute.
     * @throws DOMException if the attribute doesn't belong to this element.
     */
    Attr doRemoveAttributeNode(
        Attr oldAttr, boolean doNamespaces) throws DOMException {
        if (oldAttr.getOwnerElement() != this) {
            throw new DOMException(DOMException.NOT_FOUND_ERR,
                                   resources.msg("xml.dom.remove.notfound"));
        }
        CCAttr attr = (CCAttr) oldAttr;
        if (attr.previousSibling != null) {
            attr.previousSibling.nextSibling = attr.nextSibling;
        }
        if (attr.nextSibling != null) {
            attr.nextSibling.previousSibling = attr.previousSibling;
        }
        if (attr == firstAttribute) {
            firstAttribute = (CCAttr) attr.nextSibling;
        }
        if (attr == lastAttribute) {
            lastAttribute = (CCAttr) attr.previousSibling;
        }
        attr.nextSibling = null;
        attr.previousSibling = null;
        attr.ownerElement = null;
        attributeCount--;
        // Removal shifts later positions down by one, so the cached position can no longer be
        // trusted. Adding does not clear the cache, because appends never move existing
        // attributes.
        lastUsedAttr = null;
        lastUsedAttrPos = 0;
        if (doNamespaces && attr.isXmlns && (uriMap != null)) {
            if (attr.getPrefix() == null) {
                prefixMap.remove("");
                String oldValue = (String) uriMap.get(attr.getValue());
                // The URI entry is dropped only when it was held by the default namespace; an
                // entry owned by a named prefix is left alone.
                if ((oldValue != null) && (oldValue.length() == 0)) {
                    uriMap.remove(attr.getValue());
                }
            } else {
                String prefix = attr.getLocalName();
                prefixMap.remove(prefix);
                // Removing a named prefix drops its URI entry. If that entry belonged to a
                // different prefix for the same URI, it is put back so the other declaration stays
                // visible.
                String oldPrefix = (String) uriMap.remove(attr.getValue());
                if (! prefix.equals(oldPrefix)) {
                    uriMap.put(attr.getValue(), oldPrefix);
                }
            }
        }
        return oldAttr;
    }

    public void setAttribute(
        String name, String value) throws DOMException {
        Attr attr = getAttributeNode(name);
        if (attr == null) {
            attr = getOwner().createAttribute(name);
            attr.setValue(value);
            doAddAttributeNode((CCAttr) attr, true);
        } else {
            attr.setValue(value);
        }
    }

    public Attr setAttributeNode(
        Attr newAttr) throws DOMException {
        // Matches on the full qualified name, so "a:x" and "b:x" count as different attributes
        // here.
        CCAttr oldAttr = getCCAttributeNode(newAttr.getName());
        if (oldAttr == null) {
            doAddAttributeNode((CCAttr) newAttr, true);
        } else {
            doReplaceAttributeNode(oldAttr, (CCAttr) newAttr);
        }
        return newAttr;
    }

    public Attr setAttributeNodeNS(
        Attr newAttr) throws DOMException {
        // Unlike setAttributeNode, this checks that the element can be modified before changing
        // anything.
        checkModifiable("setAttributeNodeNS");
        CCAttr attr = (CCAttr) newAttr;
        CCAttr oldAttr =
            getCCAttributeNodeNS(newAttr.getNamespaceURI(),
                                 newAttr.getLocalName());
        if (oldAttr == null) {
            doAddAttributeNode(attr, true);
        } else {
            doReplaceAttributeNode(oldAttr, attr);
        }
        return newAttr;
    }

    public void setAttributeNS(
        String namespaceURI,
        String qualifiedName,
        String value) throws DOMException {
        String prefix = null;
        String localName = qualifiedName;
        int index = qualifiedName.indexOf(':');
        if (index >= 0) {
            prefix = qualifiedName.substring(0, index);
            localName = qualifiedName.substring(index + 1);
        }

        CCAttr oldAttr = getCCAttributeNodeNS(namespaceURI, localName);
        if (oldAttr == null) {
            Attr newAttr =
                getOwner().createAttributeNS(namespaceURI, localName, prefix);
            newAttr.setValue(value);
            doAddAttributeNode((CCAttr) newAttr, true);
        } else {
            oldAttr.setValue(value);
            // Matching is by namespace and local name only. A different prefix on the same
            // attribute is changed in place instead of adding a second attribute.
            if ((oldAttr.prefix != prefix) &&
                ((oldAttr.prefix == null) || (! oldAttr.prefix.equals(prefix)))
               ) {
                oldAttr.setPrefix(prefix);
            }
        }
    }

    public NamedNodeMap getAttributes() {
        // A live view: every call goes to this element, so the view reflects later attribute
        // changes.
        return new NamedNodeMap() {
            /* (non-JavaDoc)
             * @see org.w3c.dom.NamedNodeMap#getLength()
             */
            public int getLength() {
                return attributeCount;
            }

            /* (non-JavaDoc)
             * @see org.w3c.dom.NamedNodeMap#item(int)
             */
            public Node item(int index) {
                return CCElement.this.item(index);
            }

            /* (non-JavaDoc)
             * @see org.w3c.dom.NamedNodeMap#getNamedItem(String)
             */
            public Node getNamedItem(String name) {
                return CCElement.this.getNamedItem(name);
            }

            /* (non-JavaDoc)
             * @see org.w3c.dom.NamedNodeMap#removeNamedItem(String)
             */
            public Node removeNamedItem(String name)
                throws DOMException {
                return CCElement.this.removeNamedItem(name);
            }

            /* (non-JavaDoc)
             * @see org.w3c.dom.NamedNodeMap#setNamedItem(org.w3c.dom.Node)
             */
            public Node setNamedItem(Node arg)
                throws DOMException {
                return CCElement.this.setNamedItem(arg);
            }

            /* (non-JavaDoc)
             * @see org.w3c.dom.NamedNodeMap#setNamedItemNS(org.w3c.dom.Node)
             */
            public Node setNamedItemNS(Node arg)
                throws DOMException {
                return CCElement.this.setNamedItemNS(arg);
            }

            /* (non-JavaDoc)
             * @see org.w3c.dom.NamedNodeMap#getNamedItemNS(String, String)
             */
            public Node getNamedItemNS(
                String namespaceURI, String localName) {
                return CCElement.this.getNamedItemNS(namespaceURI, localName);
            }

            /* (non-JavaDoc)
             * @see org.w3c.dom.NamedNodeMap#removeNamedItemNS(String, String)
             */
            public Node removeNamedItemNS(
                String namespaceURI, String localName) throws DOMException {
                return CCElement.this.removeNamedItemNS(namespaceURI, localName);
            }
        };
    }

    public Node cloneNode(boolean deep) {
        // The copy's attribute fields still lead to the same nodes as this element's list. The
        // list is emptied and each attribute is cloned and added again, which rebuilds the count,
        // the cache and, through xmlns attributes, the namespace maps.
        CCElement clone = (CCElement) super.cloneNode(deep);
        CCAttr attr = clone.firstAttribute;
        if (attr != null) {
            clone.lastUsedAttr = null;
            clone.lastAttribute = null;
            clone.firstAttribute = null;
            clone.attributeCount = 0;
            clone.lastUsedAttrPos = 0;
            clone.prefixMap = null;
            clone.uriMap = null;
            while (attr != null) {
                clone.setAttributeNode((Attr) attr.cloneNode(true));
                attr = (CCAttr) attr.nextSibling;
            }
        }
        return clone;
    }

    int getLength() {
        return attributeCount;
    }

    /**
     * Get an attribute by position, walking on from the last used attribute
     * where possible.
     * @param index the position of the attribute.
     * @return the attribute, or null if the index is out of range.
     */
    Node item(int index) {
        if ((index < 0) || (index >= attributeCount)) {
            return null;
        } else {
            CCChildNode attr;
            int start;
            // The cache only helps going forward, because attributes are singly walked by
            // nextSibling. With lastUsedAttrPos 2 and index 4 the loop takes two steps from the
            // cached node; index 1 restarts from firstAttribute and takes one.
            if ((lastUsedAttr != null) && (index >= lastUsedAttrPos)) {
                start = lastUsedAttrPos;
                attr = lastUsedAttr;
            } else {
                start = 0;
                attr = firstAttribute;
            }
            // Advances attr to position index; the loop body is empty on purpose.
            for (int i = start; i < index; i++, attr = attr.nextSibling) {
            }
            lastUsedAttrPos = index;
            lastUsedAttr = (CCAttr) attr;
            return attr;
        }
    }

    Node getNamedItem(String name) {
        return getAttributeNode(name);
    }

    Node getNamedItemNS(
        String namespaceURI, String localName) {
        return getAttributeNodeNS(namespaceURI, localName);
    }

    Node removeNamedItem(String name) throws DOMException {
        Attr attr = getAttributeNode(name);
        if (attr != null) {
            removeAttributeNode(attr);
        }
        return attr;
    }

    Node removeNamedItemNS(
        String namespaceURI, String localName) throws DOMException {
        Attr attr = getAttributeNodeNS(namespaceURI, localName);
        if (attr != null) {
            removeAttributeNode(attr);
        }
        return attr;
    }

    Node setNamedItem(Node arg) throws DOMException {
        return setAttributeNode((Attr) arg);
    }

    Node setNamedItemNS(Node arg) throws DOMException {
        return setAttributeNodeNS((Attr) arg);
    }

    void doReplaceAttributeNode(CCAttr oldAttr, CCAttr newAttr) {
        // Remove then add, so a replaced attribute moves to the end of the list.
        doRemoveAttributeNode(oldAttr, true);
        doAddAttributeNode(newAttr, true);
    }

    /**
     * Append an attribute to this element's attribute list.
     * @param attr the attribute to add.
     * @param doNamespaces whether to also register a namespace declaration
     * made by an xmlns attribute.
     */
    void doAddAttributeNode(CCAttr attr, boolean doNamespaces) {
        // An attribute must come from this element's document and must not already belong to an
        // element. Otherwise it would sit on two attribute lists.
        if (attr.getOwnerDocument() != getOwner()) {
            throw new DOMException(DOMException.WRONG_DOCUMENT_ERR,
                                   resources.msg("xml.dom.attrib.doc"));
        }
        if (attr.ownerElement != null) {
            throw new DOMException(DOMException.INUSE_ATTRIBUTE_ERR,
                                   resources.msg("xml.dom.attr.parent"));
        }
        if (firstAttribute == null) {
            lastAttribute = attr;
            firstAttribute = attr;
            attr.previousSibling = null;
            attr.nextSibling = null;
        } else {
            lastAttribute.nextSibling = attr;
            attr.previousSibling = lastAttribute;
            attr.nextSibling = null;
            lastAttribute = attr;
        }
        attr.ownerElement = this;
        attributeCount++;
        if (doNamespaces && attr.isXmlns) {
            // A default declaration is registered under the empty prefix; a named one uses the
            // attribute's local name as the prefix.
            String prefix =
                (attr.getPrefix() == null) ? "" : attr.getLocalName();
            doAddNamespacePrefix(prefix, attr.getValue(), false);
        }
        // Only an unqualified attribute named id registers this element with the document's ID
        // lookup.
        if ("id".equals(attr.localName) && (attr.uri == null)) {
            getOwner().addId(attr.getValue(), this);
        }
    }

    public CCAttr getCCAttributeNode(String name) {
        // A cache hit needs no position update, because lastUsedAttrPos already belongs to
        // lastUsedAttr.
        if ((lastUsedAttr != null) && (name.equals(lastUsedAttr.getName()))) {
            return lastUsedAttr;
        }
        CCAttr attr = firstAttribute;
        for (int i = 0; attr != null; i++, attr = (CCAttr) attr.nextSibling) {
            if (name.equals(attr.getName())) {
                lastUsedAttrPos = i;
                lastUsedAttr = attr;
                return attr;
            }
        }
        return null;
    }

    public CCAttr getCCAttributeNodeNS(
        String namespaceURI, String localName) {
        // With no namespace, lookup falls back to the qualified name.
        if (StringUtils.isNullOrEmpty(namespaceURI, false)) {
            return getCCAttributeNode(localName);
        }
        if ("".equals(namespaceURI)) {
            namespaceURI = null;
        }
        if (lastUsedAttr != null) {
            String lastURI = lastUsedAttr.getNamespaceURI();
            if (((namespaceURI == lastURI)
                    || ((namespaceURI != null)
                        && namespaceURI.equals(lastURI)))
                && localName.equals(lastUsedAttr.localName)) {
                return lastUsedAttr;
            }
        }
        CCAttr attr = firstAttribute;
        for (int i = 0; attr != null; i++, attr = (CCAttr) attr.nextSibling) {
            String uri = attr.getNamespaceURI();
            if (((namespaceURI == uri)
                    || ((namespaceURI != null)
                        && namespaceURI.equals(uri)))
                && localName.equals(attr.localName)) {
                lastUsedAttrPos = i;
                lastUsedAttr = attr;
                return attr;
            }
        }
        return null;
    }

    /**
     * Get the QName for this element.
     * @return the QName for this element, never null.
     */
    public QName getQName() {
        // Built once and cached. It holds only the namespace and local name, so a prefix change
        // does not affect it.
        if (qName == null) {
            qName = new QName(uri, localName);
        }
        return qName;
    }

    /**
     * Add the XML namespace prefix to the list of namespace prefixes in scope.
     * @param prefix the namespace prefix to add.
     * @param uri thenamespace URI to associate with the prefix.
     * @throws DOMException if an error occurs.
     */
    public void addNamespacePrefix(
        String prefix, String uri) throws DOMException {
        doAddNamespacePrefix(prefix, uri, true);
    }

    /**
     * Register a namespace prefix, optionally adding the matching xmlns
     * attribute.
     * @param prefix the namespace prefix, empty for the default namespace.
     * @param uri the namespace URI.
     * @param doXmlns whether to add an xmlns attribute for the declaration.
     * @throws DOMException if an error occurs.
     */
    void doAddNamespacePrefix(
        String prefix, String uri, boolean doXmlns) throws DOMException {
        // Both maps are created together, so a non-null uriMap means prefixMap is non-null too.
        if (uriMap == null) {
            uriMap = CollectionsFactory.createMap(7);
            prefixMap = CollectionsFactory.createMap(7);
        }
        prefixMap.put(prefix, uri);
        // The URI-to-prefix map keeps the first default-namespace entry but lets any named prefix
        // overwrite it. So xmlns="u" then xmlns:a="u" leaves u mapped to "a", and the reverse
        // order also leaves "a". getNonDefaultPrefixForURI relies on a named prefix winning.
        if (! StringUtils.isNullOrEmpty(prefix, false) ||
            (! uriMap.containsKey(uri))) {
            uriMap.put(uri, prefix);
        }
        if (doXmlns) {
            CCAttr toAdd;
            // An empty prefix declares the default namespace with a plain xmlns attribute;
            // otherwise it becomes xmlns:prefix.
            if (prefix.length() == 0) {
                toAdd =
                	(CCAttr) getOwner().createAttributeNS(
                        "http://www.w3.org/2000/xmlns/",
                        "xmlns");
            } else {
                toAdd =
                	getOwner().createAttributeNS(
                        "http://www.w3.org/2000/xmlns/",
                        prefix, "xmlns");
            }
            toAdd.setValue(uri);
            // doNamespaces is false because the maps were already updated above; passing true
            // would register the same declaration twice.
            doAddAttributeNode(toAdd, false);
        }
    }

    /**
     * Remove a namespace prefix from the set of active prefixes at this point
     * in the document.
     * @param prefix the prefix to remove.
     * @return the namespace URI for which the prefix was defined, or null if
     * the prefix was not defined.
     * @throws DOMException if an error occurs.
     */
    public String removeNamespacePrefix(
        String prefix) throws DOMException {
        if (prefixMap == null) {
            return null;
        }
        // A null prefix is treated as "", meaning the default namespace.
        prefix = StringUtils.normalizeToEmpty(prefix, false);
        return doRemoveNamespacePrefix(prefix, true);
    }

    /**
     * Unregister a namespace prefix, optionally removing the matching xmlns
     * attribute.
     * @param prefix the namespace prefix, empty for the default namespace.
     * @param doXmlns whether to remove the xmlns attribute for the declaration.
     * @return the namespace URI the prefix was bound to, or null.
     * @throws DOMException if an error occurs.
     */
    String doRemoveNamespacePrefix(
        String prefix, boolean doXmlns) throws DOMException {
        String result = (prefixMap == null) ? null :
            (String) prefixMap.remove(prefix);
        if (result != null) {
            // As in doRemoveAttributeNode, the URI entry is restored when it belonged to a
            // different prefix than the one being removed.
            String mappedPrefix = (String) uriMap.remove(result);
            if ((prefix != mappedPrefix) &&
                ((prefix == null) || (! prefix.equals(mappedPrefix)))) {
                uriMap.put(result, mappedPrefix);
            }
            if (doXmlns) {
                Attr toRemove;
                if (prefix.length() == 0) {
                    // The xmlns attribute is found by qualified name: "xmlns" for the default
                    // namespace, otherwise "xmlns:" followed by the prefix.
                    toRemove = getAttributeNode("xmlns");
                } else {
                    toRemove = getAttributeNode("xmlns:" + prefix);
                }
                if (toRemove != null) {
                    // doNamespaces is false because the maps were already updated above.
                    doRemoveAttributeNode(toRemove, false);
                }
            }
        }
        return result;
    }

    /* (non-JavaDoc)
     * @see NamespaceLookup#getURIForPrefix(String)
     */
    public String getURIForPrefix(String aPrefix) {
        String result = (prefixMap == null) ? null : 
            (String) prefixMap.get(aPrefix);
        if (result == null) {
            CCParentNode parent = getParent();
            // Lookup walks up through ancestor elements. The built-in xml and xmlns bindings apply
            // only once an element has no element parent, so an explicit binding in this chain
            // takes precedence.
            if ((parent != null) && (parent.getNodeType() == ELEMENT_NODE)) {
                result = ((CCElement) parent).getURIForPrefix(aPrefix);
            } else if ("xml".equals(aPrefix)) {
                result = "http://www.w3.org/XML/1998/namespace";
            } else if ("xmlns".equals(aPrefix)) {
                result = "http://www.w3.org/2000/xmlns/";
            }
        }
        return result;
    }

    /* (non-JavaDoc)
     * @see NamespaceLookup#getPrefixForURI(String)
     */
    public String getPrefixForURI(String aURI) {
        String result = (uriMap == null) ? null : 
            (String) uriMap.get(aURI);
        if (result == null) {
            CCParentNode parent = getParent();
            // Same ancestor walk as getURIForPrefix, with the built-in xml and xmlns URIs checked
            // last.
            if ((parent != null) && (parent.getNodeType() == ELEMENT_NODE)) {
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
     * Get the first namespace prefix for the given URI that isn't the
     * default namespace prefix.
     * @param aURI the namespace URI for which to get the prefix.
     * @return the namespace prefix associated with the URI.
     */
    public String getNonDefaultPrefixForURI(String aURI) {
        String result =
            (uriMap == null) ? null : (String) uriMap.get(aURI);
        // An empty result means only the default namespace is bound here, so the search goes on up
        // to the ancestors.
        if (StringUtils.isNullOrEmpty(result, false)) {
            CCParentNode parent = getParent();
            if ((parent != null) && (parent.getNodeType() == ELEMENT_NODE)) {
                result =
                    ((CCElement) parent).getNonDefaultPrefixForURI(aURI);
            } else if ("http://www.w3.org/XML/1998/namespace".equals(aURI)) {
                result = "xml";
            } else if ("http://www.w3.org/2000/xmlns/".equals(aURI)) {
                result = "xmlns";
            }
        }
        return result;
    }

    /**
     * Get a list of namespace prefixes used at this point in the document.
     * @return an eterator, the items are Strings for each of the namespace
     * prefixes. An interator over a zero-length list is returned if there
     * are no namespace prefixes in scope.
     */
    public Iterator getNamespacePrefixes() {
        // Lists only the prefixes declared on this element, not those inherited from ancestors.
        return (prefixMap == null) ? TypeUtils.EMPTY_ITERATOR :
            prefixMap.keySet().iterator();
    }

    /**
     * Get the <code>QName</code> from an text element or attribute value.
     * @param value the value of a text element or attribute.
     * @return the <code>QName</code> to which it refers, or null if the
     * value does not refer to anything.
     */
    public QName getValueQName(String value) {
        String tag;
        int index = value.indexOf(':');
        if (index < 0) {
            tag = "";
        } else if (index == 0) {
            throw new
                IllegalArgumentException(resources.msg("xml.dom.invalid.qname"));
        } else {
            tag = value.substring(0, index);
        }
        // With no colon the default namespace is looked up under the empty prefix. For "a:b" with
        // "a" bound to "urn:x" the result is {urn:x}b.
        String uri = getURIForPrefix(tag);
        if (uri == null) {
            // An unqualified value with no default namespace gives a name with no namespace. A
            // prefixed value whose prefix is not bound gives null.
            if (index < 0) {
                return new QName(value);
            } else {
                return null;
            }
        } else {
            return new QName(uri, 
                (index <= 0) ? value : value.substring(index + 1));
        }
    }

    /**
     * Get the text of this element.
     * @return the data of the first child if it is a text node, otherwise
     * null.
     */
    public String getText() {
        // Only the first child is considered, so text that comes after a leading element is not
        // returned.
        if (firstChild == null) {
            return value;
        } else if (firstChild instanceof CCText) {
            return ((CCText) firstChild).getData();
        } else {
            return null;
        }
    }

    /**
     * Set the text of this element. All existing content will be removed from
     * the element.
     * @param text the new text value.
     */
    public void setText(String text) {
        CCChildNode deleteFrom;
        if (getFirstChild() instanceof CCText) {
            ((CCText) firstChild).setData(text);
            deleteFrom = firstChild.nextSibling;
        } else {
            insertBefore(getOwner().createTextNode(text), firstChild);
            deleteFrom = firstChild.nextSibling;
        }
        if (deleteFrom != null) {
            CCChildNode child = deleteFrom;
            while (child != null) {
                removeChild(child);
                child = child.nextSibling;
            }
        }
    }

    /**
     * Append some text to this element.
     * @param text the text to append.
     */
    public void appendText(String text) {
        appendChild(getOwner().createTextNode(text));
    }

    /**
     * Create and add a new element to the end of the list of child elements.
     * @param uri the new element's namespace URI.
     * @param localName the new element's local name.
     * @param prefix the new element's namespace prefix. May be null.
     * @return the newly created element.
     */
    public CCElement addElement(String uri,
        String localName, String prefix) {
        CCElement element =
            getOwner().createElement(uri, localName, prefix);
        appendChild(element);
        return element;
    }

    /**
     * Create and add a new element to the list of child elements.
     * @param uri the new element's namespace URI.
     * @param localName the new element's local name.
     * @param prefix the new element's namespace prefix. May be null.
     * @param order ordering to use for insertion of the element in the case
     * where there are already children of this element. May be null.
     * @return the newly created element.
     */
    public CCElement addElement(String uri,
        String localName, String prefix, QName[] order) {
        if ((order == null) || (order.length == 0) ||
            (firstChild == null)) {
            return addElement(uri, localName, prefix);
        }
        // A QName with no namespace reports "", so a null URI is compared as "".
        if (uri == null) {
            uri = "";
        }
        int pos = -1;
        for (int i = 0; i < order.length; i++) {
            QName name = order[i];
            if ((name != null) && uri.equals(name.getNamespaceURI()) &&
                localName.equals(name.getLocalPart())) {
                pos = i;
                break;
            }
        }
        CCElement element =
            getOwner().createElement(uri, localName, prefix);
        // A name that is not listed in order is appended.
        if (pos == -1) {
            appendChild(element);
        } else {
            // The first name in order always goes to the front.
            if (pos == 0) {
                insertBefore(element, firstChild);
            } else {
                // Inserts before the first existing child whose name comes later in order. With
                // order [a, b, c], children a and c, adding b goes before c. If no later-named
                // child is present, it is appended.
                for (pos++; pos < order.length; pos++) {
                    QName name = order[pos];
                    Element orderElement =
                        getElementByName(name.getNamespaceURI(),
                                         name.getLocalPart());
                    if (orderElement != null) {
                        insertBefore(element, orderElement);
                        return element;
                    }
                }
                appendChild(element);
            }
        }
        return element;
    }

    /**
     * Create a new attribute and set it on this element.
     * @param uri the new attribute's namespace URI.
     * @param localName the new attribute's local name.
     * @param prefix the new attribute's namespace prefix. May be null.
     * @return the newly created attribute.
     */
    public CCAttr setAttribute(String uri,
        String localName, String prefix) {
        CCAttr attr =
            getOwner().createAttributeNS(uri, localName, prefix);
        return (CCAttr) setAttributeNode(attr);
    }

    /**
     * Get a child element of this element.
     * @param uri the namespace URI of the child element to get.
     * @param localName the local name of the child element to get.
     * @return the first element matching the given name, or null if there's
     * no such element.
     */
    public CCElement getElementByName(String uri, String localName) {
        if (firstChild == null) {
            return null;
        } else {
            CCChildNode child;
            // Normalised so that "" and null both match an element with no namespace.
            uri = StringUtils.normalizeToNull(uri, false);
            for (child = firstChild; child != null; child = child.nextSibling) {
                if ((child.getNodeType() == ELEMENT_NODE) &&
                    StringUtils.stringEquals(uri, child.getNamespaceURI()) &&
                    child.getLocalName().equals(localName)) {
                    return (CCElement) child;
                }
            }
            return null;
        }
    }

    /**
     * Get the next sibling of this node that is an element.
     * @return the next sibling element, or null if there is none.
     */
    public CCElement getNextSiblingElement() {
        CCChildNode current;
        // Skips text, comment and other non-element siblings.
        for (current = nextSibling; (current != null) &&
            (current.getNodeType() != ELEMENT_NODE);
            current = current.nextSibling) {
        }
        return (CCElement) current;
    }

    /**
     * Get the first child of this node is a child element, if one exists.
     * @return the first child element or null.
     */
    public CCElement getFirstChildElement() {
        CCChildNode result;
        // Skips non-element children that come before the first element.
        for (result = firstChild; (result != null) &&
            (result.getNodeType() != ELEMENT_NODE);
            result = result.nextSibling) {
        }
        return (CCElement) result;
    }

    /**
     * Get the value of an attribute, considering the scoping rules of
     * XML documents (attributes on parent elements are only valid on child
     * elements that don't explicitly define the same attributes).
     * @param uri the namespace URI of the attribute to get
     * @param localName the local name of the attribute to get
     * @return the value of the requested attribute or null if it doesn't
     * exist in this element or any of its parent elements.
     */
    public String getScopedAttribute(String uri, String localName) {
        // Walks up through ancestor elements and stops at the first element that has the
        // attribute.
        if (hasAttributeNS(uri, localName)) {
            return getAttributeNS(uri, localName);
        } else {
            CCParentNode parent = getParent();
            if ((parent != null) && (parent.getNodeType() == ELEMENT_NODE)) {
                return ((CCElement) parent).getScopedAttribute(uri, localName);
            } else {
                return null;
            }
        }
    }

    /* (non-JavaDoc)
     * @see CCNode#write
     */
    public void write(CCNode node, Writer out)
        throws IOException {
        CCChildNode child;
        // The prefix is written only when it is non-empty and the element has a namespace.
        boolean writePrefix =
            ! StringUtils.isNullOrEmpty(prefix, false) && (uri != null);
        out.write('<');
        if (writePrefix) {
            out.write(prefix);
            out.write(':');
        }
        out.write(localName);
        for (CCAttr attr = firstAttribute; attr != null;
            attr = (CCAttr) attr.nextSibling) {
            attr.write(out);
        }
        // An element with no children is written as an empty tag.
        if (getFirstChild() == null) {
            out.write("/>");
        } else {
            out.write('>');
            for (child = firstChild; child != null; child = child.nextSibling) {
                child.write(out);
            }
            out.write("</");
            if (writePrefix) {
                out.write(prefix);
                out.write(':');
            }
            out.write(localName);
            out.write('>');
        }
    }

    /**
     * Get the string value of an attribute as a <code>QName</code>. This
     * value can either specify a namespace prefix/name pair, or a fully
     * qualified name. The appropriate prefix/namespace mapping must be
     * provided within this or a parent element.
     * @param string the string value of a QName.
     * @return the QName <code>string</code> represents. Returns null if
     * <code>string</code> is null or of zero length.
     */
    public QName getPrefixedValueAsQName(String string) {
        if ((string == null) || (string.length() == 0)) {
            return null;
        }
        // A value starting with "{" is parsed by QName.valueOf as "{uri}local".
        if (string.charAt(0) == '{') {
            return QName.valueOf(string);
        }
        QName result;
        int index = string.indexOf(':');
        if (index < 0) {
            result = new QName(null, string);
        } else if (index == 0) {
            // A leading colon is dropped and the rest is taken as a name with no namespace.
            result = new QName(null, string.substring(1));
        } else {
            String prefix = string.substring(0, index);
            String localName = string.substring(index + 1);
            String uri = getURIForPrefix(prefix);
            // An unbound prefix is itself used as the namespace URI, so "p:x" gives {p}x.
            if (uri == null) {
                uri = prefix;
            }
            result = new QName(uri, localName);
        }
        return result;
    }
}
