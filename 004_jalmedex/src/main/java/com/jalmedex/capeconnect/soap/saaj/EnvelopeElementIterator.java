package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.xml.dom.CCElement;

import javax.xml.soap.Name;

/**
 * Iterator subclass for the children of the Envelope element.
 *
 */
class EnvelopeElementIterator extends SoapElementIterator {

    /**
     * Constructor for the iterator.
     */
    EnvelopeElementIterator(CCSoapElement parent) {
        super(parent);
    }


    /**
     * Factory method for creating child object of this iterator
     */
    protected Object createSoapElement(CCElement domElement) {
        Name headerName = constants.getHeaderName();
        Name bodyName = constants.getBodyName();

        String localName = domElement.getLocalName();

        // Header and Body are recognized only when both local name and namespace URI match the
        // constants; a same-named element in another namespace falls back to a plain SOAPElement.
        if (headerName.getLocalName().equals(localName)) {
            if (headerName.getURI().equals(domElement.getNamespaceURI())) {
                return new CCSoapHeader(domElement, constants);
            }
        } else if (bodyName.getLocalName().equals(localName)) {
            if (bodyName.getURI().equals(domElement.getNamespaceURI())) {
                return new CCSoapBody(domElement, constants);
            }
        }

        // fallback to regular SOAPElement
        return super.createSoapElement(domElement);
    }


    /**
     * Check if text nodes are allowed in this container
     */
    boolean allowText() {
        return false;
    }
}
