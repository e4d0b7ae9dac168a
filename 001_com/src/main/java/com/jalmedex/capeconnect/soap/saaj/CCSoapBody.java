package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.xml.dom.CCChildNode;

import java.util.Locale;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;

import org.w3c.dom.Document;

public class CCSoapBody extends CCSoapElement implements SOAPBody, SoapEnvelopeElement {

    /**
     * Constructor for when we create our own Body.
     */
    CCSoapBody(CCSoapPart soapPart) {
        super(soapPart.getDocument(), soapPart.getConstants().getBodyName());
    }

    /**
     * Wraps an existing element as a Body.
     */
    CCSoapBody(CCSoapElement element) {
        super(element);
    }


    /**
     * Creates a new <CODE>SOAPBodyElement</CODE> object with the given
     * name and adds the new element to this <CODE>SOAPBody</CODE>
     * object.
     *
     * @param name a <CODE>Name</CODE> object with the XML name for
     *             the new element
     */
    public SOAPBodyElement addBodyElement(Name name) throws SOAPException {
        return (SOAPBodyElement)addChildElement(name);
    }


    /**
     * Creates a new <CODE>SOAPBodyElement</CODE> object with the
     * given <CODE>Name</CODE> object and adds it to this
     * <CODE>SOAPBody</CODE> object. A fault name adds a new fault instead.
     *
     * @param name a <CODE>Name</CODE> object containing the name for
     *            the new <CODE>SOAPBodyElement</CODE> object
     */
    public SOAPElement addChildElement(Name name) throws SOAPException {
        // A child with the fault name becomes a fault through addFault, which first removes every
        // existing child.
        if (getConstants().getFaultName().equals(name)) {
            return addFault();
        }
        return (SOAPBodyElement)super.addChildElement(name);
    }


    /**
     * Adds the <CODE>SOAPElement</CODE> object specified to this
     * <CODE>SOAPBody</CODE> object, wrapping it as a fault if required.
     */
    public SOAPElement addChildElement(SOAPElement element) throws SOAPException {
        // An element named as a fault is wrapped as a CCSoapFault before it is added.
        element = wrapIfRequired(element);
        return super.addChildElement(element);
    }


    /**
     * Removes all child elements, then creates a new <CODE>SOAPFault</CODE>
     * object and adds it to this <CODE>SOAPBody</CODE> object.
     *
     * @return the new <CODE>SOAPFault</CODE> object
     */
    public SOAPFault addFault() throws SOAPException {
        // A fault always stands alone in the body: all other children are dropped before it is
        // added.
        removeAllChildElements();
        // The cast assumes this body's owner reports its CCSoapPart as its parent change listener.
        SOAPFault fault = new CCSoapFault((CCSoapPart)getOwner().getParentChangeListener());
        if (fault.getPrefix() != null) {
            fault.setPrefix(getPrefixForURI(getNamespaceURI()));
        }
        fault.setPrefix(getPrefix());
        // Goes through addChildElement(SOAPElement), where wrapIfRequired returns the fault
        // unchanged.
        return (SOAPFault) addChildElement(fault);
    }


    /**
     * Not implemented; always returns <CODE>null</CODE>.
     */
    public SOAPFault addFault(Name faultCode, String faultString, Locale locale)
        throws SOAPException {

        return null;
    }


    /**
     * Not implemented; always returns <CODE>null</CODE>.
     */
    public SOAPFault addFault(Name faultCode, String faultString)
        throws SOAPException {

        return null;
    }


    /**
     * Implementation specific stuff to check for the wrapping of a
     * SOAPFault in our own CCSoapFault object.  This is also
     * called when looking up the fault in the first child of the
     * SoapBody.
     */
    protected SOAPElement wrapIfRequired(SOAPElement element) {

        // An element that is not a SOAPFault must be a CCSoapNode or the cast throws
        // ClassCastException. Matching compares only the local name and namespace URI, so any
        // prefix matches, and each call makes a new CCSoapFault wrapper.
        if (element instanceof SOAPFault) {
            return element;
        }

        CCSoapNode soapNode = unwrap((CCSoapNode)element);

        if (soapNode != element && soapNode instanceof SOAPFault) {
            return (SOAPElement)soapNode;
        }

        Name faultName = getConstants().getFaultName();
        if (faultName.getLocalName().equals(element.getLocalName()) &&
                faultName.getURI().equals(element.getNamespaceURI())) {
            return new CCSoapFault((CCSoapElement)element);
        }

        return element;
     }


    /**
     * Returns the <CODE>SOAPFault</CODE> object in this
     * <CODE>SOAPBody</CODE> object.
     *
     * @return a <CODE>SOAPFault</CODE> representing the XML fault
     * element in the SOAP body.
     */
    public SOAPFault getFault() {
        // Only the first child element is examined. A fault after another element is not found,
        // and hasFault then returns false.
        CCChildNode child = getCCElement().getFirstChildElement();

        if (child == null) {
            return null;

        } else if (child instanceof SOAPFault) {
            return (SOAPFault)child;
        }

        SOAPElement fault = wrapIfRequired((SOAPElement)child);

        return fault instanceof SOAPFault ? (SOAPFault)fault : null;
    }


    /**
     * Indicates whether this <CODE>SOAPBody</CODE> object contains a
     * fault.
     *
     * @return <CODE>true</CODE> if a <CODE>SOAPFault</CODE> object is
     *         stored in this <CODE>SOAPBody</CODE> object; false
     *         otherwise
     */
    public boolean hasFault() {
        return getFault() != null;
    }


    /**
     * NOT YET IMPLEMENTED -- always returns <CODE>null</CODE>.
     */
    public SOAPBodyElement addDocument(Document document) throws SOAPException {

        return null;
    }
}
