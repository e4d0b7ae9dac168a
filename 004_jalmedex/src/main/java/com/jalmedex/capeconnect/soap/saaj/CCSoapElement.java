package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.xml.dom.CCElement;
import com.jalmedex.xml.dom.CCNode;
import com.jalmedex.xml.dom.CCParentNode;

import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Wraps a CCElement. It serves as both SOAPElement and SOAPBodyElement, so generic body children
 * need no separate class. domElement and the inherited domNode refer to the same node, and
 * setDOMValue keeps them in step.
 */
public class CCSoapElement extends CCSoapNode implements SOAPElement, SOAPBodyElement {

    /**
     * The message bundle for this class, looked up through loadClass.
     */
    static final I18NHelper resources =
            I18NHelper.getInstance(CCSoapElement.cachedClass == null ?
                    (CCSoapElement.cachedClass = loadClass(
                            "com.jalmedex.capeconnect.soap.saaj.CCSoapElement")) :
                    CCSoapElement.cachedClass);
    // Save the constants
    SAAJConstants constants;
    // Save the name
    Name name;
    // Local reference to domNode
    CCElement domElement;

    /**
     * Construct a CCSoapElement without an underlying CCElement
     */
    CCSoapElement(Name name) {
        // domElement, constants and name all stay null. domElement is only set later, through
        // setDOMValue.
        super(null);
    }

    /**
     * Construct a CCSoapElement without an underlying CCElement
     */
    CCSoapElement(SAAJConstants c, Name name) {
        super(null);
        this.constants = c;
        this.name = name;
    }

    /**
     * Construct a CCSoapElement wrapping the DOM element d
     *
     * @param d the DOM element
     * @param c the soap constants
     * @param name the element name, or null to derive it from d
     */
    CCSoapElement(CCElement d, SAAJConstants c, Name name) {
        // A null name is allowed; getElementName then builds one from the DOM element on first
        // call.
        super(d);
        this.domElement = d;
        this.constants = c;
        this.name = name;
    }

    /**
     * Returns the name of this SOAP Element object.
     *
     * @return a Name object with the name of this SOAP Element object.
     */
    public Name getElementName() {
        // Create the name lazily
        if (name == null) {
            // Built once and cached, so later changes to the DOM element's name are not reflected
            // here.
            name = new CCName(domElement.getLocalName(), domElement.getPrefix(), domElement.getNamespaceURI());
        }
        return name;
    }

    /**
     * Returns the text of this element.
     *
     * @return a String containing the value of this element.
     */
    public String getValue() {
        return domElement.getText();
    }

    /**
     * Creates a new SOAPElement object with the given local name and prefix
     * and no namespace URI, and adds the new element as a child of this SOAP element.
     *
     * @param lname the local name for the new element
     * @param prefix the prefix for the new element
     * @return the new SOAPElement object that was created
     * @throws SOAPException if there is an error in creating the
     *                       SOAPElement object
     */
    public SOAPElement addChildElement(String lname, String prefix) throws SOAPException {
        // A null URI gives a Name with no namespace, because CCName normalizes it.
        return addChildElement(CCSoapFactory.instance.createName(lname, prefix, null));
    }

    /**
     * Creates a new SOAPElement object with the given local name
     * and adds the new element as a child of this SOAP element.
     *
     * @param lname the local name for the new element
     * @return the new SOAPElement object that was created
     * @throws SOAPException if there is an error in creating the
     *                       SOAPElement object
     */
    public SOAPElement addChildElement(String lname) throws SOAPException {
        return addChildElement(CCSoapFactory.instance.createName(lname));
    }

    /**
     * Creates a new SOAPElement object with the given local name, prefix and
     * namespace URI and adds the new element as a child of this SOAP element.
     *
     * @param lname the local name for the new element
     * @param prefix the prefix for the new element
     * @param uri the namespace URI for the new element
     * @return the new SOAPElement object that was created
     * @throws SOAPException if there is an error in creating the
     *                       SOAPElement object
     */
    public SOAPElement addChildElement(String lname, String prefix, String uri) throws SOAPException {
        return addChildElement(CCSoapFactory.instance.createName(lname, prefix, uri));
    }

    /**
     * Creates a new SOAPElement object initialized with the given Name object
     * and adds the new element as a child of this SOAP element.
     *
     * @param name a Name object with the XML name for the new element
     * @return the new SOAPElement object that was created
     * @throws SOAPException if there is an error in creating the
     *                       SOAPElement object
     */
    public SOAPElement addChildElement(Name name) throws SOAPException {
        // Created through the owner document so the child belongs to the same document. The
        // caller's Name object becomes the child's element name.
        CCElement e = domElement.getOwner().createElement(name.getURI(), name.getLocalName(),
                name.getPrefix());
        SOAPElement addedElement = addChildElement(new CCSoapElement(e, constants, name));
        return addedElement;
    }

    /**
     * Adds the <CODE>SOAPElement</CODE> supplied to this <CODE>
     * SOAPElement</CODE> object.
     * <P>
     * <B>Note</B>: If the <CODE>SOAPElement</CODE>
     * argument already has a parent, a <CODE>SOAPException</CODE> is thrown.
     *
     * @param element the <CODE>SOAPElement</CODE> to be added as a
     *                child
     * @return the <CODE>SOAPElement</CODE> object that was added to
     *         this <CODE>SOAPElement</CODE> object
     * @throws <CODE>SOAPException</CODE> if there is an error in adding
     *          the child <CODE>SOAPElement</CODE>
     */

    public SOAPElement addChildElement(SOAPElement element) throws SOAPException {
        // Only CCSoapElement instances are accepted; another SOAPElement implementation fails with
        // ClassCastException. An element that already has a parent is rejected rather than moved.
        CCSoapElement el = (CCSoapElement) element;

        if (el.getParent() != null) {
            throw new SOAPException("cannot add element " + element.getElementName() + " to more than one parent");
        }
        // Returns the caller's wrapper object, not a new one.
        domElement.appendChild(el.domElement);
        return element;
    }

    /**
     * Returns an Iterator over all of the child elements of this SOAP Element
     * object. This iterator can be used to get all of the child Nodes of this
     * element which are SOAP elements. To get all the children use node.getChildNodes()
     *
     * @return an iterator with all of the children of this SOAP Element object
     */
    public Iterator getChildElements() {
        return createElementIterator();
    }

    /**
     * Returns an Iterator over all of the child elements of this SOAP Element
     * object with the given name.
     *
     * @return an iterator with all of the child elements of this
     *         SOAP Element object that match the given name
     */
    public Iterator getChildElements(final Name name) {
        // A null name means no filtering: all child elements are returned.
        if (name == null) {
            return getChildElements();
        }

        Node child = domElement.getFirstChild();
        if (child == null) {
            return TypeUtils.EMPTY_ITERATOR;
        }

        // A lazy filter that keeps one match ahead. The first match is fetched on the first
        // hasNext or next call. After the last match, next throws IllegalStateException, and
        // remove is not supported.
        return new Iterator() {
            final Iterator iter = getChildElements();
            Object current;
            boolean isFirst = true;

            private void advance() {
                isFirst = false;
                while (iter.hasNext()) {
                    current = iter.next();
                    // Matching follows the given Name's equals; for a CCName that means URI and
                    // local name only.
                    if ((current instanceof SOAPElement) && name.equals(((SOAPElement) current).getElementName())) {
                        return;
                    }
                }
                current = null;
            }

            public boolean hasNext() {
                if (isFirst) {
                    advance();
                }
                return (current != null);
            }

            public Object next() {
                if (isFirst) {
                    advance();
                }
                if (current == null) {
                    throw new IllegalStateException("no element");
                }
                Object result = current;
                advance();
                return result;
            }

            public void remove() {
                throw new UnsupportedOperationException("remove not allowed");
            }
        };
    }

    /**
     * Adds a child to this element whose value is the text contained in the
     * <code>String</code> argument <code>text</code>.
     *
     * @param text the value of the text node to be added as a child of this <code>SOAPElement</code> object
     * @return the <code>SOAPElement</code> object into which the new text
     *         node was inserted
     * @throws SOAPException if there was an error in adding the
     *                       child <code>Text</code> node
     */

    public SOAPElement addTextNode(String text) throws SOAPException {
        // The text node is added after existing children, and this element is returned so calls
        // can be chained.
        domElement.appendChild(domElement.getOwner().createTextNode(text));
        return this;
    }

    /**
     * Adds an attribute with the specified name and value to this <code>SOAPElement</code> object.
     * <P>
     * For example, assuming that <i>element</i> is a <code>SOAPElement</code> object that
     * represents the following XML fragment,
     * <PRE>
     * <p/>
     * <foo:bar xmlns:foo="uri" />
     * <p/>
     * </PRE>
     * you can add an attribute to it with code like this.
     * <PRE>
     * <p/>
     * element.addAttribute(CCSoapFactory.instance.createName("attr", "foo", "uri"), "attrValue");
     * <p/>
     * </PRE>
     * This produces an XML tag such as:
     * <PRE>
     * <foo:bar xmlns:foo="uri" foo:attr="attrValue" />
     * </PRE>
     *
     * @param name  a <code>Name</code> object with the name of the attribute
     * @param value a <code>String</code> giving the value of the attribute
     * @return the <code>SOAPElement</code> object into which the attribute
     *         was inserted
     * @throws SOAPException if there is an error in creating the Attribute
     *                       or it is invalid according to the XML namespace specification
     */
    public SOAPElement addAttribute(Name name, String value) throws SOAPException {
        // The qualified name carries the prefix from the Name, so an empty prefix gives an
        // unprefixed attribute.
        domElement.setAttributeNS(name.getURI(), name.getQualifiedName(), value);
        return this;
    }

    /**
     * Returns the value of the attribute with the specified name.
     *
     * @param name the <code>Name</code> object for the attribute
     * @return a <code>String</code> with the value of the specified
     *         attribute or <code>null</code> if the attribute was not set for
     *         this <code>SOAPElement</code>
     */

    public String getAttributeValue(Name name) {
        String uri = name.getURI();
        String localName = name.getLocalName();

        // DOM getAttributeNS returns "" for a missing attribute. The hasAttributeNS check tells a
        // present empty value (returned as "") from absence (returned as null).
        String value = domElement.getAttributeNS(uri, localName);
        if (value.length() == 0) {
            if (domElement.hasAttributeNS(uri, localName)) {
                return value;
            } else {
                return null;
            }
        } else {
            return value;
        }
    }

    /**
     * Returns an iterator over the attributes contained in
     * this element.
     *
     * @return an Iterator over a set of Name objects
     */
    public Iterator getAllAttributes() {
        // Every next call returns the same CCName instance, updated in place. A caller that keeps
        // a returned name will see it change on the following call.
        return new Iterator() {
            final NamedNodeMap attributes = domElement.getAttributes();
            final CCName name = new CCName(null, null, null);
            int pos = 0;

            public boolean hasNext() {
                return (pos < attributes.getLength());
            }

            public Object next() {
                if (!hasNext()) {
                    throw new NoSuchElementException(resources.msg("soap.saaj.attriter"));
                }

                // Walks the NamedNodeMap by position, so adding or removing attributes during
                // iteration shifts what comes next.
                Node attr = attributes.item(pos++);
                name.setLocalName(attr.getLocalName());
                name.setURI(attr.getNamespaceURI());
                name.setPrefix(attr.getPrefix());
                return name;
            }

            public void remove() {
                throw new UnsupportedOperationException(resources.msg("soap.saaj.attrremove"));
            }
        };
    }

    /**
     * Removes the attribute with the specified <code>Name</code>
     * object.
     *
     * @return <code>true</code> if the attribute was successfully
     *         removed; <code>false</code> if it was not
     */
    public boolean removeAttribute(Name name) {
        // The attribute is found by URI and local name; its prefix is ignored.
        Attr attr = domElement.getAttributeNodeNS(name.getURI(), name.getLocalName());
        if (attr == null) {
            return false;
        }

        domElement.removeAttributeNode(attr);
        return true;

    }

    /**
     * Adds a namespace declaration with the specified prefix and URI to this
     * <code>SOAPElement</code> object.
     * <P>
     * For example, assuming that <i>element</i> is a <code>SOAPElement</code>
     * object that represents the XML element "cheese", the following line of
     * code causes the namespace declaration
     * xmlns:gr="http://gizmos.com/gratings" to be added to <i>element</i>.
     * <PRE>
     * <cheese/>" withattribute xmlns:gr="http://gizmos.com/gratings"
     * </cheese>
     * </PRE>
     * <i>element.addNamespaceDeclaration("gr",
     * "http://gizmos.com/gratings")</i>;
     * </p>
     *
     * @param prefix a <code>String</code> giving the prefix of the namespace
     *               declaration
     * @param uri    a <code>String</code> giving the uri of the namespace
     *               declaration
     * @return the <code>SOAPElement</code> object into which this
     *         namespace declaration was inserted
     */
    public SOAPElement addNamespaceDeclaration(String prefix, String uri) throws SOAPException {
        addNamespacePrefix(prefix, uri);
        return this;
    }

    /**
     * Returns an Iterator over the namespace prefix Strings declared for
     * this <code>SOAPElement</code> object. The prefix String
     * returned by the Iterator (if any) can be passed to the method
     * <code>getNamespaceURI(String)</code> to return the URI of the
     * Namespace
     *
     * @return an Iterator over all the prefixes declared
     *         for this <code>SOAPElement</code> object.
     */
    public Iterator getNamespacePrefixes() {
        return ((CCElement) domNode).getNamespacePrefixes();
    }

    /**
     * Removes the specified namespace declaration from this
     * <code>SOAPElement</code> object.
     *
     * @return <code>true</code> if the namespace declaration was
     *         successfully removed; <code>false</code> if it was not
     */
    public boolean removeNamespaceDeclaration(String prefix) {
        // A non-null result from removeNamespacePrefix means a declaration existed and was
        // removed.
        return (((CCElement) domNode).removeNamespacePrefix(prefix) != null);
    }

    /**
     * Sets the encoding style for this <code>SOAPElement</code> object to
     * one specified.
     * <P>
     * By setting the encoding style to non-null values, you are asserting that
     * this element and all its children conform to the rules of the encoding
     * style. Setting it to be the valid empty string ("") value means it
     * conforms to no particular encoding style.
     * <P>
     * For example, if you set the encoding style to be
     * "http://schemas.xmlsoap.org/soap/encoding/", then you are stating that
     * this element and its children conforms to the SOAP encoding rules.
     * <P>
     * The encoding style set using this method applies to the content of
     * this SOAPElement (and all its children recursively) not the actual
     * SOAPElement.
     *
     * @param encodingStyle a <code>String</code> giving the encoding
     *                      style
     */
    public void setEncodingStyle(String encodingStyle) throws SOAPException {
        // Stored as an ordinary attribute under the constants' encoding style name.
        // getEncodingStyle then finds it for this element and its descendants.
        addAttribute(constants.getEncodingStyleName(), encodingStyle);
    }

    /**
     * Returns the encoding style for this <code>SOAPElement</code> object.
     *
     * @return a <code>String</code> giving the encoding style.
     * @see #setEncodingStyle
     */
    public String getEncodingStyle() {
        // Walks from this element up through its ancestors, and the nearest declaration wins. An
        // empty value that is present is returned as "". The result is null when no element up to
        // the first non-element parent carries the attribute.
        Name name = constants.getEncodingStyleName();
        String uri = name.getURI();
        String localName = name.getLocalName();

        CCElement element = domElement;
        String encodingStyle = null;

        do {

            // Avoid query if there are no attributes
            if (element.hasAttributeNS(uri, localName)) {
                encodingStyle = element.getAttributeNS(uri, localName);
                return encodingStyle;
            }

            // Walk up through the enclosing elements
            CCParentNode parent = element.getParent();
            // Stops at a missing parent or the first non-element parent, such as the document node.
            if (parent == null || parent.getNodeType() != Node.ELEMENT_NODE) {
                return encodingStyle;
            }
            element = (CCElement) parent;
        } while (element != null);
        return encodingStyle;
    }

    /**
     * Does nothing.
     */
    public void recycleNode() {
        // Note that we don't want to call super.recycleNode()
    }

    /**
     * Removes all child nodes of this <code>SOAPElement</code> element,
     * including those which are not <code>SOAPElement</code> objects.
     */
    public void removeAllChildElements() {
        Node child = domElement.getFirstChild();

        // The next sibling is read before removal, because a removed DOM node no longer links to
        // its old siblings.
        while (child != null) {
            Node next = child.getNextSibling();
            domElement.removeChild(child);
            child = next;
        }
    }

    public SAAJConstants getConstants() {
        return constants;
    }

    /**
     * This is an internal method that creates a SOAPElement iterator over the
     * element children of this element.
     *
     * @see #getChildElements
     */
    Iterator createElementIterator() {
        return new SoapElementIterator(this);
    }

    public String getNamespacePrefix(String uri) {
        return ((CCElement) domNode).getPrefixForURI(uri);
    }

    public String getNamespaceURI(String prefix) {
        return ((CCElement) domNode).getURIForPrefix(prefix);
    }

    public void addNamespacePrefix(String prefix, String uri) {
        ((CCElement) domNode).addNamespacePrefix(prefix, uri);
    }

    /**
     * Keeps domElement pointing at the same node as the inherited domNode.
     */
    void setDOMValue(CCNode node) {
        super.setDOMValue(node);
        domElement = (CCElement) node;
    }

    public CCElement getCCElement() {
        return domElement;
    }

    private static Class cachedClass = null;

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, an unchecked error that a static
     * initializer may throw.
     */
    private static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
