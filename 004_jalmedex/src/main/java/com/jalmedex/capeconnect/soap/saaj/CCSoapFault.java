/*
 * Wraps a DOM fault element and exposes its code, actor, reason and detail as SAAJ fault
 * properties. Each property lives in a child element found by the namespace URI and local name
 * that SAAJConstants supplies. setTextValue creates, updates or removes that child, and
 * getTextValue reads it back. The detail child gets its own handling: getDetail reuses an existing
 * wrapper, addDetail refuses a second detail, and both addChildElement overloads send detail-named
 * children to CCDetail. Text placed directly under the fault is rejected.
 */
package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.xml.dom.CCElement;
import com.jalmedex.xml.dom.NodeParentChangeListener;

import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.soap.Detail;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;

public class CCSoapFault extends CCSoapElement implements SOAPFault {

    /**
     * Protected constructor.
     */
    protected CCSoapFault(SAAJConstants constants) {
        super(constants, constants.getFaultName());
    }

    /**
     * Protected constructor.
     */
    protected CCSoapFault(CCElement domElement, SAAJConstants constants) {
        super(domElement, constants, constants.getFaultName());
        // Only the DOM-backed constructor installs the fault writer from the constants on the
        // element; the other constructor leaves the writer as the superclass sets it.
        this.domElement.setNodeWriter(constants.getFaultWriter());
    }

    /**
     * set the faultcode of the fault
     */
    public void setFaultCode(String faultCode) throws SOAPException {
        // A null code removes the child element instead of writing empty text (see setTextValue).
        setTextValue(constants.getFaultCodeName(), faultCode);
    }

    /**
     * get the faultcode of the fault
     */
    public String getFaultCode() {
        return getTextValue(constants.getFaultCodeName());
    }

    /**
     * set the faultactor of the fault
     */
    public void setFaultActor(String faultActor) throws SOAPException {
        // The actor is stored under the constants' fault role name, so the child's name depends on
        // the SAAJ personality in use.
        setTextValue(constants.getFaultRoleName(), faultActor);
    }

    /**
     * get the faultactor of the fault
     */
    public String getFaultActor() {
        return getTextValue(constants.getFaultRoleName());
    }

    /**
     * set the faultstring of the fault
     */
    public void setFaultString(String faultString) throws SOAPException {
        setTextValue(constants.getFaultReasonName(), faultString);
    }

    /**
     * get the faultstring of the fault
     */
    public String getFaultString() {
        return getTextValue(constants.getFaultReasonName());
    }

    /**
     * retrieve the detail object of the fault
     */
    public Detail getDetail() {
        Name detailName = constants.getFaultDetailName();
        // The lookup compares only URI and local name, so a detail child with any prefix is found.
        CCElement domDetail = domElement.getElementByName(detailName.getURI(), detailName.getLocalName());

        if (domDetail == null) {
            return null;
        }

        NodeParentChangeListener listener = domDetail.getParentChangeListener();

        // A wrapper built earlier registered itself as the node's parent-change listener, which is
        // how CCSoapNode's constructor works; returning it avoids a second wrapper for the same
        // DOM node.
        if (listener instanceof Detail) {
            return (Detail) listener;
        }

        return new CCDetail(domDetail, constants);
    }

    /**
     * add a new detail object
     */
    public Detail addDetail() throws SOAPException {
        Name detailName = constants.getFaultDetailName();

        // The new detail takes the fault's own prefix, not the prefix in detailName; if a detail
        // already exists, the method falls through to the exception.
        if (getDetail() == null) {
            CCElement domDetail = domElement.addElement(detailName.getURI(), detailName.getLocalName(),
                    domElement.getPrefix());
            return new CCDetail(domDetail, constants);
        }

        throw new SOAPException(resources.msg("soap.saaj.fault.dupdetail"));
    }

    public Iterator getChildElements() {
        return new SoapFaultIterator(this);
    }

    public SOAPElement addChildElement(Name name) throws SOAPException {
        // Because a detail-named child goes through addDetail, adding a second detail this way
        // also throws.
        if (constants.getFaultDetailName().equals(name)) {
            return addDetail();
        } else {
            return super.addChildElement(name);
        }
    }

    public SOAPElement addChildElement(SOAPElement element) throws SOAPException {
        Name name = element.getElementName();

        // A plain element with the detail name is rewrapped as CCDetail over the same DOM element,
        // so getDetail later finds a Detail; the cast assumes the element is a CCSoapElement.
        if (constants.getFaultDetailName().equals(name) && !(element instanceof Detail)) {
            CCSoapElement e = (CCSoapElement) element;
            element = new CCDetail(e.domElement, constants);
        }

        return super.addChildElement(element);
    }

    /**
     * raise an exception. SOAPFaults do not take text nodes directly
     */
    public SOAPElement addTextNode(String text) throws SOAPException {
        throw new SOAPException(resources.msg("soap.saaj.fault.detailtext"));
    }

    public QName getFaultCodeQName() {
        Name qname = constants.getFaultCodeName();
        // Returns null when there is no faultcode child or its text is null; otherwise the text,
        // such as a prefixed value, is turned into a QName by the faultcode element itself.
        CCElement faultns = domElement.getElementByName(qname.getURI(), qname.getLocalName());
        if (faultns == null) {
            return null;
        }

        String faultcode = faultns.getText();
        if (faultcode == null) {
            return null;
        }

        return faultns.getPrefixedValueAsQName(faultcode);
    }

    //--------------------------------  helper methods  --------------------------------------------


    void setTextValue(Name name, String value) {
        String uri = name.getURI();
        String localname = name.getLocalName();
        String prefix = name.getPrefix();

        // If the child exists, a null value removes it and any other value replaces its text; if
        // it is missing, a value adds a child with the Name's prefix, and a null value does
        // nothing.
        CCElement element = domElement.getElementByName(uri, localname);
        if (element != null) {
            // modifying existing element
            if (value == null) {
                domElement.removeChild(element);
            } else {
                element.setText(value);
            }
        } else if (value != null) {
            // creating a new one
            domElement.addElement(uri, localname, prefix).setText(value);
        }
    }


    String getTextValue(Name name) {
        CCElement element = domElement.getElementByName(name.getURI(), name.getLocalName());
        // Null means the child is absent, not that it has empty text.
        return (element == null) ? null : element.getText();
    }
}
