package com.jalmedex.xml;

import javax.xml.namespace.QName;

/**
 * Specifies common strings used when dealing with XML.
 *
 */
public interface XmlConstants
{
    /**
     * The "xmlns" attribute used to declare a namespace URI mapping.
     */
    String ATTRIB_XMLNS          = "xmlns";
    /**
     * The "xmlns:" attribute prefix used to declared a prefix=URI mapping.
     * <br>For example " xmlns:soap='http://schemas.xmlsoap.org/soap/envelope/' " has a
     * prefix of "soap".
     */
    String ATTRIB_XMLNS_PREFIX   = "xmlns:";
    /**
     * The "targetNamespace" attribute used in schemas .
     */
    String ATTRIB_TARGETNAMESPACE = "targetNamespace";

    /**
     * XML Namespace namespace
     */
    String NS_URI_XMLNS = "http://www.w3.org/2000/xmlns/";

    /**
     * XML namespace
     */
    String NS_URI_XML = "http://www.w3.org/XML/1998/namespace";



   /**
     * For the special "xmlns" attribute, in the XML Namespace namespace.
     */
    QName  QNAME_XMLNS    = new QName(NS_URI_XMLNS, ATTRIB_XMLNS);



    /**
     * For the special "xml:base" attribute, defined in the XML namespace.
     */
    QName  QNAME_XMLBASE = new QName(NS_URI_XML, "base");


    /**
     * For the special "xml:lang" attribute, defined in the XML namespace.
     */
    QName  QNAME_XMLLANG = new QName(NS_URI_XML, "lang");

}
