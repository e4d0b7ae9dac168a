/*
 * Builds DOM nodes under a given element as serializers write. startElement appends a child and
 * moves the cursor `current` into it, and endElement moves it back to the parent. Text goes into
 * the current element, or, between startAttribute and endAttribute, into attributeString, which
 * becomes one attribute. Prefixes are resolved through a Namespaces chain pushed and popped with
 * elements. A namespace that is not yet declared is declared with xmlns on the top-most ancestor
 * element, rootElement, so it is in scope everywhere in that tree. writeObject picks a
 * CCSerializer from the type mapping when the one given is missing or unsuitable, writes xsi:type
 * unless disabled, and lets the serializer write its content back through this writer.
 */
package com.jalmedex.serialization.xml.dom;

import com.jalmedex.serialization.CCSerializationContext;
import com.jalmedex.serialization.CCSerializer;
import com.jalmedex.serialization.SerializationConstants;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.xml.XmlWriter;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.xml.DOMNamespaces;
import com.jalmedex.xml.Namespaces;
import com.jalmedex.xml.schema.SchemaConstants;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.SerializerFactory;
import javax.xml.rpc.encoding.TypeMapping;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes an XML stream to a DOM Document.
 * 
 */
public class DOMXmlWriter implements XmlWriter {

    private static final I18NHelper resources = I18NHelper.getInstance(SerializationConstants.class);

    /**
     * Collects text while an attribute is open; emptied by endAttribute so the buffer can be
     * reused.
     */
    StringBuffer attributeString = new StringBuffer(64);

    // The document instance which is the owner of all nodes created by this DOMXmlWriter
    Document document;

    // The element we're currently in
    Element current;

    // The root element
    Element rootElement;

    /**
     * Non-null means attribute mode: writeText appends to attributeString and writeXsiType does
     * nothing.
     */
    QName attributeName;

    Namespaces namespaces;
    /**
     * Scope of the top-most ancestor element; new prefixes are registered here so every descendant
     * scope can see them.
     */
    Namespaces rootNamespaces;
    CCSerializationContext serializationContext;
    /**
     * xsi:type output is on by default; setWriteXsiType switches it.
     */
    boolean writingType = true;

    /**
     * Create a new DOMXmlWriter instance appending to the given element.
     * 
     * @param root The root element, must be non-null.
     * @param mapping is the type mapping.
     * @throws SerializationException
     */
    public DOMXmlWriter(Element root, TypeMapping mapping) throws SerializationException {
        this(root, mapping, null);
    }

    /**
     * Create a new DOMXmlWriter instance appending to the given element.
     * 
     * @param root is the root element, must be non-null.
     * @param mapping is the typemapping.
     * @param namespaces is the initial namespaces if required, may be null.
     * @throws SerializationException
     */
    public DOMXmlWriter(Element root, TypeMapping mapping, Namespaces namespaces)
            throws SerializationException {
        // The element written into; rootElement is replaced below by its top-most element
        // ancestor.
        this.rootElement = root;
        this.current = root;
        document = current.getOwnerDocument();
        this.namespaces = new DOMNamespaces(root, false);
        rootNamespaces = this.namespaces;
        Node n = root.getParentNode();

        // Walk up to the top-most element, chaining the namespaces of each ancestor.
        while ((n != null) && (n.getNodeType() == Node.ELEMENT_NODE)) {
            this.rootElement = (Element) n;
            Namespaces nsTmp = new DOMNamespaces(rootElement, false);
            rootNamespaces.setParentNamespaces(nsTmp);
            rootNamespaces = nsTmp;
            n = n.getParentNode();
        }
        if (namespaces != null) {
            // Caller-supplied namespaces become the outermost scope, so their prefixes resolve but
            // are never declared in the tree.
            rootNamespaces.setParentNamespaces(namespaces);
        }
        setupSerializationContext(mapping);
    }

    public void writeElement(QName name, Object value, CCSerializer serializer) throws SerializationException {
        // A null name writes the value straight into the current element. A null value then has no
        // element of its own to mark as nil, so it is rejected; with a name it becomes <name
        // xsi:nil="true"/>.
        if (name != null) {
            if (value == null) {
                writeNil(name);
                return;
            }
            startElement(name);
        } else if (value == null) {
            throw new SerializationException(
                    resources.msg("serialization.xml.writer.nestednull"));
        }
        writeObject(value, serializer);
        if (name != null) {
            endElement();
        }
    }

    /**
     * @see com.jalmedex.serialization.xml.XmlWriter#writeElement(javax.xml.namespace.QName, java.lang.Object)
     */
    public void writeElement(QName name, Object value) throws SerializationException {
        writeElement(name, value, null);
    }

    public void startAttribute(QName name) throws SerializationException {
        // Only records the name; calling it again before endAttribute replaces the name and keeps
        // the buffered text.
        attributeName = name;
    }

    public boolean writingAttribute() {
        boolean result = (attributeName != null);
        return result;
    }

    public String endAttribute() throws SerializationException {
        // Requires a preceding startAttribute; the attribute goes on the current element, and
        // attribute mode is left afterwards.
        String result = attributeString.toString();
        addAttribute(attributeName, result);
        attributeString.delete(0, attributeString.length());
        attributeName = null;
        return result;
    }

    public void addAttribute(QName name, String value) throws SerializationException {
        // Attributes never use the default namespace, because an unprefixed attribute is in no
        // namespace; a namespaced attribute always gets a real prefix.
        current.setAttributeNS(name.getNamespaceURI(), getQNameAsString(name, false), value);
    }

    public void startElement(QName name) throws SerializationException {
        // Element names may use a default namespace in scope, so a matching element can be written
        // without a prefix.
        Element element = document.createElementNS(name.getNamespaceURI(), getQNameAsString(
                name, true));
        current.appendChild(element);
        // Pushes a scope for the new element; endElement pops it.
        namespaces = new Namespaces(namespaces);
        current = element;
    }

    public void startElement(QName name, boolean optional) throws SerializationException {
        // The optional flag has no effect in this writer.
        startElement(name);
    }

    public void endElement() throws SerializationException {
        // Must pair with startElement; moves the cursor and the scope back up together.
        current = (Element) current.getParentNode();
        namespaces = namespaces.getParentNamespaces();
    }

    public void writeNil(QName name) throws SerializationException {
        startElement(name);
        // Marks the new element nil and closes it at once, so it has no content.
        addAttribute(SchemaConstants.ATTRIB_QNAME_XSINIL, "true");
        endElement();
    }

    /**
     * @see com.jalmedex.serialization.xml.XmlWriter#writeText(java.lang.String)
     */
    public void writeText(String text) throws SerializationException {
        if (attributeName == null) {
            Node node = document.createTextNode(text);
            current.appendChild(node);
        } else {
            attributeString.append(text);
        }
    }

    /**
     * @see com.jalmedex.serialization.xml.XmlWriter#writeXsiType(javax.xml.namespace.QName)
     */
    public void writeXsiType(QName type) throws SerializationException {
        // Can't write xsi type for attributes
        if (attributeName != null) {
            return;
        }
        // With writingType false, no xsi:type is written at all.
        if (writingType && type != null) {
            String namespaceURI = type.getNamespaceURI();
            String localName = type.getLocalPart();
            // A type in no namespace is written as its bare local name.
            if (namespaceURI.length() > 0) {
                String prefix = namespaces.getPrefixForURI(namespaceURI);

                // If no prefix exists, we need to create one.
                if (prefix == null) {
                    // The lookup was just done, so the prefix is registered on the root without
                    // checking again.
                    prefix = addNamespacePrefix(namespaceURI, false);
                }

                // An empty prefix means the default namespace, so the local name is written alone.
                if (prefix.length() > 0) {
                    localName = new StringBuffer().append(prefix).append(':')
                            .append(localName).toString();
                }
            }
            addAttribute(SchemaConstants.ATTRIB_QNAME_XSITYPE, localName);
        }
    }

    public void writeXsiNil() throws SerializationException {
        // Marks the current element, not a new child.
        addAttribute(SchemaConstants.ATTRIB_QNAME_XSINIL, "true");
    }

    public String addNamespacePrefix(String namespaceURI) {
        // Reuses a prefix already in scope before declaring a new one.
        return addNamespacePrefix(namespaceURI, true);
    }

    private String addNamespacePrefix(String namespaceURI, boolean checkFirst) {
        String prefix = null;
        // if going to check first, check in current namespaces, else register directly in the root..
        if (checkFirst) {
            prefix = namespaces.getPrefixForURI(namespaceURI);
            if (prefix != null) {
                return prefix;
            }
        }
        // rootNamespaces chooses the prefix; the xmlns declaration on rootElement makes it valid
        // throughout the tree.
        prefix = rootNamespaces.addNamespacePrefix(namespaceURI);
        rootElement.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI,
                new StringBuffer().append("xmlns:").append(prefix).toString(), namespaceURI);
        return prefix;
    }

    /**
     * @see com.jalmedex.serialization.xml.XmlWriter#addNamespacePrefix(java.lang.String, java.lang.String)
     */
    public void addNamespacePrefix(String prefix, String namespaceURI) throws SerializationException {
        // An empty prefix is turned into null, so a default declaration (plain xmlns) is written
        // instead of "xmlns:".
        prefix = StringUtils.normalizeToNull(prefix, false);
        rootNamespaces.addNamespacePrefix(prefix, namespaceURI);
        rootElement.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI,
                (prefix == null ? "xmlns" : (new StringBuffer().append("xmlns:").append(prefix)
                        .toString())), namespaceURI);
    }

    public void writeBoolean(boolean value) throws SerializationException {
        // Primitives are written as text, for example 1.5 as "1.5"; in attribute mode they go into
        // the attribute buffer.
        writeText(value ? "true" : "false");
    }

    public void writeByte(byte value) throws SerializationException {
        writeText(String.valueOf(value));
    }

    public void writeChar(char value) throws SerializationException {
        writeText(String.valueOf(value));
    }

    public void writeDouble(double value) throws SerializationException {
        writeText(String.valueOf(value));
    }

    public void writeFloat(float value) throws SerializationException {
        writeText(String.valueOf(value));
    }

    public void writeInt(int value) throws SerializationException {
        writeText(String.valueOf(value));
    }

    public void writeLong(long value) throws SerializationException {
        writeText(String.valueOf(value));
    }

    public void writeString(String value) throws SerializationException {
        writeText(value);
    }

    /**
     * @see com.jalmedex.serialization.CCSerializerOutput#writeObject(java.lang.Object,
     *      com.jalmedex.serialization.CCSerializer)
     */
    public void writeObject(Object bean, CCSerializer ccSer) throws SerializationException {
        // A null object marks the current element with xsi:nil instead of writing content.
        if (bean == null) {
            writeXsiNil();
            return;
        }
        // The caller's serializer is kept only if it handles the object's runtime class; otherwise
        // the mapping is searched by that class.
        if (ccSer == null || !ccSer.canHandleClass(bean.getClass())) {
            SerializerFactory factory = serializationContext.getTypeMapping().getSerializer(
                    bean.getClass(), null);
            if (factory != null) {
                ccSer = (CCSerializer) factory
                        .getSerializerAs("cc-dom-mech");
            }
        }
        if (ccSer == null) {
            throw new SerializationException(resources.msg(
                    "serialization.xml.writer.ser", bean == null ? "null" : bean.getClass()
                            .getName()));
        }
        // Write the xml type.
        writeXsiType(ccSer.getXmlType());

        // The serializer writes the object's content through this writer, starting inside the
        // current element.
        ccSer.serialize(bean, this);
    }

    public void writeObject(Object bean) throws SerializationException {
        writeObject(bean, null);
    }

    /**
     * @return the serializationContext
     */
    public CCSerializationContext getSerializationContext() {
        return serializationContext;
    }

    /**
     * Get the string representation for a QName given a namespace URL
     */
    public String getQNameAsString(QName name, boolean allowUseDefaultNS) {
        // For {urn:a}x, a prefix "a" gives "a:x"; a default namespace bound to urn:a, with
        // allowUseDefaultNS true, gives "x". A name in no namespace is returned unchanged, and a
        // missing prefix is declared on the root first.
        String localName = name.getLocalPart();
        String namespaceURI = name.getNamespaceURI();
        String qName = localName;
        if (namespaceURI.length() > 0) {
            String prefix = allowUseDefaultNS ? namespaces.getPrefixForURI(namespaceURI)
                    : namespaces.getNonDefaultPrefixForURI(namespaceURI);
            // If no prefix exists, we need to create one.
            if (prefix == null) {
                prefix = addNamespacePrefix(namespaceURI, false);
            }
            qName = prefix.length() == 0 ? localName : new StringBuffer().append(prefix)
                    .append(':').append(localName).toString();
        }
        return qName;
    }

    /**
     * Creates the serialization context
     * @param typeMapping
     */
    protected void setupSerializationContext(TypeMapping typeMapping) {
        this.serializationContext = new CCSerializationContext(typeMapping,
                "cc-dom-mech");
    }

    /**
     * @return the current
     */
    public Element getCurrentElement() {
        return current;
    }

    /**
     * @return the namespaces
     */
    public Namespaces getNamespaces() {
        return namespaces;
    }

    /**
     * Informs the writer whether or not the type should be written.
     */
    public void setWriteXsiType(boolean writeIt) {
        writingType = writeIt;
    }

    /**
     * Get whether or not the writer should write the xsi:type parameter.
     */
    public boolean getWriteXsiType() {
        return writingType;
    }

    /**
     * @return Returns the writingType.
     */
    public boolean isWritingType() {
        // Returns the same flag as getWriteXsiType.
        return writingType;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalmedex.serialization.xml.XmlWriter#getSerializer(java.lang.Class, javax.xml.namespace.QName)
     */
    public CCSerializer getSerializer(Class javaType, QName xmlType) throws SerializationException {
        // Looks up by class, by XML type or both, and adapts the factory to "cc-dom-mech"; null
        // when nothing is mapped.
        SerializerFactory factory = getSerializationContext().getTypeMapping().getSerializer(javaType, xmlType);
        return factory == null ? null : (CCSerializer) factory
                .getSerializerAs("cc-dom-mech");
    }

    /**
     * @see com.jalmedex.serialization.xml.XmlEncoded#getEncoding()
     */
    public String getEncoding() {
        String[] encodings = getSerializationContext().getTypeMapping().getSupportedEncodings();
        // Reports the first encoding the type mapping supports, or "" when it lists none.
        return (encodings == null || encodings.length == 0) ? "" : encodings[0];
    }
}
