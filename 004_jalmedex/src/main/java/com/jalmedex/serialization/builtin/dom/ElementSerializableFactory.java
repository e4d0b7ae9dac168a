package com.jalmedex.serialization.builtin.dom;

import com.jalmedex.serialization.SerializationConstants;
import com.jalmedex.serialization.SerializationException;

import javax.xml.namespace.QName;

/**
 * Factory for serializing and deserializing DOM Elements.
 * <P>
 * This handles serialization for DOM Element Nodes, mapped to the
 * <CODE>{@link SerializationConstants#JALMEDEX_DOMELEMENT_TYPE JALMEDEX_DOMELEMENT_TYPE}</CODE>
 * XSD type.  The element is written as text inside an unqualified
 * <CODE>element</CODE> child element.
 */
public class ElementSerializableFactory extends DOMBaseSerializableFactory {

    /**
     * QName for the unqualified <CODE>element</CODE> child element
     * that contains the text of the DOM Element.
     */
    public static final QName QNAME_CONTENT_ELEMENT =
        new QName("", "element");
    
    /**
     * Initialising constructor that effectively restricts the
     * {@link ElementSerializableFactory} to writing the contents of
     * an <CODE>element</CODE> XSD element.
     */
    public ElementSerializableFactory() {
        // Element is bound to JALMEDEX_DOMELEMENT_TYPE, and subtypes are handled through
        // canHandleClass.
        super(org.w3c.dom.Element.class, SerializationConstants.JALMEDEX_DOMELEMENT_TYPE);
    }

    /**
     * Return the valid name for the contained XSD child element
     * that holds the text representation of the DOM Node.
     * @return the name of the XSD child content element.
     * @see #QNAME_CONTENT_ELEMENT
     */
    protected QName getContentName() {
        // The name has an empty namespace. The base class compares names with equals, so an
        // incoming content element must also be unqualified.
        return QNAME_CONTENT_ELEMENT;
    }

    /**
     * This implementation returns an {@link org.w3c.dom.Element}
     * object that represents the encoded text.
     * <BR>
     * {@link DOMSerializationUtils#parseTextToElement(String)} is used to
     * parse the encoded text.
     * @param text  the text to parse into a {@link org.w3c.dom.Element} object.
     * @return the Element object.
     * @throws SerializationException if there is any error
     *          during the parsing.
     */
    protected Object parseString(String text) throws SerializationException {
        // Returns the root element of the parsed text, or null for null or empty text.
        return DOMSerializationUtils.parseTextToElement(text);
    }
    
}
