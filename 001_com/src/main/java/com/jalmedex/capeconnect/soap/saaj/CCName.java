/*
 * Implements the SAAJ Name interface on top of QName, which keeps the namespace URI and local part
 * while this class adds a prefix and a cached qualified name. The static factories build names
 * from separate parts, from a QName plus a prefix, from a "prefix:local" string or from a DOM
 * element, and all of them end in the constructor.
 */
package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.assertion.Assert;

import java.io.Serializable;

import javax.xml.namespace.QName;
import javax.xml.soap.Name;

import org.w3c.dom.Element;

/**
 * <code>CCName</code>, our namespace-aware SOAP name. This one wraps QName.
 *
 */

public class CCName extends QName implements Name, Serializable {

    String prefix;
    /**
     * Filled on the first getQualifiedName call and reused afterwards.
     */
    String qname;

    public CCName(String localName,
                  String prefix,
                  String uri) {

        super(uri, localName);

        // A null or empty local name fails this precondition before the object can be used.
        Assert.PreCondition(!StringUtils.isNullOrEmpty(localName, false),
                                "invalid Name with localPart=null");

        this.prefix = StringUtils.normalizeToEmpty(prefix, false);
    }


    public static CCName createName(String localName) {

        return new CCName(localName, null, null);
    }


    public static CCName createName(String localName,
                                    String prefix,
                                    String uri) {

        return new CCName(localName, prefix, uri);
    }


    public static CCName createName(QName qname, String prefix) {
        
        if (prefix == null) {
            prefix = "";
        }

        if (qname instanceof CCName) {
            // If the CCName already has the requested prefix, the same instance is returned. For
            // example, a name with prefix "env" asked for with prefix null is compared with "" and
            // gets a new name with an empty prefix.
            if (prefix.equals(((CCName)qname).getPrefix())) {
                return (CCName) qname;
            }
        }

        return createName(qname.getLocalPart(), prefix, qname.getNamespaceURI());
    }


    public static CCName createName(String uri, String qname) {

        if (uri == null) {
            // With no URI, any colon stays in the local name, so "a:b" gets the local name "a:b"
            // and no prefix.
            return createName(qname);
        }

        int index = qname.indexOf(':');

        if (index < 0) {
            return createName(qname, null, uri);

        }
        
        // For "env:Body" the index is 3, giving prefix "env" and local name "Body"; ":x" and "x:"
        // are rejected here.
        if (index == 0 || index == (qname.length() - 1)) {
            throw new IllegalArgumentException("invalid QName '" + qname +
                "'. Cannot have ':' as first or last character.");
        }

        return createName(qname.substring(index + 1),
                          qname.substring(0, index),
                          uri);

    }


    public static CCName createName(Element element) {

        if (element == null) {
            return null;
        }
        
        return new CCName(element.getLocalName(),
                             element.getPrefix(),
                             element.getNamespaceURI());
    }


    public String getLocalName() {

        return getLocalPart();
    }


    public String getPrefix() {

        return prefix;
    }


    public String getQualifiedName() {

        if (qname == null) {
            // Prefix "env" with local "Body" gives "env:Body", and an empty prefix gives just
            // "Body".
            qname = 
                prefix.length() == 0 ?
                    getLocalPart() : prefix + ':' + getLocalPart();
        }

        return qname;
    }


    public String getURI() {

        return getNamespaceURI();
    }

}
