/*
 * Iterates a fault's children as the base class does, but wraps a child whose local name and
 * namespace equal the constants' fault detail name in a CCDetail; Detail instances and other
 * children pass through unchanged.
 */
package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.utils.StringUtils;

import javax.xml.soap.Detail;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;

class SoapFaultIterator extends SoapElementIterator {
    SoapFaultIterator(CCSoapElement element, Name name) {
        super(element, name);
    }

    SOAPElement doWrapIfRequired(SOAPElement child) {
        if (child instanceof Detail) {
            return child;
        }
        Name name = constants.getFaultDetailName();
        String elementURI = StringUtils.normalizeToEmpty(child.getNamespaceURI(), false);
        if (name.getLocalName().equals(child.getLocalName()) && name.getURI().equals(elementURI)) {
            return new CCDetail((CCSoapElement) child);
        }
        return child;
    }
}
