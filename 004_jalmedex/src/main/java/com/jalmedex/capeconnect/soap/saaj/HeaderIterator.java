package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.xml.dom.CCElement;

/**
 * Iterator subclass for the Header element.
 *
 */
class HeaderIterator extends SoapElementIterator {

    /**
     * Constructor for the iterator.
     */
    HeaderIterator(CCSoapElement parent) {
        super(parent, null);
    }


    /**
     * Check if text nodes are allowed in this container
     */
    boolean allowText() {
        return false;
    }


    /**
     * Factory method for creating child object of this iterator
     */
    protected Object createSoapElement(CCElement domElement) {
        // Every element child becomes a CCSoapHeaderElement, which the cast in
        // CCSoapHeader.getHeaderElements depends on.
        return new CCSoapHeaderElement((CCSoapElement) domElement);
    }
}
