/*
 * Shared XML attribute names and namespace URIs; QNAME_XMLNS pairs the xmlns namespace URI with
 * the bare xmlns name.
 */
package com.jalmedex.xml;

import javax.xml.namespace.QName;

/**
 * Common XML Constants
 */
public interface XmlConstants {
	// common attribute names
	public final static String ATTRIB_XMLNS = "xmlns";
	/**
	 * Ends with a colon, so appending a prefix yields a prefixed namespace declaration name.
	 */
	public final static String ATTRIB_XMLNS_PREFIX = "xmlns:";
	public final static String ATTRIB_TARGETNAMESPACE = "targetNamespace";

	// default namespaces
	public final static String NS_URI_XMLNS = "http://www.w3.org/2000/xmlns/";
	public final static String NS_URI_XML = "http://www.w3.org/XML/1998/namespace";
	public final static QName QNAME_XMLNS = new QName( NS_URI_XMLNS, ATTRIB_XMLNS );
}
