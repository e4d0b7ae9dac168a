/*
 * Walks a DOM element tree as a cursor for deserializers. enterElement, nextSibling and
 * leaveElement move the current element and keep a chain of DOMNamespaces scopes in step with it;
 * each successful move clears per-element cached state through changeElement. Attributes are read
 * lazily into one shared map, and that pass also extracts xsi:type and xsi:nil, which getXsiType,
 * isNil and the read methods rely on. enterAttribute redirects text reads to one attribute's value
 * until leaveAttribute. readObject picks a deserializer from the type mapping, first by xsi:type
 * and then by class, and hands this reader to it.
 */
package com.jalmedex.serialization.xml.dom;

import com.jalmedex.serialization.CCDeserializationContext;
import com.jalmedex.serialization.CCDeserializer;
import com.jalmedex.serialization.SerializationConstants;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.utils.assertion.Assert;
import com.jalmedex.utils.collections.CollectionsFactory;
import com.jalmedex.xml.DOMNamespaces;
import com.jalmedex.xml.Namespaces;
import com.jalmedex.xml.QNameUtils;
import com.jalmedex.xml.XPathUtils;
import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.utils.DOMUtils;

import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.DeserializerFactory;
import javax.xml.rpc.encoding.TypeMapping;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Implementation of <code>XmlReader</code> using DOM as an underlying
 * data source.
 * 
 */
public class DOMXmlReader implements XmlReader {
    /**
     * Message bundle used to build the text of every SerializationException thrown here.
     */
    private static final I18NHelper resources = I18NHelper.getInstance(SerializationConstants.class);

    /**
     * Sentinel stored in elementName when a move finds no element; getElementName compares by
     * identity and turns it into null.
     */
    protected static final QName NO_NAME = new QName("", "noname");

    /**
     * the current element
     */
    private Element current;
    /**
     * the attribute state for the current element
     */
    boolean haveAttributes;
    /**
     * Non-null only between enterAttribute and leaveAttribute or the next element change; while
     * set, readString and isText use it instead of the element's content.
     */
    String attributeValue;
    /**
     * Element meta-data for the current element
     */
    QName elementName;
    /**
     * Both xsiType and xsiNil are only meaningful once getAttributes has run for the current
     * element.
     */
    QName xsiType;
    boolean xsiNil;
    /**
     * One map instance is reused for every element and returned directly by getAttributes; its
     * contents are replaced on the first call after each move.
     */
    Map attributes = CollectionsFactory.createMap(19);
    /**
     * Current scope in a chain of scopes; leaveElement and nextSibling rely on getParentNamespaces
     * returning the enclosing element's scope.
     */
    Namespaces namespaces;
    CCDeserializationContext deserializationContext;

    /**
     * Constructs an XmlReader with the specified root element.
     */
    public DOMXmlReader(Element element, TypeMapping mapping) {
        Assert.PreCondition(element != null, "element cannot be null for DOMXmlReader");
        this.current = element;
        this.namespaces = new DOMNamespaces(element, true);
        setupDeserializationContext(mapping);
    }

    /**
     * @see com.jalmedex.serialization.xml.XmlReader#enterElement(javax.xml.namespace.QName)
     */
    public QName enterElement(QName name) throws SerializationException {
        // A null name selects the first child element of any name.
        Element child = enterElement(getCurrent(), name);
        // On a miss, current and namespaces stay on the parent, so no leaveElement must follow;
        // only the name is marked absent.
        if (child == null) {
            this.elementName = NO_NAME;
            return null;
        }

        // The child's scope is built on top of the parent's so leaveElement can restore it with
        // getParentNamespaces.
        this.namespaces = new DOMNamespaces(child, getNamespaces());
        this.current = child;
        changeElement();
        // This gets the element name of the first time it is needed.
        return getElementName();
    }

    /**
     * @see com.jalmedex.serialization.xml.XmlReader#enterElement()
     */
    public QName enterElement() throws SerializationException {
        return enterElement(null);
    }

    /**
     * @see com.jalmedex.serialization.xml.XmlReader#nextSibling()
     */
    public QName nextSibling() throws SerializationException {
        Element newElement = DOMUtils.getNextSiblingElement(getCurrent());
        if (newElement == null) {
            this.elementName = NO_NAME;
            return null;
        }

        this.current = newElement;
        // A sibling shares the same parent, so its scope is built on the current element's parent
        // scope rather than nested under the element being left.
        this.namespaces = new DOMNamespaces(current, getNamespaces().getParentNamespaces());
        changeElement();
        // This gets the element name of the first time it is needed.
        return getElementName();
    }

    /**
     * @see com.jalmedex.serialization.xml.XmlReader#getAttributes()
     */
    public Map getAttributes() throws SerializationException {
        // Cached per element; changeElement resets the flag so the map is rebuilt after a move.
        if (haveAttributes) {
            return attributes;
        }
        haveAttributes = true;
        attributes.clear();
        NamedNodeMap nodeMap = getCurrent().getAttributes();
        // Iterates from the last attribute down; the order does not matter because the results go
        // into a map.
        int i = nodeMap.getLength();
        while (--i >= 0) {
            Attr attr = (Attr) nodeMap.item(i);
            String prefix = attr.getPrefix();
            // Redundant.  DOM doesn't report any items as '*:xmlns' anyway, but....
            if ("xmlns".equals(prefix)) {
                continue;
            }

            String uri = attr.getNamespaceURI();
            String localName = attr.getLocalName();
            // This check is needed to prevent 'xmlns' attributes from ending up in the map: a
            // namespace-aware DOM gives them the xmlns namespace URI, others none, and the check
            // above does not catch these.
            if ((uri == null || javax.xml.XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(uri)) && "xmlns".equals(localName)) {
                continue;
            }
            QName name = new QName(uri, localName);
            attributes.put(name, attr.getValue());
        }
        // xsi:type and xsi:nil are taken out of the map, so callers never see them as attributes;
        // the type's prefixed text, for example "xsd:int", is resolved against the current
        // element's namespace scope.
        String xsiString = (String) attributes.remove(SchemaConstants.ATTRIB_QNAME_XSITYPE);
        if (xsiString != null) {
            this.xsiType = QNameUtils.createQName(xsiString, namespaces);
        }
        // Any xsi:nil attribute sets the flag regardless of its value, so xsi:nil="false" also
        // makes isNil return true.
        this.xsiNil = attributes.remove(SchemaConstants.ATTRIB_QNAME_XSINIL) != null;
        return attributes;
    }

    /**
     * @see com.jalmedex.serialization.xml.XmlReader#getAttributeValue(javax.xml.namespace.QName)
     */
    public String getAttributeValue(QName attributeQName) throws SerializationException {
        return (String) getAttributes().get(attributeQName);
    }

    /**
     * @see com.jalmedex.serialization.xml.XmlReader#getElementName()
     */
    public QName getElementName() throws SerializationException {
        // Built lazily after each move, because changeElement leaves it null.
        if (this.elementName == null) {
            Element element = getCurrent();
            elementName = new QName(element.getNamespaceURI(), element.getLocalName());
        }

        return this.elementName == NO_NAME ? null : elementName;
    }

    /**
     * @see com.jalmedex.serialization.xml.XmlReader#getXsiType()
     */
    public QName getXsiType() throws SerializationException {
        // Forces the attribute pass, which is the only place xsiType is set.
        if (!haveAttributes) {
            getAttributes();
        }
        return xsiType;
    }

    /**
     * Return true if there are child elements of the current element
     */
    public boolean hasElements() throws SerializationException {
        // Scans all children, so text or comments before the first element do not hide it.
        Node firstChild = getCurrent().getFirstChild();
        // Obviously, no children means no child elements.
        if (firstChild == null) {
            return false;
        }

        Node child = firstChild;
        while (child != null) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                return true;
            }
            child = child.getNextSibling();
        }

        return false;
    }

    /**
     * @see com.jalmedex.serialization.xml.XmlReader#isNil()
     */
    public boolean isNil() throws SerializationException {
        // Forces the attribute pass, which is the only place xsiNil is set.
        if (!haveAttributes) {
            getAttributes();
        }
        return xsiNil;
    }

    /**
     * @see com.jalmedex.serialization.CCDeserializerInput#isText()
     */
    public boolean isText() throws SerializationException {
        // If we have an attribute value, then we must be in an attribute.
        if (attributeValue != null) {
            return true;
        }

        // Only the first child is checked: an element starting with whitespace text followed by
        // child elements still counts as text.
        Node firstChild = getCurrent().getFirstChild();
        if (firstChild != null && firstChild.getNodeType() == Node.TEXT_NODE) {
            return true;
        }

        return false;
    }

    /**
     * @see com.jalmedex.serialization.xml.XmlReader#leaveElement()
     */
    public void leaveElement() throws SerializationException {
        // Pops the namespace scope pushed by enterElement so both stay aligned; the cached state
        // is then cleared for the parent.
        this.current = (Element) getCurrent().getParentNode();
        this.namespaces = getNamespaces().getParentNamespaces();
        changeElement();
    }

    /**
     * Returns the attribute qname for the attribute with the specified name (if any) in the current element.
     */
    public QName enterAttribute(QName aName) throws SerializationException {
        Element current = getCurrent();
        if (current == null) {
            return null;
        }

        // An empty namespace URI is turned into null so an unqualified attribute is looked up with
        // no namespace.
        String uri = StringUtils.normalizeToNull(aName.getNamespaceURI(), false);
        String localName = aName.getLocalPart();

        attributeValue = current.getAttributeNS(uri, localName);
        // getAttributeNS gives an empty string for a missing attribute, so hasAttributeNS
        // separates an absent attribute from one written as attr="".
        if (attributeValue.length() == 0 && !current.hasAttributeNS(uri, localName)) {
            attributeValue = null;
            return null;
        }
        return aName;
    }

    /**
     * @see com.jalmedex.serialization.xml.XmlReader#leaveAttribute()
     */
    public void leaveAttribute() throws SerializationException {
        attributeValue = null;
    }

    /**
     * @see com.jalmedex.serialization.xml.XmlReader#readBoolean()
     */
    public boolean readBoolean() throws SerializationException {
        // readString runs first; when reading element content it calls isNil, which fills xsiNil,
        // so a nil element reaches the converter as null. Any failure, including a conversion
        // error, becomes a SerializationException carrying the raw text.
        String value = null;
        try {
            value = readString();
            return TypeUtils.getboolean(xsiNil ? null : value);
        } catch (Exception ex) {
            throw new SerializationException(resources.msg("serialization.xml.reader.boolean", value));
        }
    }

    /**
     * @see com.jalmedex.serialization.xml.XmlReader#readByte()
     */
    public byte readByte() throws SerializationException {
        String value = null;
        try {
            value = readString();
            return TypeUtils.getbyte(xsiNil ? null : value);
        } catch (Exception ex) {
            throw new SerializationException(resources.msg("serialization.xml.reader.byte", value));
        }
    }

    /**
     * @see com.jalmedex.serialization.xml.XmlReader#readChar()
     */
    public char readChar() throws SerializationException {
        String value = null;
        try {
            value = readString();
            return TypeUtils.getchar(xsiNil ? null : value);
        } catch (Exception ex) {
            throw new SerializationException(resources.msg("serialization.xml.reader.char", value));
        }
    }

    /**
     * @see com.jalmedex.serialization.xml.XmlReader#readDouble()
     */
    public double readDouble() throws SerializationException {
        String value = null;
        try {
            value = readString();
            return TypeUtils.getdouble(xsiNil ? null : value);
        } catch (Exception ex) {
            throw new SerializationException(resources.msg("serialization.xml.reader.double", value));
        }
    }

    /**
     * @see com.jalmedex.serialization.xml.XmlReader#readFloat()
     */
    public float readFloat() throws SerializationException {
        String value = null;
        try {
            value = readString();
            return TypeUtils.getfloat(xsiNil ? null : value);
        } catch (Exception ex) {
            throw new SerializationException(resources.msg("serialization.xml.reader.float", value));
        }
    }

    /**
     * @see com.jalmedex.serialization.xml.XmlReader#readInt()
     */
    public int readInt() throws SerializationException {
        String value = null;
        try {
            value = readString();
            return TypeUtils.getint(xsiNil ? null : value);
        } catch (Exception ex) {
            throw new SerializationException(resources.msg("serialization.xml.reader.int", value));
        }
    }

    /**
     * @see com.jalmedex.serialization.xml.XmlReader#readLong()
     */
    public long readLong() throws SerializationException {
        String value = null;
        try {
            value = readString();
            return TypeUtils.getlong(xsiNil ? null : value);
        } catch (Exception ex) {
            throw new SerializationException(resources.msg("serialization.xml.reader.long", value));
        }
    }

    /**
     * @see com.jalmedex.serialization.CCDeserializerInput#readObject(java.lang.Object, java.lang.Class,
     *      com.jalmedex.serialization.CCDeserializer)
     */
    public Object readObject(Object existing, Class clazz, CCDeserializer ccDeser) throws SerializationException {
        // A nil element yields null before any deserializer is looked up.
        if (isNil()) {
            return null;
        }
        TypeMapping tm = deserializationContext.getTypeMapping();
        QName xsiType = getXsiType();

        // An xsi:type with a registered factory overrides the deserializer the caller passed in.
        if (xsiType != null && tm != null) {
            DeserializerFactory factory = tm.getDeserializer(null, xsiType);
            if (factory != null) {
                ccDeser = (CCDeserializer) factory.getDeserializerAs("cc-dom-mech");
            }
        }

        // Falls back to a lookup by class when there is still no deserializer or the chosen one
        // cannot handle the requested class; with a null class this step is skipped.
        if ((ccDeser == null || clazz != null && !ccDeser.canHandleClass(clazz)) && clazz != null
                && tm != null) {
            DeserializerFactory factory = tm.getDeserializer(clazz, null);
            if (factory != null) {
                ccDeser = (CCDeserializer) factory.getDeserializerAs("cc-dom-mech");
            }
        }

        // Reached when neither xsi:type nor class produced a deserializer and the caller supplied
        // none.
        if (ccDeser == null) {
            throw new SerializationException(resources.msg("serialization.xml.reader.deser",
                    clazz == null ? "null" : clazz.getName(), xsiType));
        }

        // The deserializer receives this reader and continues reading from the current position.
        return ccDeser.deserialize(existing, clazz, this);
    }

    /**
     * @see com.jalmedex.serialization.CCDeserializerInput#readString()
     */
    public String readString() throws SerializationException {
        // Inside an attribute its value is returned as is, without the nil check.
        if (attributeValue != null) {
            return attributeValue;
        }

        return readString(getCurrent());
    }

    /**
     * Reads only direct text content of the element.
     */
    protected String readString(Element elem) throws SerializationException {
        if (isNil()) {
            return null;
        }
        // An empty element reads as "" rather than null; only a nil element gives null.
        Node child = elem.getFirstChild();
        if (child == null) {
            return "";
        }
        // Only the first text node is returned, so "a<!--c-->b" yields "a"; a first child that is
        // an element, comment or CDATA section (whose node type is not TEXT_NODE) raises an
        // exception.
        if (child.getNodeType() == Node.TEXT_NODE) {
            return ((Text) elem.getFirstChild()).getData();
        } else {
            throw new SerializationException(resources.msg("serialization.xml.reader.children"));
        }
    }

    /**
     * @see com.jalmedex.serialization.xml.XmlReader#getQNameFromString(java.lang.String)
     */
    public QName getQNameFromString(String qName) {
        // Resolves a prefixed name using the namespace scope of the current element.
        return QNameUtils.createQName(qName, namespaces);
    }

    /**
     * @see com.jalmedex.serialization.xml.XmlReader#getLocation()
     */
    public String getLocation() {
        // Describes the current element as a path, for use in error messages.
        return XPathUtils.pathToElement(getCurrent());
    }

    /**
     * Clears cached state
     */
    private void changeElement() {
        // Resets every per-element cache so the next access re-reads attributes, name, xsi:type
        // and xsi:nil from the new element.
        haveAttributes = false;
        attributeValue = null;
        xsiType = null;
        xsiNil = false;
        elementName = null;
    }

    /**
     * @return the deserializationContext
     */
    public CCDeserializationContext getDeserializationContext() {
        return deserializationContext;
    }

    /**
     * @param mapping
     */
    protected void setupDeserializationContext(TypeMapping mapping) {
        // The same mechanism string is used for every getDeserializerAs call in this reader, so
        // all deserializers obtained here work against DOM input.
        deserializationContext = new CCDeserializationContext(mapping, "cc-dom-mech");
    }

    /**
     * Returns the first child element matching name in both namespace and local name, or null;
     * with a null name the first child element is returned.
     */
    protected Element enterElement(Element cur, QName name) throws SerializationException {
        String uri = null;
        String localName = null;
        if (name != null) {
            // Normalised like the attribute lookup so an empty namespace in the requested name
            // matches an element with no namespace.
            uri = StringUtils.normalizeToNull(name.getNamespaceURI(), false);
            localName = name.getLocalPart();
        }
        Element child = DOMUtils.getFirstChildElement(cur);
        while (child != null) {
            // We will not pick up namespace declarations here,
            // and we will skip any element which is not a child of type
            // element (e. g. Text)
            if (child.getNodeType() == Node.ELEMENT_NODE) {

                // If we are not looking for a particular type, any element will do.
                if (name == null) {
                    break;
                }

                // Both the namespace and local name must match.
                String elemURI = child.getNamespaceURI();
                // The identity test covers the case where both URIs are null; otherwise equals is
                // used, so {urn:a}item matches only an item element in urn:a.
                if (localName.equals(child.getLocalName())
                        && (uri == elemURI || (uri != null && uri.equals(elemURI)))) {
                    break;
                }
            }
            child = DOMUtils.getNextSiblingElement(child);
        }
        return child;
    }

    /**
     * @return the current
     */
    protected Element getCurrent() {
        return current;
    }

    /**
     * @return the namespaces
     */
    protected Namespaces getNamespaces() {
        return namespaces;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalmedex.serialization.xml.XmlReader#getDeserializer(java.lang.Class, javax.xml.namespace.QName)
     */
    public CCDeserializer getDeserializer(Class clazz, QName xsiType) throws SerializationException {
        // Lookup by class and xsi:type together; returns null when the mapping has no factory for
        // that pair.
        DeserializerFactory factory = getDeserializationContext().getTypeMapping().getDeserializer(clazz, xsiType);
        return factory == null ? null : (CCDeserializer) factory.getDeserializerAs("cc-dom-mech");
    }

    /**
     * Does nothing here; values are not recorded.
     */
    public void registerValue(Object value) {
    }

    /**
     * @see com.jalmedex.serialization.xml.XmlEncoded#getEncoding()
     */
    public String getEncoding() {
        // Reports the first encoding the type mapping supports, or "" when it lists none.
        String[] encodings = getDeserializationContext().getTypeMapping().getSupportedEncodings();
        return encodings == null || encodings.length == 0 ? "" : encodings[0];
    }
}
