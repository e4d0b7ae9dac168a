/*
 * Binds a WS-Addressing SOAP layer to one set of SOAP addressing constants, which subclasses may
 * replace. It reports metadata as bound and lists the addressing header names it understands,
 * using names taken from the provider registered for its addressing URI. It can also rebuild an
 * endpoint reference's parameters from incoming message headers by matching each expected element
 * against a child of the header element.
 */
package com.jalmedex.ws.addressing.v200408.soap;

import com.jalmedex.utils.ClassUtils;
import com.jalmedex.ws.addressing.AddressingConstants;
import com.jalmedex.ws.addressing.AddressingException;
import com.jalmedex.ws.addressing.AddressingProvider;
import com.jalmedex.ws.addressing.AddressingProviderFactory;
import com.jalmedex.ws.addressing.EndpointReference;
import com.jalmedex.ws.addressing.MetaData;
import com.jalmedex.ws.addressing.ReferenceParameters;
import com.jalmedex.ws.addressing.impl.ReferenceParametersImpl;
import com.jalmedex.ws.addressing.soap.SOAPAddressingConstants;
import com.jalmedex.ws.addressing.soap.impl.SOAPAddressingBindingImpl;
import com.jalmedex.xml.utils.DOMUtils;

import java.util.Iterator;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;

public class SOAPAddressingBinding200408 extends SOAPAddressingBindingImpl {
    /**
     * Static cache filled on first use, so the names built for whichever instance calls first are
     * shared by every instance.
     */
    private static QName[] understoodHeaders = null;

    public SOAPAddressingBinding200408() {
        super(new SOAPAddressingConstants200408());
    }

    /**
     * Lets subclasses supply their own constants in place of the default ones.
     */
    protected SOAPAddressingBinding200408(SOAPAddressingConstants constants) {
        super(constants);
    }

    public boolean isMetaDataBound() {
        return true;
    }


    public QName[] getUnderstoodHeaders() {
        if (understoodHeaders == null) {
            // The provider is found by the addressing URI of this binding's SOAP constants, and
            // its seven header names fill the array.
            AddressingProvider provider =
                    AddressingProviderFactory.getProvider(getSOAPConstants().getAddressingURI());
            AddressingConstants constants = provider.getConstants();
            understoodHeaders = new QName[]{
                    constants.getActionName(),
                    constants.getFaultToName(),
                    constants.getFromName(),
                    constants.getMessageIDName(),
                    constants.getRelatesToName(),
                    constants.getReplyToName(),
                    constants.getToName()
            };
        }

        // The same array object is returned on every call, so callers share it.
        return understoodHeaders;
    }
    /**
     * Read the reference parameters or reference properties of the given
     * EPR from the message headers.
     */
    protected ReferenceParameters readReferenceParametersFromHeaders(Element headers,
            EndpointReference epr)
            throws AddressingException {
        // If there is no EPR then there are no ReferenceParameter.
        if (epr == null)
            return null;

        // Read the ReferenceParameter or ReferenceProperty elements.

        // Try to get the elements from the ReferenceParameters object in the EPR.
        ReferenceParameters eprParams = epr.getReferenceParameters();
        // If the EPR has neither reference parameters nor metadata, iter stays null, the loop is
        // skipped and null is returned.
        Iterator iter = null;
        if (eprParams != null)
            iter = eprParams.getElements();

        // Get the elements from the MetaData object in the EPR.
        MetaData metaData = epr.getMetaData();
        if (metaData != null) {
            // Make an iterator that will iterate over the ReferenceParameters
            // followed by the MetaData.
            iter = new ClassUtils.DuplexIterator(iter, metaData.getElements());
        }

        ReferenceParameters result = null;
        while (iter != null && iter.hasNext()) {
            // Matching uses only the namespace URI and local name, so an element's attributes and
            // content are not compared.
            Element toFind = (Element) iter.next();
            QName name =
                    new QName(toFind.getNamespaceURI(), toFind.getLocalName());
            Element match = DOMUtils.getChildElement(headers, name);
            // One missing element fails the whole read, and nothing found so far is returned.
            if (match == null) {
                throw new AddressingException(
                        "Expected ReferenceParameter or ReferenceProperty '" +
                        name + "' not found in message.");
            }
            // The result is built lazily, so an EPR whose lists hold no elements yields null
            // rather than an empty object.
            if (result == null) {
                AddressingProvider provider =
                        AddressingProviderFactory.getProvider(getSOAPConstants().getAddressingURI());
                result = new ReferenceParametersImpl(provider);
            }
            // The element taken from the message is added, not the EPR's element, so with two
            // expected parameters both present the result holds those two headers in iteration
            // order.
            result.addElement((Element) match);
        }
        return result;
    }

}
