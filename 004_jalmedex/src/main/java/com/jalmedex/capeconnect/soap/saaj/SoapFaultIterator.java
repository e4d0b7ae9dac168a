/*
 * Iterates over a fault's children, returning elements only and skipping text and comments. The
 * child whose name matches the version's fault detail name becomes a CCDetail; other elements are
 * wrapped by the parent class.
 */
package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.utils.StringUtils;
import com.jalmedex.xml.dom.CCElement;

import javax.xml.soap.Name;

class SoapFaultIterator extends SoapElementIterator {

    SoapFaultIterator(CCSoapElement parent) {
        super(parent);
    }

    protected Object createSoapElement(CCElement element) {
        Name detailName = constants.getFaultDetailName();
        String elementURI = StringUtils.normalizeToEmpty(
            element.getNamespaceURI(), false);

        if (detailName.getLocalName().equals(element.getLocalName()) &&
            detailName.getURI().equals(elementURI)) {

            return new CCDetail(element, constants);
        }

        return super.createSoapElement(element);
    }

    boolean allowText() {
        return false;
    }
}
