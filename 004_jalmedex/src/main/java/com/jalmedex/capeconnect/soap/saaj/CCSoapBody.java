package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.xml.dom.CCChildNode;
import com.jalmedex.xml.dom.CCElement;
import com.jalmedex.xml.dom.NodeParentChangeListener;

import java.util.Iterator;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;

/**
 * <p>CCSoapBody represents the &lt;soap:Body&gt; element in a SOAP message.</p>
 *
 * @see SOAPBody
 */
public class CCSoapBody extends CCSoapElement implements SOAPBody {

    /**
     * <p>Construct a new instance of <code>CCSoapBody</code>
     * using the specified <code>SAAJConstants</code> info.</p>
     *
     * @param sc the SOAP constants associated with this element.
     */
    protected CCSoapBody(SAAJConstants sc) {
        super(sc, sc.getBodyName());
    }

    /**
     * <p>Construct a CCSoapBody to represent the given
     * SOAP body element.</p>
     *
     * @param envelope the DOM element of the SOAP body.
     * @param sc the SAAJ constants used in the implementation.
     */
    protected CCSoapBody(CCElement envelope, SAAJConstants sc) {
        super(envelope, sc, sc.getBodyName());
    }

    /**
     * A name equal to the fault name (URI and local name, any prefix) goes to addFault. That gives
     * a CCSoapFault wrapper and also empties the body first.
     */
    public SOAPBodyElement addBodyElement(Name name) throws SOAPException {
        if (constants.getFaultName().equals(name)) {
            return addFault();
        } else {
            return (SOAPBodyElement) addChildElement(name);
        }
    }

    /**
     * <p>Create a new Fault object and add it to this SOAPBody.</p>
     *
     * @return the new <code>SOAPFault</code> object.
     */
    public SOAPFault addFault() throws SOAPException {
        // Note removeAllChildElements takes care of any
        // existing SoapFault element in this body.

        removeAllChildElements();

        Name name = constants.getFaultName();
        // Created in this element's owner document, with the prefix taken from the constants'
        // fault name.
        CCElement e = (CCElement) domElement.getOwner().createElementNS(name.getURI(), name.getQualifiedName());
        SOAPFault fault = (SOAPFault) addChildElement(new CCSoapFault(e, constants));
        return fault;
    }

    /**
     * <p>Return the SOAPFault contained in this body or
     * null if there isn't one.</p>
     *
     * @return the <code>SOAPFault</code> object contained in this body
     * or <code>null</code> if there isn't one.
     */
    public SOAPFault getFault() {
        // Only direct children are searched, and the first match is returned. The cast assumes
        // every child is a CCChildNode.
        CCChildNode child = (CCChildNode) domElement.getFirstChild();

        if (child == null) {
            return null;
        }

        Name name = constants.getFaultName();

        do {
            // Matched by namespace URI and local name; the prefix is not compared.
            if (name.getURI().equals(child.getNamespaceURI())
                    && name.getLocalName().equals(child.getLocalName())) {
                NodeParentChangeListener listener = child.getParentChangeListener();

                // Reuses the wrapper registered as the node's listener, so repeated calls return
                // the same SOAPFault. Without one, each call builds a new wrapper.
                if (listener != null && listener instanceof SOAPFault) {
                    return (SOAPFault) listener;
                } else {
                    return new CCSoapFault((CCElement) child, constants);
                }

            }

            child = (CCChildNode) child.getNextSibling();
        } while (child != null);

        return null;
    }

    /**
     * <p>Return true if this <code>SOAPBody</code> contains
     * a <code>SOAPFault</code> element.</p>
     *
     * @return <code>true</code> if this <code>SOAPBody</code> element
     * contains a <code>SOAPFault</code> element or <code>false</code>
     * otherwise.
     */

    public boolean hasFault() {
        return getFault() != null;
    }

    /**
     * This is an internal method that creates a javax.xml.soap.SOAPBodyElement
     * iterator over the element children of the body.
     *
     * @see #getChildElements
     */
    Iterator createElementIterator() {
        return new BodyIterator(this);
    }
}
