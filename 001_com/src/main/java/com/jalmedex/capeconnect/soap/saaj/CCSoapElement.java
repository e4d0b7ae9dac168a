package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.xml.dom.CCAttr;
import com.jalmedex.xml.dom.CCCDataSection;
import com.jalmedex.xml.dom.CCChildNode;
import com.jalmedex.xml.dom.CCComment;
import com.jalmedex.xml.dom.CCDocument;
import com.jalmedex.xml.dom.CCElement;
import com.jalmedex.xml.dom.CCNode;
import com.jalmedex.xml.dom.CCNodeWriter;
import com.jalmedex.xml.dom.CCParentNode;
import com.jalmedex.xml.dom.CCText;
import com.jalmedex.xml.dom.NodeParentChangeListener;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.xml.namespace.QName;
import javax.xml.soap.DetailEntry;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.Text;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.TypeInfo;
import org.w3c.dom.UserDataHandler;

/**
 * CC implementation of org.w3c.dom.Element and javax.xml.soap.SOAPElement,
 * SOAPBodyElement, DetailEntry.
 *
 */
public class CCSoapElement extends CCElement
    implements CCSoapNode, SOAPElement, SOAPBodyElement, DetailEntry,
    NodeParentChangeListener {


    static final I18NHelper resources = I18NHelper.getInstance(CCSoapElement.class);
    /**
     * Cached element name. It is null until first requested, and it is cleared whenever the prefix
     * changes.
     */
    private Name name;
    /**
     * Non-null only for a wrapper built by the delegating constructor. While it is set, the DOM
     * and CC members defer to it.
     */
    CCSoapElement wrapped;

    /**
     * Construct a new element with the given name.
     *
     * @param owner The containing document.
     * @param name The element name.
     */
    CCSoapElement(CCDocument owner, Name name) {
        // The Name is kept as the cache, so getElementName returns the same instance without
        // rebuilding it.
        super(owner, name.getURI(), name.getLocalName(), name.getPrefix());
        this.name = name;
    }

    /**
     * Construct a new element.
     *
     * @param owner The containing document.
     * @param localName The element localName.
     * @param prefix The namespace prefix.
     * @param namespaceUri The element namespace URI
     */
    CCSoapElement(CCDocument owner, String localName, String prefix,
                  String namespaceUri) {
        super(owner, namespaceUri, localName, prefix);
    }

    /**
     * This is the constructor used when the element is constructed with a tag
     * name.
     *
     * @param owner The containing document.
     * @param namespaceUri The element namespace URI
     * @param qname A QName string of the form Prefix:local-name.
     */
    public CCSoapElement(CCDocument owner, String namespaceUri, String qname) {
        super(owner, namespaceUri, qname);
    }

    /**
     * Builds a facade over an existing element. From here on nearly every DOM and CC call is
     * forwarded to the delegate, and the superclass state of this instance is unused for those
     * calls. The wrapper registers itself as the delegate's parent change listener.
     */
    CCSoapElement(CCSoapElement delegate) {
        super(delegate.getOwner(), delegate.getNamespaceURI(),
            delegate.getLocalName(), delegate.getPrefix());
        wrapped = delegate;
        delegate.setParentChangeListener(this);
    }

    /**
     * Unwraps only one level: an element's own delegate, never a delegate's delegate. Text nodes
     * pass through unchanged. Any other argument is cast to CCSoapElement.
     */
    CCSoapNode unwrap(CCSoapNode element) {
        if (element instanceof Text) {
            return element;
        }
        CCSoapElement soapElement = (CCSoapElement) element;
        return soapElement.wrapped != null
            ? soapElement.wrapped
            : element;
    }

    /**
     * Exposes the underlying node, so a wrapper never leaks into code that works on the plain DOM.
     */
    public CCNode getDOMValue() {
        return (CCNode) unwrap(this);
    }

    /**
     * This is deliberately a no-op. The listener registration made by the wrapping constructor has
     * no effect here.
     */
    public void parentChanged(CCChildNode node) throws DOMException {
    }

    /**
     * Gets the name of this SOAPElement object.
     *
     * @return The name to be returned as a Name object
     */
    public Name getElementName() {

        if (wrapped != null) {
            return wrapped.getElementName();
        }

        // The Name is created lazily and cached. setPrefix clears it whenever the prefix changes,
        // so the cache stays in step with the DOM name.
        if (name == null) {
            name = CCName.createName(super.getLocalName(),
                super.getPrefix(), super.getNamespaceURI());
        }
        return name;
    }


    /**
     * Returns the value of the immediate child of this Node object if there
     * is one. If there is not such a child or it has no value,
     * <code>null</code> is returned.
     *
     * @return The child's value to be returned as a string or
     *      <code>null</code> if there is no child or if the child node has no
     *      value
     */
    public String getValue() {

        // Only a SAAJ Text first child yields a value. Any other first child gives null, and later
        // children are never examined.
        Node firstChild = getFirstChild();
        if (firstChild == null) {
            return null;
        }

        if (!(firstChild instanceof Text)) {
            return null;
        }

        return ((javax.xml.soap.Node) firstChild).getValue();
    }


    /**
     * Creates a <code>SOAPElement</code> object initialized with the given
     * local name and prefix and adds the new element to this
     * <code>SOAPElement</code> object. The namespace URI is looked up from
     * the prefix.
     *
     * @param localName a <code>String</code> giving the local name for the new
     *      element
     * @param prefix the prefix for the new element
     * @return The new <code>SOAPElement</code> object that was created
     * @exception SOAPException if the element could not be added
     */
    public SOAPElement addChildElement(String localName, String prefix)
        throws SOAPException {

        // A null prefix leaves the URI null, so the new element has no namespace. Otherwise the
        // URI comes from the prefixes in scope.
        String uri = null;
        if (prefix != null) {
            uri = getURIForPrefix(prefix);
        }
        return addChildElement(localName, prefix, uri);
    }


    /**
     * Creates a <code>SOAPElement</code> object initialized with the given
     * local name and adds the new element to this
     * <code>SOAPElement</code> object.
     *
     * @param localName a <code>String</code> giving the local name for the new
     *      element
     * @return the new <code>SOAPElement</code> object that was created
     * @exception SOAPException if the element could not be added
     */
    public SOAPElement addChildElement(String localName)
        throws SOAPException {

        return addChildElement(localName, null, null);
    }


    /**
     * Creates a <code>SOAPElement</code> object initialized with the given
     * local name, prefix, and uri and adds the new element to this
     * <code>SOAPElement</code> object.
     *
     * @param localName a <code>String</code> giving the local name for the new
     *      element
     * @param prefix the prefix for the new element
     * @param uri a <code>String</code> giving the URI of the namespace
     *      associated with the new element
     * @return the new <code>SOAPElement</code> object that was created
     * @exception SOAPException if the element could not be added
     */
    public SOAPElement addChildElement(String localName, String prefix,
                                       String uri)
        throws SOAPException {

        return addChildElement(CCName.createName(localName, prefix, uri));
    }


    /**
     * Creates a <code>SOAPElement</code> object initialized with the given
     * <code>Name</code> object and adds the new element to this
     * <code>SOAPElement</code> object.
     *
     * @param name a <code>Name</code> object with the XML name for the new
     *      element
     * @return the new <code>SOAPElement</code> object that was created
     * @exception SOAPException if the element could not be added
     */
    public SOAPElement addChildElement(Name name)
        throws SOAPException {

        // The owner document must be a CCDocument whose createElement returns a SOAPElement,
        // because both casts depend on that.
        Element element = ((CCDocument) getOwnerDocument()).createElement(
            name.getURI(), name.getLocalName(), name.getPrefix());
        return addChildElement((SOAPElement) element);
    }


    /**
     * Adds the given <code>SOAPElement</code> object as a child of this
     * <code>SOAPElement</code> object.
     *
     * @param element a Element implementation declared as a SOAPElement to
     *      be added to this <code>SOAPElement</code> object.
     * @return the <code>SOAPElement</code> object that was added as a child of
     *      this <code>SOAPElement</code> object
     * @exception SOAPException if the element is not of this implementation
     */
    public SOAPElement addChildElement(SOAPElement element)
        throws SOAPException {

        SAAJUtils.checkImpl(element);
        // The unwrapped node is appended, but the argument as passed (possibly a wrapper) is
        // returned to the caller.
        CCElement toAdd = (CCElement) unwrap((CCSoapNode) element);
        appendChild(toAdd);
        return element;
    }


    /**
     * Returns an <code>Iterator</code> object over all the immediate child
     * <code>Element</code> objects of this <code>SOAPElement</code> object.
     * This <code>Iterator</code> object does not give the
     * <code>Element</code> children that are not <code>SOAPElement</code>
     * objects. Use the method <code>getChildNodes()</code> for that
     * functionality.
     *
     * @return an <code>Iterator</code> object over all the immediate children
     *      of this <code>Element</code> object
     */
    public Iterator getChildElements() {

        // A childless element gets the shared empty iterator without creating an element iterator.
        if (getFirstChild() == null) {
            return TypeUtils.EMPTY_ITERATOR;
        }

        // A null Name means no filter: every child element is returned.
        return createElementIterator(null);
    }


    /**
     * Returns an <code>Iterator</code> object over all the immediate child
     * <code>Element</code> objects with the specified name. This
     * <code>Iterator</code> object does not give the <code>Element</code>
     * children that are not <code>SOAPElement</code> objects. Use the method
     * <code>getChildNodes()</code> for that functionality.
     *
     * @param name an <code>Name</code> object with an XML name for the child
     *      <code>Element</code> objects to be returned
     * @return an <code>Iterator</code> object over all the children records of
     *      this <code>Element</code> object, returned in order of occurrence
     */
    public Iterator getChildElements(Name name) {

        if (getFirstChild() == null) {
            return TypeUtils.EMPTY_ITERATOR;
        }

        return createElementIterator(name);
    }


    /**
     * Adds the specified String as the immediate value of this
     * <code>SOAPElement</code> object. Text of the form
     * <code>&lt;!--...--&gt;</code> is added as a comment and text of the form
     * <code>&lt;![CDATA[...]]&gt;</code> as a CDATA section.
     *
     * @param text the String object to add to this <code>SOAPElement</code>
     *      object
     * @return the <code>SOAPElement</code> object into which the value was
     *      inserted
     * @exception SOAPException if the text is null
     */
    public SOAPElement addTextNode(String text) throws SOAPException {

        // Null text is rejected. An empty string is not a comment or CDATA section and is appended
        // as text.
        if (text == null) {
            throw new SOAPException("null text)");
        }
        // Comment syntax is checked before CDATA syntax, and only text that matches neither is
        // appended as plain text.
        if (isComment(text)) {
            addCommentNode(text);
        } else if (isCData(text)) {
            addCDataNode(text);
        } else {
            appendText(text);
        }
        return this;
    }


    /**
     * Adds an attribute with the specified name and value to this
     * <code>SOAPElement</code> object.
     *
     * @param name a <code>Name</code> object with the name of the attribute to
     *      be added
     * @param value a <code>String</code> giving the value of the attribute
     *      that is to be added
     * @return the <code>SOAPElement</code> object into which the value was
     *      inserted
     * @exception SOAPException if the attribute could not be added
     */
    public SOAPElement addAttribute(Name name, String value)
        throws SOAPException {

        setAttribute(name.getURI(), name.getLocalName(), name.getPrefix(), value);
        return this;
    }


    /**
     * Returns the value of the attribute with the given name, if there is one.
     * If no attribute has the given name, this method returns
     * <code>null</code>.
     *
     * @param name A <code>Name</code> object that identifies the attribute
     *      whose value is to be returned
     * @return the value of the specified attribute or <code>null</code>
     */
    public String getAttributeValue(Name name) {

        // The lookup matches on namespace URI and local name only. The prefix in the Name plays no
        // part.
        Attr attr = getAttributeNodeNS(name.getURI(), name.getLocalName());
        return attr == null
            ? null
            : attr.getValue();
    }


    /**
     * Returns an iterator over all the attributes in this
     * <code>SOAPElement</code> object. The iterator can be used to get the
     * attribute names, which can then be passed to the method
     * <code>getAttributeValue</code> to retrieve the value of each attribute.
     *
     * @return an <code>Iterator</code> object with all of the names of the
     *      attributes in this <code>SOAPElement</code> object
     */
    public Iterator getAllAttributes() {

        return new Iterator() {
            // The attribute map is fetched once, when the iterator is created. Its index advances
            // by one per next() call.
            final NamedNodeMap attributes = getAttributes();
            int pos = 0;

            public boolean hasNext() {
                return pos < attributes.getLength();
            }

            public Object next() {
                if (!hasNext()) {
                    // Calling next() past the last attribute throws, as the Iterator contract
                    // requires.
                    throw new NoSuchElementException(resources.msg("soap.saaj.attriter"));
                }
                Node attr = attributes.item(pos++);
                // Each attribute is returned as a Name. Its value can then be looked up with
                // getAttributeValue.
                return CCName.createName(
                    attr.getLocalName(), attr.getPrefix(), attr.getNamespaceURI());
            }

            public void remove() {
                // Removal through this iterator is not supported. Use removeAttribute(Name)
                // instead.
                throw new UnsupportedOperationException(resources.msg("soap.saaj.attrremove"));
            }
        };
    }


    /**
     * Removes the attribute with the specified name.
     *
     * @param name the <code>Name</code> object with the name of the attribute
     *      to be removed
     * @return <code>true</code> if the attribute was removed successfully;
     *      <code>false</code> if it was not
     */
    public boolean removeAttribute(Name name) {

        // The existence check is what produces the boolean result. removeAttributeNS itself
        // reports nothing.
        if (hasAttributeNS(name.getURI(), name.getLocalName())) {
            removeAttributeNS(name.getURI(), name.getLocalName());
            return true;
        }
        return false;
    }


    /**
     * Adds a namespace declaration with the specified prefix and URI to this
     * <code>SOAPElement</code> object.
     *
     * @param prefix a <code>String</code> giving the prefix of the namespace
     *      to be declared
     * @param uri a <code>String</code> giving the URI of the namespace to be
     *      declared
     * @return the <code>SOAPElement</code> object into which this namespace
     *      declaration was added
     * @exception SOAPException if the declaration could not be added
     */
    public SOAPElement addNamespaceDeclaration(String prefix, String uri)
        throws SOAPException {

        addNamespacePrefix(prefix, uri);
        return this;
    }


    /**
     * Removes the namespace declaration that has the given prefix.
     *
     * @param prefix the prefix for which to remove the namespace declaration
     * @return true if the namespace declaration was successfully removed,
     *      false if it was not.
     */
    public boolean removeNamespaceDeclaration(String prefix) {

        // Reports true only when a declaration for the prefix existed and was removed.
        return removeNamespacePrefix(prefix) != null;
    }


    /**
     * Sets the encoding style for this <code>SOAPElement</code> object to the
     * one specified. This method simply adds the specified namespace
     * qualified attribute to this <code>SOAPElement</code> object.
     *
     * @param encoding a string giving the URI of the desired encoding
     *      style. May be an empty string
     * @exception SOAPException if the attribute could not be added
     */
    public void setEncodingStyle(String encoding)
        throws SOAPException {

        // The attribute name comes from the owning part's constants, so the same constants govern
        // getEncodingStyle.
        addAttribute(getConstants().getEncodingStyleName(), encoding);
    }


    /**
     * Returns the encoding style for this <code>SOAPElement</code> object,
     * searching up through the ancestor elements.
     *
     * @return string with the value of the enc style to be returned.
     */
    public String getEncodingStyle() {

        Name name = getConstants().getEncodingStyleName();
        String uri = name.getURI();
        String localName = name.getLocalName();

        String result = null;
        CCElement current = this;
        // Walks from this element up through its ancestors and returns the value of the nearest
        // encoding style attribute. The walk stops with null at the first parent that is not an
        // element, such as the document.
        for (; ; ) {
            Attr attr = current.getAttributeNodeNS(uri, localName);
            if (attr != null) {
                result = attr.getValue();
                break;
            }

            CCParentNode parent = current.getParent();
            if (parent == null || parent.getNodeType() != ELEMENT_NODE) {
                break;
            }
            current = (CCElement) parent;
        }
        return result;
    }


    /**
     * Does nothing; nodes are not recycled.
     */
    public void recycleNode() {
    }


    /**
     * Removes all the nodes that are children of this <code>Node</code>
     * object.
     */
    public void removeContents() {

        // Removes every child node, not just element children.
        removeAllChildElements();
    }


    /**
     * Returns an <code>Iterator</code> over the namespace prefixes of this
     * <code>Element</code> object.
     *
     * @return an iterator over the namespace prefixes
     */
    public Iterator getVisibleNamespacePrefixes() {

        return getNamespacePrefixes();
    }


    /**
     * Sets the immediate value of this <code>SOAPElement</code> object to the
     * specified string.
     *
     * @param value the new string to be set
     */
    public void setValue(String value) {

        Node firstChild = getFirstChild();

        // Precondition: the element is empty or has exactly one child that is a DOM Text node. A
        // CDATA section is a Text node and passes this check. Anything else throws.
        if (firstChild != null &&
            (firstChild.getNextSibling() != null ||
            !(firstChild instanceof org.w3c.dom.Text))) {
            throw new IllegalStateException("cannot setValue on element with more " +
                "than one child or where the child is not Text");
        }

        // A null value clears the element by removing its only child, if it has one.
        if (value == null) {
            if (firstChild != null) {
                removeChild(firstChild);
            }
            return;
        }

        // With no child, addTextNode applies the same comment and CDATA parsing as the branches
        // below. Its only SOAPException is for null text, which was handled above.
        if (firstChild == null) {
            try {
                addTextNode(value);
            } catch (SOAPException e) {
                throw new IllegalStateException("internal error adding text '" + value + "': " + e.getMessage());
            }
            return;
        }

        // A comment or CDATA value is reused in place only when the existing child already has the
        // same node type. Otherwise the child is replaced by a new node of the right kind.
        if (isComment(value)) {
            if (firstChild.getNodeType() == COMMENT_NODE) {
                ((CCComment) firstChild).setData(
                    value.substring(4, value.length() - 3));
            } else {
                removeChild(firstChild);
                addCommentNode(value);
            }
        }
        else if (isCData(value)) {
            if (firstChild.getNodeType() == CDATA_SECTION_NODE) {
                ((CCCDataSection) firstChild).setData(
                    value.substring(9, value.length() - 3));
            } else {
                removeChild(firstChild);
                addCDataNode(value);
            }
        } else if (firstChild.getNodeType() == TEXT_NODE) {
            ((CCText) firstChild).setData(value);
        } else {
            // The existing child is some other Text subtype, so it is replaced by a plain text
            // node instead of having its data overwritten.
            removeChild(firstChild);
            appendText(value);
        }
    }


    boolean isComment(String text) {

        if (text.length() < "<!---->".length()) {
            // The minimum length keeps the opening and closing markers from overlapping. "<!-->"
            // is 5 characters, starts with "<!--" and ends with "-->", yet substring(4, 2) would
            // throw. "<!---->" (7) is the shortest input that gives an empty comment.
            return false;
        }
        return text.startsWith("<!--") && text.endsWith("-->");
    }


    void addCommentNode(String text) {

        // Strips the 4-character "<!--" and the 3-character "-->". For example, "<!--hi-->"
        // (length 9) becomes substring(4, 6) = "hi". Callers must check isComment first, or
        // substring may throw.
        appendChild(getOwner().createComment(
            text.substring(4, text.length() - 3)));
    }


    boolean isCData(String text) {

        // Same overlap guard as isComment: "<![CDATA[]]>" is 12 characters and is the shortest
        // string that yields an empty CDATA section.
        if (text.length() < "<![CDATA[]]>".length()) {
            return false;
        }
        return text.startsWith("<![CDATA[") && text.endsWith("]]>");
    }


    void addCDataNode(String text) {

        // Strips the 9-character "<![CDATA[" and the 3-character "]]>". For example,
        // "<![CDATA[a<b]]>" (length 15) becomes substring(9, 12) = "a<b". Callers must check
        // isCData first.
        appendChild(getOwner().createCDATASection(
            text.substring(9, text.length() - 3)));
    }


    /**
     * Sets the parent of this <code>SOAPElement</code> object to the parent
     * specified. This method is meant to be called internally rather that by
     * directly by an application.
     *
     * @param parent the <code>SOAPElement</code> object to be set as the
     *      parent of this <code>SOAPElement</code> object
     * @exception SOAPException if this <code>SOAPElement</code> is being
     *      changed to have no parent
     */
    public void setParentElement(SOAPElement parent)
        throws SOAPException {

        // A null parent is refused. Detaching is done with detachNode instead.
        if (parent == null) {
            throw new SOAPException("null parent not allowed");
        }

        // appendChild moves this element out of any current parent and into the new one.
        parent.appendChild(this);
    }


    /**
     * Returns the parent of this <code>SOAPElement</code> object.
     *
     * @return the <code>SOAPElement</code> object that is the parent of this
     *      <code>SOAPElement</code> object or <code>null</code> if this
     *      <code>SOAPElement</code> object has no parent
     */
    public SOAPElement getParentElement() {

        // The parent is returned as its SAAJ view through SAAJUtils rather than as the raw parent
        // node.
        CCParentNode parent = getParent();
        if (parent == null) {
            return null;
        } else {
            return (SOAPElement) SAAJUtils.getSAAJNode(parent);
        }
    }


    /**
     * Removes this <code>Node</code> object from the tree.
     */
    public void detachNode() {

        CCParentNode parent = getParent();
        if (parent != null) {
            // The parent holds the unwrapped element, not this wrapper, so the unwrapped node is
            // what must be removed.
            parent.removeChild(unwrap(this));
        }
    }


    /**
     * Returns the URI of the namespace that has the given prefix.
     *
     * @param prefix the prefix for which to return the associated namespace
     *      URI
     * @return the namespace URI associated with the given prefix
     */
    public String getNamespaceURI(String prefix) {

        return getURIForPrefix(prefix);
    }


    /**
     * Removes all this <code>Node</code> object's child nodes, if any. Does
     * not remove inscope namespace declarations made from this node.
     */
    public void removeAllChildElements() {

        for (Node child = getFirstChild(); child != null; ) {
            // The next sibling must be read before removeChild, because the removed node no longer
            // leads to the rest of the list.
            Node next = child.getNextSibling();
            removeChild(child);
            child = next;
        }
    }


    /* --- SAAJ specific --- */

    /**
     * convenience method to get the active constants if available.
     *
     * @return the constants of the owning SOAP part, or the default constants
     */
    public SAAJConstants getConstants() {

        // Outside a CCSoapPart, the default constants apply.
        Document document = getOwnerDocument();
        if (document instanceof CCSoapPart) {
            return ((CCSoapPart) document).getConstants();
        }
        return SAAJUtils.DEFAULT_CONSTANTS;
    }


    /**
     * Returns the element that actually sits in the tree: the delegate for a wrapper, or this
     * element otherwise.
     */
    public CCElement getCCElement() {
        return (CCElement) unwrap(this);
    }


    /**
     * The SOAP part is found as the parent change listener of the underlying element's document.
     * The result is null when no listener is set.
     */
    public CCSoapPart getSoapPart() {
        CCDocument doc = getCCElement().getOwner();
        NodeParentChangeListener soapPart = doc.getParentChangeListener();
        return soapPart == null ? null : (CCSoapPart) soapPart;
    }


    /**
     * This is a hook for subclasses. The base class returns the element unchanged, so clones of a
     * plain wrapper come back unwrapped.
     */
    protected SOAPElement wrapIfRequired(SOAPElement element) {

        return element;
    }


    Iterator createElementIterator(Name name) {

        return new SoapElementIterator(this, name);
    }


    /**
     * Like the overrides that follow, this forwards to the delegate when there is one and falls
     * back to this element's own state only when it is unwrapped.
     */
    public String getNodeName() {
        if (wrapped != null) {
            return wrapped.getNodeName();
        }
        return super.getNodeName();
    }


    public String getLocalName() {
        if (wrapped != null) {
            return wrapped.getLocalName();
        }
        return super.getLocalName();
    }


    public short getNodeType() {
        if (wrapped != null) {
            return wrapped.getNodeType();
        }
        return super.getNodeType();
    }


    public String getPrefix() {
        if (wrapped != null) {
            return wrapped.getPrefix();
        }
        return super.getPrefix();
    }


    public void setPrefix(String prefix) throws DOMException {
        if (wrapped != null) {
            wrapped.setPrefix(prefix);
            return;
        }
        // With no cached Name there is nothing to invalidate.
        if (name == null) {
            super.setPrefix(prefix);
        } else {
            // The prefix is normalized before comparing, and the cached Name is dropped only when
            // the prefix actually changes, so getElementName rebuilds it from the new prefix.
            prefix = StringUtils.normalizeToNull(prefix, false);
            if (!StringUtils.stringEquals(prefix, getPrefix())) {
                name = null;
                super.setPrefix(prefix);
            }
        }
    }


    public String getAttribute(String name) {
        if (wrapped != null) {
            return wrapped.getAttribute(name);
        }
        return super.getAttribute(name);
    }


    public Attr getAttributeNode(String name) {
        if (wrapped != null) {
            return wrapped.getAttributeNode(name);
        }
        return super.getAttributeNode(name);
    }


    public Attr getAttributeNodeNS(String namespaceURI, String localName) {
        if (wrapped != null) {
            return wrapped.getAttributeNodeNS(namespaceURI, localName);
        }
        return super.getAttributeNodeNS(namespaceURI, localName);
    }


    public String getAttributeNS(String namespaceURI, String localName) {
        if (wrapped != null) {
            return wrapped.getAttributeNS(namespaceURI, localName);
        }
        return super.getAttributeNS(namespaceURI, localName);
    }


    public String getTagName() {
        if (wrapped != null) {
            return wrapped.getTagName();
        }
        return super.getTagName();
    }


    public String getNamespaceURI() {
        if (wrapped != null) {
            return wrapped.getNamespaceURI();
        }
        return super.getNamespaceURI();
    }


    public Node appendChild(Node child) throws DOMException {
        // A null child is ignored and returns null rather than raising a DOMException.
        if (child == null) {
            return null;
        }
        // Only nodes of this SAAJ implementation are accepted. Any other Node is rejected with
        // WRONG_DOCUMENT_ERR before it is unwrapped or imported.
        if (!(child instanceof CCSoapNode)) {
            throw new DOMException(DOMException.WRONG_DOCUMENT_ERR,
                "Cannot add node of type " + child.getClass().getName() +
                " as it is from a different document implementation. Node must implement " + CCSoapNode.class.getName());
        }
        // The tree always stores the underlying node, never a wrapper, so callers that later look
        // for a child must unwrap it in the same way.
        child = unwrap((CCSoapNode) child);
        // A node from another document is deep-imported. The copy is what gets appended, and the
        // argument itself stays in its original document.
        if (child.getOwnerDocument() != getOwner()) {
            child = getOwner().importNode(child, true);
        }
        if (wrapped != null) {
            return wrapped.appendChild(child);
        }
        return super.appendChild(child);
    }


    public boolean hasChildNodes() {
        if (wrapped != null) {
            return wrapped.hasChildNodes();
        }
        return super.hasChildNodes();
    }


    public NodeList getChildNodes() {
        if (wrapped != null) {
            return wrapped.getChildNodes();
        }
        return super.getChildNodes();
    }


    public Node getFirstChild() {
        if (wrapped != null) {
            return wrapped.getFirstChild();
        }
        return super.getFirstChild();
    }


    public Node getLastChild() {
        if (wrapped != null) {
            return wrapped.getLastChild();
        }
        return super.getLastChild();
    }


    public Node insertBefore(Node newChild, Node before) throws DOMException {
        if (wrapped != null) {
            return wrapped.insertBefore(newChild, before);
        }
        return super.insertBefore(newChild, before);
    }


    public boolean hasAttribute(String name) {
        if (wrapped != null) {
            return wrapped.hasAttribute(name);
        }
        return super.hasAttribute(name);
    }


    public boolean hasAttributeNS(String namespaceURI, String localName) {
        if (wrapped != null) {
            return wrapped.hasAttributeNS(namespaceURI, localName);
        }
        return super.hasAttributeNS(namespaceURI, localName);
    }


    public void removeAttribute(String name) throws DOMException {
        if (wrapped != null) {
            wrapped.removeAttribute(name);
        } else {
            super.removeAttribute(name);
        }
    }


    public void removeAttributeNS(String namespaceURI, String localName) throws DOMException {
        if (wrapped != null) {
            wrapped.removeAttributeNS(namespaceURI, localName);
        } else {
            super.removeAttributeNS(namespaceURI, localName);
        }
    }


    public Attr removeAttributeNode(Attr oldAttr) throws DOMException {
        if (wrapped != null) {
            return wrapped.removeAttributeNode(oldAttr);
        }
        return super.removeAttributeNode(oldAttr);
    }


    public void setAttribute(String name, String value) throws DOMException {
        if (wrapped != null) {
            wrapped.setAttribute(name, value);
        } else {
            super.setAttribute(name, value);
        }
    }


    public Attr setAttributeNode(Attr newAttr) throws DOMException {
        if (wrapped != null) {
            return wrapped.setAttributeNode(newAttr);
        }
        return super.setAttributeNode(newAttr);
    }


    public Attr setAttributeNodeNS(Attr newAttr) throws DOMException {
        if (wrapped != null) {
            return wrapped.setAttributeNodeNS(newAttr);
        }
        return super.setAttributeNodeNS(newAttr);
    }


    public void setAttributeNS(String namespaceURI, String qualifiedName, String value)
        throws DOMException {
        if (wrapped != null) {
            wrapped.setAttributeNS(namespaceURI, qualifiedName, value);
        } else {
            super.setAttributeNS(namespaceURI, qualifiedName, value);
        }
    }


    public NamedNodeMap getAttributes() {
        if (wrapped != null) {
            return wrapped.getAttributes();
        }
        return super.getAttributes();
    }


    public boolean hasAttributes() {
        if (wrapped != null) {
            return wrapped.hasAttributes();
        }
        return super.hasAttributes();
    }


    /**
     * The clone is taken from the delegate when there is one, and wrapIfRequired then gives a
     * subclass the chance to wrap the copy.
     */
    public Node cloneNode(boolean deep) {
        Node clone = wrapped != null ? wrapped.cloneNode(deep) : super.cloneNode(deep);
        return wrapIfRequired((SOAPElement) clone);
    }


    public CCAttr getCCAttributeNode(String name) {
        if (wrapped != null) {
            return wrapped.getCCAttributeNode(name);
        }
        return super.getCCAttributeNode(name);
    }


    public CCAttr getCCAttributeNodeNS(String namespaceURI, String localName) {
        if (wrapped != null) {
            return wrapped.getCCAttributeNodeNS(namespaceURI, localName);
        }
        return super.getCCAttributeNodeNS(namespaceURI, localName);
    }


    public QName getQName() {
        if (wrapped != null) {
            return wrapped.getQName();
        }
        return super.getQName();
    }


    public void addNamespacePrefix(String prefix, String uri) throws DOMException {
        // Unlike the other forwarding methods, this one does not return after delegating. The
        // declaration is recorded on both the delegate and this wrapper.
        if (wrapped != null) {
            wrapped.addNamespacePrefix(prefix, uri);
        }
        super.addNamespacePrefix(prefix, uri);
    }


    public boolean inDefaultNamespaceScope() {
        if (wrapped != null) {
            return wrapped.inDefaultNamespaceScope();
        }
        return super.inDefaultNamespaceScope();
    }


    public String removeNamespacePrefix(String prefix) throws DOMException {
        if (wrapped != null) {
            return wrapped.removeNamespacePrefix(prefix);
        }
        return super.removeNamespacePrefix(prefix);
    }


    public String getURIForPrefix(String aPrefix) {
        if (wrapped != null) {
            return wrapped.getURIForPrefix(aPrefix);
        }
        return super.getURIForPrefix(aPrefix);
    }


    public String getPrefixForURI(String aURI) {
        if (wrapped != null) {
            return wrapped.getPrefixForURI(aURI);
        }
        return super.getPrefixForURI(aURI);
    }


    public String getNonDefaultPrefixForURI(String aURI) {
        if (wrapped != null) {
            return wrapped.getNonDefaultPrefixForURI(aURI);
        }
        return super.getNonDefaultPrefixForURI(aURI);
    }


    public Iterator getNamespacePrefixes() {
        if (wrapped != null) {
            return wrapped.getNamespacePrefixes();
        }
        return super.getNamespacePrefixes();
    }


    public String getText() {
        if (wrapped != null) {
            return wrapped.getText();
        }
        return super.getText();
    }


    public void setText(String text) {
        if (wrapped != null) {
            wrapped.setText(text);
        } else {
            super.setText(text);
        }
    }


    /**
     * addTextNode and setValue end here for plain text, so text always lands on the underlying
     * element.
     */
    public CCText appendText(String text) {
        if (wrapped != null) {
            return wrapped.appendText(text);
        }
        return super.appendText(text);
    }


    public void appendEscapedText(String text) {
        if (wrapped != null) {
            wrapped.appendEscapedText(text);
        } else {
            super.appendEscapedText(text);
        }
    }


    public CCComment appendComment(String text) {
        if (wrapped != null) {
            return wrapped.appendComment(text);
        }
        return super.appendComment(text);
    }


    public CCElement addElement(String uri, String localName, String prefix) {
        if (wrapped != null) {
            return wrapped.addElement(uri, localName, prefix);
        }
        return super.addElement(uri, localName, prefix);
    }


    public CCAttr setAttribute(String uri, String localName, String prefix, String value) {
        if (wrapped != null) {
            return wrapped.setAttribute(uri, localName, prefix, value);
        }
        return super.setAttribute(uri, localName, prefix, value);
    }


    public CCElement getElementByName(String uri, String localName) {
        if (wrapped != null) {
            return wrapped.getElementByName(uri, localName);
        }
        return super.getElementByName(uri, localName);
    }


    public CCElement getNextSiblingElement() {
        if (wrapped != null) {
            return wrapped.getNextSiblingElement();
        }
        return super.getNextSiblingElement();
    }


    public CCElement getFirstChildElement() {
        if (wrapped != null) {
            return wrapped.getFirstChildElement();
        }
        return super.getFirstChildElement();
    }


    public String getScopedAttribute(String uri, String localName) {
        if (wrapped != null) {
            return wrapped.getScopedAttribute(uri, localName);
        }
        return super.getScopedAttribute(uri, localName);
    }


    public void write(CCNode node, Writer out) throws IOException {
        if (wrapped != null) {
            wrapped.write(node, out);
        } else {
            super.write(node, out);
        }
    }


    public QName getPrefixedValueAsQName(String string) throws IllegalArgumentException {
        if (wrapped != null) {
            return wrapped.getPrefixedValueAsQName(string);
        }
        return super.getPrefixedValueAsQName(string);
    }


    public Node removeChild(Node child) throws DOMException {
        if (wrapped != null) {
            return wrapped.removeChild(child);
        }
        return super.removeChild(child);
    }


    public void removeAllChildren() {
        if (wrapped != null) {
            wrapped.removeAllChildren();
        } else {
            super.removeAllChildren();
        }
    }


    public Node replaceChild(Node newChild, Node oldChild) throws DOMException {
        if (wrapped != null) {
            return wrapped.replaceChild(newChild, oldChild);
        }
        return super.replaceChild(newChild, oldChild);
    }


    public NodeList getElementsByTagName(String tagName) {
        if (wrapped != null) {
            return wrapped.getElementsByTagName(tagName);
        }
        return super.getElementsByTagName(tagName);
    }


    public NodeList getElementsByTagNameNS(String namespaceURI, String localName) {
        if (wrapped != null) {
            return wrapped.getElementsByTagNameNS(namespaceURI, localName);
        }
        return super.getElementsByTagNameNS(namespaceURI, localName);
    }


    public Iterator getChildren() {
        if (wrapped != null) {
            return wrapped.getChildren();
        }
        return super.getChildren();
    }


    public Node getParentNode() {
        if (wrapped != null) {
            return wrapped.getParentNode();
        }
        return super.getParentNode();
    }


    public Node getPreviousSibling() {
        if (wrapped != null) {
            return wrapped.getPreviousSibling();
        }
        return super.getPreviousSibling();
    }


    public Node getNextSibling() {
        if (wrapped != null) {
            return wrapped.getNextSibling();
        }
        return super.getNextSibling();
    }


    public CCParentNode getParent() {
        if (wrapped != null) {
            return wrapped.getParent();
        }
        return super.getParent();
    }


    public void setParentChangeListener(NodeParentChangeListener parentChangeListener) {
        if (wrapped != null) {
            wrapped.setParentChangeListener(parentChangeListener);
        } else {
            super.setParentChangeListener(parentChangeListener);
        }
    }


    public NodeParentChangeListener getParentChangeListener() {
        if (wrapped != null) {
            return wrapped.getParentChangeListener();
        }
        return super.getParentChangeListener();
    }


    public String getNodeValue() throws DOMException {
        if (wrapped != null) {
            return wrapped.getNodeValue();
        }
        return super.getNodeValue();
    }


    public void setNodeValue(String nodeValue) throws DOMException {
        if (wrapped != null) {
            wrapped.setNodeValue(nodeValue);
        } else {
            super.setNodeValue(nodeValue);
        }
    }


    public Document getOwnerDocument() {
        if (wrapped != null) {
            return wrapped.getOwnerDocument();
        }
        return super.getOwnerDocument();
    }


    public void normalize() {
        if (wrapped != null) {
            wrapped.normalize();
        } else {
            super.normalize();
        }
    }


    public TypeInfo getSchemaTypeInfo() {
        if (wrapped != null) {
            return wrapped.getSchemaTypeInfo();
        }
        return super.getSchemaTypeInfo();
    }


    public void setIdAttribute(String name, boolean isId) throws DOMException {
        if (wrapped != null) {
            wrapped.setIdAttribute(name, isId);
        } else {
            super.setIdAttribute(name, isId);
        }
    }


    public void setIdAttributeNS(String namespaceURI, String localName, boolean isId) throws DOMException {
        if (wrapped != null) {
            wrapped.setIdAttributeNS(namespaceURI, localName, isId);
        } else {
            super.setIdAttributeNS(namespaceURI, localName, isId);
        }
    }


    public void setIdAttributeNode(Attr idAttr, boolean isId) throws DOMException {
        if (wrapped != null) {
            wrapped.setIdAttributeNode(idAttr, isId);
        } else {
            super.setIdAttributeNode(idAttr, isId);
        }
    }


    public Object getUserData(String key) {
        if (wrapped != null) {
            return wrapped.getUserData(key);
        }
        return super.getUserData(key);
    }


    public Object setUserData(String key, Object data, UserDataHandler handler) {
        if (wrapped != null) {
            return wrapped.setUserData(key, data, handler);
        }
        return super.setUserData(key, data, handler);
    }


    public Object getFeature(String feature, String version) {
        if (wrapped != null) {
            return wrapped.getFeature(feature, version);
        }
        return super.getFeature(feature, version);
    }


    /**
     * Equality here is identity, not DOM structural comparison. A wrapper and its delegate are
     * therefore not equal nodes.
     */
    public boolean isEqualNode(Node arg) {
        return this == arg;
    }


    public String getBaseURI() {
        if (wrapped != null) {
            return wrapped.getBaseURI();
        }
        return super.getBaseURI();
    }


    public short compareDocumentPosition(Node other) throws DOMException {
        if (wrapped != null) {
            return wrapped.compareDocumentPosition(other);
        }
        return super.compareDocumentPosition(other);
    }


    public String getTextContent() throws DOMException {
        if (wrapped != null) {
            return wrapped.getTextContent();
        }
        return super.getTextContent();
    }


    public void setTextContent(String textContent) throws DOMException {
        if (wrapped != null) {
            wrapped.setTextContent(textContent);
        } else {
            super.setTextContent(textContent);
        }
    }


    /**
     * A wrapper and its delegate are different objects, so this returns false between them.
     */
    public boolean isSameNode(Node other) {
        return this == other;
    }


    public String lookupPrefix(String namespaceURI) {
        if (wrapped != null) {
            return wrapped.lookupPrefix(namespaceURI);
        }
        return super.lookupPrefix(namespaceURI);
    }


    public boolean isDefaultNamespace(String namespaceURI) {
        if (wrapped != null) {
            return wrapped.isDefaultNamespace(namespaceURI);
        }
        return super.isDefaultNamespace(namespaceURI);
    }


    public String lookupNamespaceURI(String prefix) {
        if (wrapped != null) {
            return wrapped.lookupNamespaceURI(prefix);
        }
        return super.lookupNamespaceURI(prefix);
    }


    public boolean isSupported(String feature, String version) {
        if (wrapped != null) {
            return wrapped.isSupported(feature, version);
        }
        return super.isSupported(feature, version);
    }


    public boolean isReadOnly() {
        if (wrapped != null) {
            return wrapped.isReadOnly();
        }
        return super.isReadOnly();
    }


    public void setReadOnly(boolean isReadOnly) {
        if (wrapped != null) {
            wrapped.setReadOnly(isReadOnly);
        } else {
            super.setReadOnly(isReadOnly);
        }
    }


    public CCDocument getOwner() {
        if (wrapped != null) {
            return wrapped.getOwner();
        }
        return super.getOwner();
    }


    public void setNodeWriter(CCNodeWriter writer) {
        if (wrapped != null) {
            wrapped.setNodeWriter(writer);
        } else {
            super.setNodeWriter(writer);
        }
    }


    public CCNodeWriter getNodeWriter() {
        if (wrapped != null) {
            return wrapped.getNodeWriter();
        }
        return super.getNodeWriter();
    }


    public void write(Writer out) throws IOException {
        if (wrapped != null) {
            wrapped.write(out);
        } else {
            super.write(out);
        }
    }


    /**
     * Delegating the hash keeps hashCode consistent with equals, which compares the unwrapped
     * elements.
     */
    public int hashCode() {
        if (wrapped != null) {
            return wrapped.hashCode();
        }
        return super.hashCode();
    }


    /* --- CCNode|Object method overrides ---*/

    protected Object clone() throws CloneNotSupportedException {
        // Mirrors cloneNode: the delegate is cloned and the copy is offered to wrapIfRequired.
        if (wrapped != null) {
            SOAPElement clone = (SOAPElement) wrapped.clone();
            return wrapIfRequired(clone);
        }
        return super.clone();
    }


    /**
     * Compares this SOAP element with another.
     *
     * @return <code>true</code> if and only if this SOAP element is equal to
     *      the argument.
     */
    public boolean equals(Object obj) {

        // Comparing the unwrapped elements lets a wrapper and the element it wraps be compared as
        // the same underlying element.
        if (!(obj instanceof CCSoapElement)) {
            return false;
        }

        CCSoapElement other = (CCSoapElement) obj;
        if (wrapped != null) {
            return wrapped.equals(obj);
        }
        return super.equals(other.getCCElement());
    }


    /**
     * Returns a string representing this node's value.
     *
     * @return Default String representation of this node.
     */
    public String toString() {
        if (wrapped != null) {
            return wrapped.toString();
        }
        return super.toString();
    }
}
