/*
 * Walks the child nodes of a CCSoapElement and yields only those that are SOAPElements and, when a
 * Name is given, whose namespace URI and local name both match it. The next match is always
 * fetched one step ahead, so hasNext only checks a field, and remove detaches the element most
 * recently returned by next.
 */
package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.utils.StringUtils;

import java.util.Iterator;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;

import org.w3c.dom.Node;

class SoapElementIterator implements Iterator {

    SoapElementIterator(CCSoapElement element, Name name) {
        this.element = element;
        this.name = name;
        this.constants = element.getConstants();
        this.children = element.getChildren();
        this.next = findNext();
    }

    public void remove() {
        // remove is allowed once per call to next; clearing last makes a second call fail.
        if (last == null) {
            throw new IllegalStateException("no current item");
        }
        last.detachNode();
        last = null;
    }

    public boolean hasNext() {
        return next != null;
    }

    public Object next() {
        if (next == null) {
            throw new IllegalStateException("no next item");
        }
        SOAPElement result = next;
        next = findNext();
        last = result;
        return result;
    }

    SOAPElement findNext() {
        Node result = null;
        while (result == null && children.hasNext()) {
            result = (Node) children.next();
            if (!SOAPElement.class
                .isAssignableFrom(result.getClass())) {
                result = null;
            } else if (name != null) {
                String uri = StringUtils.normalizeToEmpty(result.getNamespaceURI(), false);
                if (!(name.getURI().equals(uri) && name.getLocalName().equals(result.getLocalName()))) {
                    result = null;
                }
            }
        }
        // A match whose wrapped field is not yet set goes through the owning element's
        // wrapIfRequired, and whatever that returns is handed out instead.
        if (result != null && ((CCSoapElement)result).wrapped == null) {
            result = doWrapIfRequired((SOAPElement) result);
        }
        return (SOAPElement) result;
    }

    SOAPElement doWrapIfRequired(SOAPElement child) {
        return element.wrapIfRequired(child);
    }

    final SAAJConstants constants;
    final CCSoapElement element;
    final Iterator children;
    Name name;
    SOAPElement next;
    SOAPElement last;

}
