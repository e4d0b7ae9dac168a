package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.xml.dom.CCElement;

/**
 * Iterator subclass for the children of a &lt;Detail&gt; element.
 *
 */
class DetailIterator extends SoapElementIterator {

    /**
     * Constructor for the iterator.
     */
    DetailIterator(CCSoapElement parent) {
        super(parent, null);
    }


    /**
     * Factory method for creating child object of this iterator
     */
    protected Object createSoapElement(CCElement domElement) {
        // Every element child is wrapped as a CCDetailEntry.
        return new CCDetailEntry((CCSoapElement) domElement);
    }


    /**
     * Check if text nodes are allowed in this container
     */
    boolean allowText() {
        // Text is not allowed among detail children.
        return false;
    }
}
