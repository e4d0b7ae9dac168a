/*
 * Holds an XML name as local name, prefix and namespace URI for the SAAJ Name interface. The
 * prefix:localName string is built on demand and cached in qname. Changing the prefix or local
 * name clears that cache, while setQualifiedName fills it and splits it back into its parts.
 * Equality and hashing use only the URI and local name.
 */
package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.assertion.Assert;

import java.io.Serializable;

import javax.xml.soap.Name;

public class CCName implements Name, Serializable {

    String localName;
    String prefix;
    String qname; // cached qualified name (prefix:localName)
    String uri;

    /**
     * The precondition rejects an empty local name; prefix and URI are stored after passing
     * through normalizeToEmpty.
     */
    public CCName(String ln, String p, String ns) {
        Assert.PreCondition(!StringUtils.isNullOrEmpty(ln, false), "invalid Name with localPart=null");
        this.localName = ln;
        this.prefix = StringUtils.normalizeToEmpty(p, false);
        this.uri = StringUtils.normalizeToEmpty(ns, false);
    }

    public String getLocalName() {
        return localName;
    }

    public void setLocalName(String ln) {
        Assert.PreCondition(!StringUtils.isNullOrEmpty(ln, false), "invalid Name with localPart=null");
        // Only a changed value clears the cached qname, so setting the same name keeps the cache.
        if (ln != localName && (ln == null || !ln.equals(localName))) {
            localName = ln;
            qname = null;
        }
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String p) {
        p = StringUtils.normalizeToEmpty(p, false);
        if (p == prefix || p.equals(prefix)) {
            return;
        }
        prefix = p;
        qname = null;
    }

    public String getQualifiedName() {
        if (qname == null) {
            // Without a prefix the qualified name is the bare local name; prefix "soap" with local
            // name "Body" gives "soap:Body".
            if (prefix.length() == 0) {
                qname = localName;
            } else {
                qname = new StringBuffer().append(prefix).append(':').append(localName).toString();
            }
        }
        return qname;
    }

    /**
     * Splits at the first colon, so "a:b:c" gives prefix "a" and local name "b:c". A null argument
     * only clears the cache and keeps the old parts.
     */
    public void setQualifiedName(String qn) {
        qname = qn;
        if (qn != null) {
            int idx = qn.indexOf(':');
            if (idx < 0) {
                prefix = "";
                localName = qn;
            } else {
                prefix = qn.substring(0, idx);
                localName = qn.substring(idx + 1);
            }
        }
    }

    public String getURI() {
        return uri;
    }

    public void setURI(String ns) {
        uri = StringUtils.normalizeToEmpty(ns, false);
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o == null) {
            return false;
        } else if (!(o instanceof Name)) {
            return false;
        } else {
            Name on = (Name) o;
            String onURI = on.getURI();
            String onLocal = on.getLocalName();

            // The prefix is ignored, so "a:x" and "b:x" in the same URI are equal.
            return (onURI == uri || (uri != null && uri.equals(onURI))) &&
                   (onLocal == localName || (localName != null && localName.equals(onLocal)));
        }
    }

    public int hashCode() {
        // uri will never be null (see constructor)
        return uri.hashCode() * 37 ^
               (localName == null ? 23 : localName.hashCode());
    }

    public String toString() {
        // A URI of "urn:x" with local name "Body" prints "{urn:x}Body".
        if (uri.length() == 0) {
            return localName;
        } else {
            // "{uri}local"
            return new StringBuffer().append('{').append(uri).append('}').append(localName).toString();
        }
    }
}
