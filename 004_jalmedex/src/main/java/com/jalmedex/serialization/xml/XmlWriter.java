package com.jalmedex.serialization.xml;

import com.jalmedex.serialization.CCSerializer;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationException;

import javax.xml.namespace.QName;

/**
 * Knows the basics of writing XML to a stream (or document)
 * 
 * Any library that desires to support writing of various data types
 * to an XML stream must provide an implementation of this interface
 *
 */
public interface XmlWriter extends CCSerializerOutput, XmlEncoded {

	/**
	 * Writes an element to the stream.  
	 * 
	 * If value is null, writes nil for this element 
	 * 
	 * Different writers might take different data types for value; 
	 * streaming XmlWriters could handle the following data types directly:
	 *  - simple Java value wrapper objects, e. g. Integer
	 *  - Strings
	 *  - QNames
	 *  - DOM Elements
	 *  
	 * Writers which are unable to handle a particular type could
	 * throw a SerializationException.
	 * 
	 * XmlWriters should provide ability to write any of the "pluggable"
	 * types described above
	 */
	void writeElement(QName name, Object value, CCSerializer ser) throws SerializationException;

	/**
	 * Same as the three-argument form with no serializer; the writer then picks one by the value's
	 * class.
	 */
	void writeElement(QName name, Object value) throws SerializationException;

	void writeXsiType(QName type) throws SerializationException;

	void writeText(String text) throws SerializationException;

	void startElement(QName name) throws SerializationException;

	void startElement(QName name, boolean optional) throws SerializationException;

	/**
	 * Writes an empty element marked xsi:nil="true".
	 */
	void writeNil(QName name) throws SerializationException;

	void endElement() throws SerializationException;

	void startAttribute(QName name) throws SerializationException;

	/**
	 * True between startAttribute and endAttribute; text written in that span becomes the
	 * attribute value instead of element content.
	 */
	boolean writingAttribute();

	/**
	 * Adds the collected text as an attribute of the current element and returns that text.
	 */
	String endAttribute() throws SerializationException;

	void addAttribute(QName name, String value) throws SerializationException;

	/**
	 * Adds a namespace prefix for a given URI.
	 * 
	 * This method must not fail in the case where a namespace with that URI already exists.
	 * 
	 * @param prefix - prefix to the namespace.  If null, then a default NS is added.
	 * @param uri - the namespace URI
	 */
	public void addNamespacePrefix(String prefix, String uri) throws SerializationException;

	/**
	 * Serialize a qName given a namespace URL into a string preceded by a namespace prefix.
	 * 
	 * Any needed namespaces should be added if they don't haven't already been.
	 *   
	 * @param qName
	 * @param useDefaultNS 
	 * @return the prefixed name 
	 */
	public String getQNameAsString(QName qName, boolean useDefaultNS) throws SerializationException;

	/**
	 * When false, writeXsiType writes nothing.
	 */
	void setWriteXsiType(boolean writeXsi);

	boolean getWriteXsiType();
}
