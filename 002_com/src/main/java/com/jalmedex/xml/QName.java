package com.jalmedex.xml;

import java.io.Serializable;

/**
 * A qualified XML name: a namespace URI and a local name. Its string form is "uri:localName"
 * (just "localName" with no namespace), the form SchemaTypeRegistry keys its types by.
 */
public class QName implements Serializable {

    private final String namespaceURI;
    private final String localName;

    public QName(String namespaceURI, String localName) {
        this.namespaceURI = namespaceURI;
        this.localName = localName;
    }

    /**
     * Resolves a prefixed name such as "xsd:string" against the namespaces in scope; an
     * unprefixed name takes the default namespace.
     */
    public QName(String prefixedName, NamespaceLookup namespaces) {
        int colon = prefixedName.indexOf(':');
        String prefix = (colon < 0) ? "" : prefixedName.substring(0, colon);
        this.localName = prefixedName.substring(colon + 1);
        this.namespaceURI = namespaces.getURIForPrefix(prefix);
    }

    public String getNamespaceURI() {
        return namespaceURI;
    }

    public String getLocalName() {
        return localName;
    }

    public boolean equals(Object o) {
        if (!(o instanceof QName)) {
            return false;
        }
        QName other = (QName) o;
        return localName.equals(other.localName)
            && (namespaceURI == null ? other.namespaceURI == null : namespaceURI.equals(other.namespaceURI));
    }

    public int hashCode() {
        return localName.hashCode() ^ (namespaceURI == null ? 0 : namespaceURI.hashCode());
    }

    public String toString() {
        return (namespaceURI == null || namespaceURI.length() == 0) ? localName : namespaceURI + ":" + localName;
    }
}
