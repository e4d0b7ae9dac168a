/*
 * Iterates header children, wrapping each one that is not already a CCSoapHeaderElement in a new
 * one, so callers only receive header elements.
 */
package com.jalmedex.capeconnect.soap.saaj;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;

class SoapHeaderIterator extends SoapElementIterator {
    public SoapHeaderIterator(CCSoapElement element, Name name) {
        super(element, name);
    }

    SOAPElement doWrapIfRequired(SOAPElement child) {
        if (!(child instanceof CCSoapHeaderElement)) {
            child = new CCSoapHeaderElement((CCSoapElement) child);
        }
        return child;
    }
}
