package com.jalmedex.serialization.xml;

import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.SerializationException;

import java.util.Map;

import javax.xml.namespace.QName;

/**
 * The interface for an XML stream/document reader.
 * It support reading of basic data types in addition to
 * reading of elements and attributes.
 *
 */
public interface XmlReader extends CCDeserializerInput, XmlEncoded {

	/**
	 * Try to enter the element with the given name
	 * 
	 * Return null if element doesn't exist.  However,
	 * if an element does exist but a QName is still supplied,
	 * this returned should return non-null.  XmlReaders may choose
	 * to use the supplied QName to aid in validation, as has been
	 * done for DOMXmlReader.
	 * 
	 * @see #getElementName
	 */
	QName enterElement(QName name) throws SerializationException;

	/**
	 * Return the qualified name (QName) of the current element.
	 * 
	 * If the current element is invalid, do not throw an exception
	 * but instead return null.  This avoid excess exceptions for
	 * the case when the reader simply reaches the end of an element
	 * collection.
	 * 
	 * @see #enterElement
	 */
	QName getElementName() throws SerializationException;

	/**
	 * Returns a map of attributes for the current element
	 * 
	 * If there are no attributes, this will return an empty map.
	 * If the current state is invalid, then throw an exception
	 * 
	 * @see #enterAttribute
	 */
	Map getAttributes() throws SerializationException;

	/**
	 * Gets the value for a given attribute.
	 * 
	 * Returns null if this attribute doesn't exist.
	 * 
	 * @see #getAttributes
	 */
	String getAttributeValue(QName attributeQName) throws SerializationException;

	/**
	 * Enters the attribute with the given name on the current element.
	 * 
	 * Returns null if this attribute doesn't exist.
	 * Throws a SerializationException if an invalid state
	 * 
	 * @see #leaveAttribute
	 */
	QName enterAttribute(QName attribName) throws SerializationException;

	/**
	 * Leaves the current attribute.
	 * If there is no current, state is invalid, so throw an exception.
	 * 
	 * @see #enterAttribute
	 */
	void leaveAttribute() throws SerializationException;

	/**
	 * Moves to next child element.
	 * 
	 * Returns null if no child this can be obtained.  Applies only
	 * to the child *element*s, not to the character data of the parent,
	 * if any.
	 */
	QName enterElement() throws SerializationException;

	/**
	 * Leave the current element.
	 * 
	 * Throws a SerializationException if in an invalid state.
	 * 
	 * @see #enterElement()
	 */
	void leaveElement() throws SerializationException;

	/**
	 * for repeating nodes, this moves to the next sibling
	 * and returns its name
	 * 
	 * Returns null if no such a sibling exists
	 */
	QName nextSibling() throws SerializationException;

	/**
	 * Returns true if the current element has xsi:nil set to true.
	 * 
	 * Throws an exception if in the wrong state
	 */
	boolean isNil() throws SerializationException;

	/**
	 * Returns the xsi:type attribute for the current element
	 */
	QName getXsiType() throws SerializationException;

	/**
	 * Obtain a QName instance for the supplied String value
	 * 
	 * @see com.jalmedex.xml.QNameUtils#createQName
	 */
	QName getQNameFromString(String qName) throws SerializationException;

	/**
	 * Returns a string showing the path to the current element.  If
	 * in the wrong state, returns 'unknown location' or something similar.
	 * Should never throw an exception.
	 * 
	 * This will primarily be used for logging
	 */
	String getLocation();

	/**
	 * Register the value with this reader.  Also registers any child reader
	 * from which this value is constructed as an alias for that value.
	 */
	public void registerValue(Object obj);
}
