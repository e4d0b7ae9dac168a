/*
 * Stores a header entry's actor and mustUnderstand flag as namespaced attributes on its DOM
 * element, using the attribute names and value format from SAAJConstants.
 */
package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.utils.TypeUtils;
import com.jalmedex.xml.dom.CCElement;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPHeaderElement;

public class CCSoapHeaderElement extends CCSoapElement implements SOAPHeaderElement {

    /**
     * Public constructor.
     */
    public CCSoapHeaderElement(SAAJConstants constants, Name name) {
        super(constants, name);
    }


    /**
     * Protected constructor.
     */
    protected CCSoapHeaderElement(CCElement domElement, SAAJConstants constants, Name name) {
        super(domElement, constants, name);
    }


    public void setActor(String actor) {
        Name name = constants.getRoleName();
        // A null actor removes the attribute.
        if (actor == null) {
            domElement.removeAttributeNS(name.getURI(), name.getLocalName());
        } else {
            domElement.setAttributeNS(name.getURI(), name.getLocalName(), actor);
        }
    }


    public String getActor() {
        Name name = constants.getRoleName();
        String result = domElement.getAttributeNS(name.getURI(), name.getLocalName());
        // An empty attribute is reported as null, so setActor("") reads back as null.
        return (result.length() == 0) ? null : result;
    }


    public void setMustUnderstand(boolean mustUnderstand) {
        Name name = constants.getMustUnderstandName();
        // The attribute text comes from the constants, so its format follows the SAAJ personality.
        domElement.setAttributeNS(name.getURI(), name.getLocalName(), constants.getMustUnderstandValue(mustUnderstand));
    }


    public boolean getMustUnderstand() {
        Name name = constants.getMustUnderstandName();
        String result = domElement.getAttributeNS(name.getURI(), name.getLocalName());
        // A missing or empty attribute counts as false; any other text is parsed by
        // TypeUtils.getboolean.
        return (result.length() == 0) ? false : TypeUtils.getboolean(result);
    }
}
