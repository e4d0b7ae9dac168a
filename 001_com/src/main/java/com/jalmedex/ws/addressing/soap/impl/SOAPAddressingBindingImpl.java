package com.jalmedex.ws.addressing.soap.impl;

import com.jalmedex.capeconnect.soap.saaj.CCSoapElement;
import com.jalmedex.capeconnect.soap.saaj.SAAJConstants;
import com.jalmedex.capeconnect.soap.saaj.SAAJUtils;
import com.jalmedex.ws.addressing.AddressingConstants;
import com.jalmedex.ws.addressing.AddressingException;
import com.jalmedex.ws.addressing.AddressingProperties;
import com.jalmedex.ws.addressing.AddressingProvider;
import com.jalmedex.ws.addressing.AddressingProviderFactory;
import com.jalmedex.ws.addressing.AttributeExtensible;
import com.jalmedex.ws.addressing.AttributedQName;
import com.jalmedex.ws.addressing.AttributedURI;
import com.jalmedex.ws.addressing.AttributedUnsignedLong;
import com.jalmedex.ws.addressing.EndpointReference;
import com.jalmedex.ws.addressing.ReferenceParameters;
import com.jalmedex.ws.addressing.Relationship;
import com.jalmedex.ws.addressing.impl.AddressingUtils;
import com.jalmedex.ws.addressing.soap.SOAPAddressingBinding;
import com.jalmedex.ws.addressing.soap.SOAPAddressingConstants;
import com.jalmedex.ws.addressing.soap.SOAPAddressingException;
import com.jalmedex.ws.addressing.soap.SOAPProblemDetail;
import com.jalmedex.xml.DOMNamespaces;
import com.jalmedex.xml.QNameUtils;
import com.jalmedex.xml.utils.DOMUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;

import org.w3c.dom.Element;

/**
 * Base binding between addressing properties and SOAP headers or faults, shared across SOAP
 * versions; subclasses supply the version-specific constants, reference-parameter reading and
 * attribute stripping.
 */
public abstract class SOAPAddressingBindingImpl
    implements SOAPAddressingBinding
{

    /**
     * Fixed at construction; every fault QName produced below comes from it, so a binding always
     * reports faults in the namespace these constants were built with.
     */
    private final SOAPAddressingConstants soapConstants;

    /**
     * The provider associated with this binding
     */
    private AddressingProvider provider;

    /**
     * Construct using the specified SOAP constants which represent
     * the specific SOAP version in use
     * @param constants the SOAP constants for this binding
     */
    protected SOAPAddressingBindingImpl(SOAPAddressingConstants constants)
    {
        soapConstants = constants;
    }

    /**
     * Retrieve the <tt>SOAPAddressingConstants</tt> being used
     * by this binding
     * @return the <tt>SOAPAddressingConstants</tt> being used by
     *         this binding. This is set in the constructor.
     */
    public SOAPAddressingConstants getSOAPConstants()
    {
        return soapConstants;
    }

    /**
     * Retrieve the addressing URI being used by this binding
     * @return the addressing URI being used by this binding
     */
    public String getAddressingURI()
    {
        return getSOAPConstants().getAddressingURI();
    }

    /**
     * The provider associated with this binding object
     * @return the <tt>AddressingProvider</tt> associated with
     *         this binding
     */
    public synchronized AddressingProvider getProvider()
    {
        // The provider is looked up from the addressing URI on first use and then kept; the lock
        // means the field is assigned once and later callers get the stored provider.
        if (provider == null) {
            provider = AddressingProviderFactory.getProvider(getAddressingURI());
        }
        return provider;
    }

    /**
     * Return <tt>true</tt> if this addressing provider uses WS-MetaData
     * @return <tt>true</tt> if this addressing provider uses WS-MetaData
     */
    public boolean isMetaDataBound()
    {
        return false;
    }

    /**
     * Read and return an AttributedQName from a DOM node
     * @param element The DOM Element containing the AttributedQName
     * @return the AttributedQName respresentation of the property value
     * @throws AddressingException in case of an error reading the property
     */
    public AttributedQName readAttributedQName(Element element)
        throws AddressingException
    {
        // A missing element yields null rather than an empty value, so callers can tell an absent
        // header from an empty one.
        if (element == null) {
            return null;
        }

        // The result starts with no QName, so an element with empty text is returned with its
        // attributes and a null QName instead of being rejected.
        final AttributedQName result = getProvider().newAttributedQName(null);

        String text = DOMUtils.getTextFromElement(element, null);
        if (text != null && text.length() > 0) {
            try {
                // A prefixed text such as "p:Local" is resolved against the namespace declarations
                // in scope at this element; a parse failure is rethrown as AddressingException
                // carrying the offending text.
                QName qname = QNameUtils.createQName(text, new DOMNamespaces(element));
				result.setQName(qname);
            } catch (IllegalArgumentException e) {
                throw new AddressingException("invalid QName: '"+text+"'");
            }
        }

        AddressingUtils.readAttributeExtensible(element, result, null);

        return result;
    }

    /**
     * Write a AttributedQName to a DOM Element
     * @param parentOrSelf If <tt>elementName</tt> is not specified,
     *         then the parent element to which the AttributedQName
     *         should be added. Else the actual element to write to.
     * @param elementName optional element name to create if this
     *         is a container addressing element. If this value is
     *         <tt>null</tt> then the element is already fully created
     *         and ready to be populated, i.e. this is simply a temporary
     *         calling convention.
     * @param value the AttributedQName to write
     */
    public Element writeAttributedQName(Element parentOrSelf,
                                        QName elementName,
                                        AttributedQName value)
        throws AddressingException
    {
        // Null means write nothing: no element is created and null is returned, which
        // writeAddressingProperties relies on to skip the mustUnderstand attribute.
        if (value == null) {
            return null;
        }

        Element element;
        if (elementName == null) {
            element = parentOrSelf;
        }
        else {
            element = DOMUtils.createElement(parentOrSelf, elementName);
            // The new element is attached before any text is written, so the prefix lookup below
            // runs against its final place in the tree.
            parentOrSelf.appendChild(element);
        }

        final QName qname = value.getQName();
        if (qname != null) {
            // The prefix comes from the namespaces visible at the target element, so the written
            // text only resolves correctly where this element sits.
            String text = QNameUtils.toString(qname, new DOMNamespaces(element), true);
            element.appendChild(element.getOwnerDocument().createTextNode(text));
        }

        AddressingUtils.writeAttributeExtensible(element, value);

        return element;
    }

    /**
     * Read and return an AttributedUnsignedLong from a DOM node
     * @param element The DOM Element containing the AttributedUnsignedLong
     * @return the AttributedUnsignedLong respresentation of the property value
     * @throws AddressingException in case of an error reading the property
     */
    public AttributedUnsignedLong readAttributedUnsignedLong(Element element)
        throws AddressingException
    {
        if (element == null) {
            return null;
        }

        // An element with empty text reads as 0 rather than failing.
        final AttributedUnsignedLong result = getProvider().newAttributedUnsignedLong(0L);

        String text = DOMUtils.getTextFromElement(element, null);

        if (text != null && text.length() > 0) {
            try {
                // Parsed as a Java long: "3600" gives 3600, while a value above Long.MAX_VALUE
                // such as "18446744073709551615" overflows and, like non-numeric text, becomes an
                // AddressingException.
                result.setValue(new Long(text));
            } catch (NumberFormatException e) {
                throw new AddressingException("invalid UnsignedLong: '"+text+"'");
            }
        }

        AddressingUtils.readAttributeExtensible(element, result, null);

        return result;
    }

    /**
     * Write a AttributedUnsignedLong to a DOM Element
     * @param parentOrSelf If <tt>elementName</tt> is not specified,
     *         then the parent element to which the AttributedUnsignedLong
     *         should be added. Else the actual element to write to.
     * @param elementName optional element name to create if this
     *         is a container addressing element. If this value is
     *         <tt>null</tt> then the element is already fully created
     *         and ready to be populated, i.e. this is simply a temporary
     *         calling convention.
     * @param value the AttributedUnsignedLong to write
     */
    public Element writeAttributedUnsignedLong(Element parentOrSelf,
                                               QName elementName,
                                               AttributedUnsignedLong value)
        throws AddressingException
    {
        if (value == null) {
            return null;
        }
        
        Element element;
        if (elementName == null) {
            element = parentOrSelf;
        }
        else {
            element = DOMUtils.createElement(parentOrSelf, elementName);
            parentOrSelf.appendChild(element);
        }
        
        // Written in decimal, so a value left at the default is emitted as "0".
        element.appendChild(element.getOwnerDocument().createTextNode(String.valueOf(value.getValue())));
        AddressingUtils.writeAttributeExtensible(element, value);

        return element;
    }


    /**
     * Read and return an AttributedURI from a DOM node
     * @param element The DOM Element containing the AttributedURI
     * @return the AttributedURI representation of the property value
     * @throws AddressingException in case of an error reading the property
     */
    public AttributedURI readAttributedURI(Element element)
        throws AddressingException
    {
        return AddressingUtils.readAttributedURI(element, getProvider());
    }

    /**
     * Write a AttributedURI to a DOM Element
     * @param parentOrSelf If <tt>elementName</tt> is not specified,
     *         then the parent element to which the AttributedURI
     *         should be added. Else the actual element to write to.
     * @param elementName optional element name to create if this
     *         is a container addressing element. If this value is
     *         <tt>null</tt> then the element is already fully created
     *         and ready to be populated, i.e. this is simply a temporary
     *         calling convention.
     * @param value the AttributedURI to write
     */
    public Element writeAttributedURI(Element parentOrSelf,
                                      QName elementName,
                                      AttributedURI value)
        throws AddressingException
    {
        return AddressingUtils.writeAttributedURI(parentOrSelf, elementName, value);
    }

    /**
     * Relationship attributes not part of the standard which need
     * to be ignored from any generic attribute processing.
     */
    private static final QName RELATESTO_TYPE = new QName("Type");
    /**
     * The unqualified Type attribute is read explicitly by readRelationship; listing it here keeps
     * the generic reader from also storing it as an extension attribute.
     */
    private static final Set RELATESTO_IGNORE = new HashSet();
    static {
        RELATESTO_IGNORE.add(RELATESTO_TYPE);
    }

    /**
     * Read and return a Relationship from a DOM node
     * @param element The DOM Element containing the Relationship
     * @return the Relationship respresentation of the property value
     * @throws AddressingException in case of an error reading the property
     */
    public Relationship readRelationship(Element element)
        throws AddressingException
    {
        String text = DOMUtils.getTextFromElement(element, null);

        try {
            // java.net.URI accepts an empty string, so a RelatesTo with no text yields an empty
            // relative URI instead of an error.
            URI uri = new URI(text);
            // Type is optional; when absent the lookup result is passed to the provider unchanged.
            String type = DOMUtils.getAttributeNS(element, RELATESTO_TYPE);

            Relationship result = getProvider().newRelationship(uri, type);

            AddressingUtils.readAttributeExtensible(element, result, RELATESTO_IGNORE);

            return result;
        } catch (URISyntaxException e) {
            throw new AddressingException(
                "Invalid URI in relationship property with value '" + text + "'. " +
                "Reason: " + e.getMessage());
        }

    }

    /**
     * Write a Relationship to a DOM Element
     * @param parentOrSelf If <tt>elementName</tt> is not specified,
     *         then the parent element to which the Relationship
     *         should be added. Else the actual element to write to.
     * @param elementName optional element name to create if this
     *         is a container addressing element. If this value is
     *         <tt>null</tt> then the element is already fully created
     *         and ready to be populated, i.e. this is simply a temporary
     *         calling convention.
     * @param relationship the Relationship to write
     */
    public Element writeRelationship(Element parentOrSelf,
                                     QName elementName,
                                     Relationship relationship)
    {
        if (relationship == null) {
            return null;
        }

        // Constants come from this binding's provider, not from any provider carried by the
        // properties being written.
        final AddressingConstants constants = getProvider().getConstants();

        // Create the RelatesTo element value
        Element relElem = elementName == null ? parentOrSelf
                : DOMUtils.addElement(parentOrSelf, elementName);

        DOMUtils.appendTextElement(relElem, null, relationship.getID().toString());

        final String type = relationship.getType();
        if (type != null) {
            // Type is written only when set, so a relationship without one is written without the
            // attribute.
            DOMUtils.setAttribute(relElem, constants.getRelatesToTypeName(), type);
        }

        AddressingUtils.writeAttributeExtensible(relElem, relationship);

        return relElem;
    }

    /**
     * Write the addressing properties as SOAP headers on an existing SOAP message.
     *
     * @param props the <tt>AddressingProperties</tt> object to write
     * @param message the existing <tt>SOAPMessage</tt> created where
     *        the addressing headers should be added. This cannot be
     *        <tt>null</tt>
     * @param mustUnderstand if set to <tt>true</tt> additional attribute
     *        writing may take place such as using a SOAP:mustUnderstand
     *        attribute to declare the header mandatory
     * @throws AddressingException in case of an error writing the properties
     */
    public void writeAddressingProperties(AddressingProperties props,
                                          SOAPMessage message,
                                          boolean mustUnderstand)
        throws AddressingException
    {
        // Null properties leave the message untouched, including not adding a Header element.
        if (props == null) {
            // nothing to do
            return;
        }

        try {
            SOAPHeader header = message.getSOAPHeader();
            if (header == null) {
                // A message without a Header gets one here, so any call with non-null properties
                // leaves the envelope with a Header even if nothing is then written into it.
                header = message.getSOAPPart().getEnvelope().addHeader();
            }

            // If there are any headers written then the addressing namespace
            // must be defined.
            final AddressingProvider provider = props.getProvider();
            // Constants come from the properties' own provider, so the headers use the namespace
            // of the addressing version the properties were created for, which may differ from
            // this binding's.
            final AddressingConstants constants = provider.getConstants();
            // Declaring the prefix once on the Header lets each child header use it instead of
            // repeating the declaration.
            DOMUtils.ensureNamespaceDefined(header, constants.getTargetNamespace(), "wsa", false);

            // If a header should be marked as a mustUnderstand header
            // then work out the SOAP details now, once per method call
            QName muName = null;
            String muTrue = null;
            DOMNamespaces namespaces = null;
            // The attribute name and its true value depend on the envelope's SOAP namespace, since
            // SOAP 1.1 and 1.2 spell the mustUnderstand value differently; they are resolved once
            // here and reused.
            if (mustUnderstand) {
                final SAAJConstants soapConstants
                    = SAAJUtils.getSoapConstants(header.getNamespaceURI());

                muName = (QName) soapConstants.getMustUnderstandName();
                muTrue = soapConstants.getMustUnderstandValue(true);
                namespaces = new DOMNamespaces(header);

            }

            Element element;

            element = writeAttributedURI(header, constants.getActionName(),
                                         props.getAction());
            // Only the Action header is given the mustUnderstand attribute; the other headers are
            // written without it.
            if (mustUnderstand && element != null) {
                DOMUtils.setAttribute(element, muName, muTrue, namespaces);
            }

            element = writeAttributedURI(header, constants.getMessageIDName(),
                                         props.getMessageID());
            element = writeAttributedURI(header, constants.getToName(),
                                         props.getTo());

            // A single DOMResult rooted at the Header receives all three endpoint references,
            // written after To in the order From, ReplyTo, FaultTo.
            final DOMResult result = new DOMResult(header);
            provider.writeEndpointReference(props.getFrom(), result,
                                            constants.getFromName());
            provider.writeEndpointReference(props.getReplyTo(), result,
                                            constants.getReplyToName());
            provider.writeEndpointReference(props.getFaultTo(), result,
                                            constants.getFaultToName());

            Relationship[] relatesTo = props.getRelatesTo();
            if (relatesTo != null) {
                for (int i = 0; i < relatesTo.length; i++) {
                    // Each relationship becomes its own RelatesTo header, in array order; a null
                    // array writes none.
                    writeRelationship(header, constants.getRelatesToName(), relatesTo[i]);
                }
            }

            ReferenceParameters params = props.getReferenceParameters();
            if (params != null) {
                Iterator iter = params.getElements();
                while (iter.hasNext()) {
                    element = (Element) iter.next();
                    // Each parameter is copied into the Header and marked as a reference parameter
                    // by writeReferenceParameter.
                    writeReferenceParameter(header, element);
                }
            }
        } catch (SOAPException e) {
            // SOAP failures while locating or extending the Header surface as AddressingException.
            throw new AddressingException(
                "Failed to write addressing properties to SOAP message. " +
                "Reason: " + e.getMessage(), e);
        }
    }

    /**
     * Read the addressing SOAP headers from a SOAP message envelope and
     * construct an <tt>AddressingProperties</tt> object with this
     * information.
     *
     * @param message the <tt>SOAPMessage</tt> containing the headers
     *        to read. This value must not be null
     * @param epr the endpoint reference which was used to locate the
     *        current service. If this value is not null, then the
     *        WS-Addressing [reference parameters] should be generated
     *        from the specified <tt>epr</tt> and added to those parameters
     *        extracted from the SOAP headers
     * @return the <tt>AddressingProperties</tt> representing the addressing
     *        SOAP headers found.
     */
    public AddressingProperties readAddressingProperties(SOAPMessage message,
                                                         EndpointReference epr)
        throws AddressingException
    {
        final SOAPHeader headers;

        try {
            // An unreadable or absent Header means no addressing and yields null rather than an
            // exception.
            headers = message.getSOAPHeader();
        } catch (SOAPException e) {
            return null;
        }
        if (headers == null) {
            return null;
        }

        // The envelope namespace identifies the SOAP version and is handed to
        // removeUnwantedAttributes for each header read.
        final String soapVersionURI = headers.getNamespaceURI();

        // Counts the addressing headers found; at the end it decides between returning the
        // properties and returning null.
        int found = 0;
        Element el;
        QName relatesToName;
        final AddressingConstants constants = getProvider().getConstants();

        final AddressingProperties result = getProvider().newAddressingProperties(null);
         
        el = DOMUtils.getChildElement(headers, constants.getActionName());
        // Each lookup assigns el before reading it, so when a read throws, the catch block reports
        // the header that was being processed.
        try {
            if (el != null) {
                AttributedURI action = readAttributedURI(el);
                // let subclasses strip attributes not allowed by the SOAP version
                removeUnwantedAttributes(action, soapVersionURI);                

                result.setAction(action);
                found++;
            }

            el = DOMUtils.getChildElement(headers, constants.getMessageIDName());
            if (el != null) {
                AttributedURI msgId = readAttributedURI(el);
                removeUnwantedAttributes(msgId, soapVersionURI);

                result.setMessageID(msgId);
                found++;
            }

            el = DOMUtils.getChildElement(headers, constants.getFromName());
            if (el != null) {
                EndpointReference from = getProvider().readEndpointReference(new DOMSource(el));
                removeUnwantedAttributes(from, soapVersionURI);

                result.setFrom(from);
                found++;
            }

            el = DOMUtils.getChildElement(headers, constants.getReplyToName());
            if (el != null) {
                EndpointReference replyTo = getProvider().readEndpointReference(new DOMSource(el));
                removeUnwantedAttributes(replyTo, soapVersionURI);

                result.setReplyTo(replyTo);
                found++;
            }

            el = DOMUtils.getChildElement(headers, constants.getFaultToName());
            if (el != null) {
                EndpointReference faultTo = getProvider().readEndpointReference(new DOMSource(el));
                removeUnwantedAttributes(faultTo, soapVersionURI);

                result.setFaultTo(faultTo);
                found++;
            }

            el = DOMUtils.getChildElement(headers, constants.getToName());
            if (el != null) {
                AttributedURI to = readAttributedURI(el);
                removeUnwantedAttributes(to, soapVersionURI);

                result.setTo(to);
                found++;
            }

            relatesToName = constants.getRelatesToName();
            el = DOMUtils.getChildElement(headers, relatesToName);
            if (el != null) {
                // The list is created only when a second RelatesTo appears; a single header takes
                // the one-element path below.
                List list = null;

                // Check for more than one RelatesTo
                for (Element child = DOMUtils.getNextSiblingElement(el);
                     child != null;
                     child = DOMUtils.getNextSiblingElement(child)) {
                        
                    // Every later sibling with the RelatesTo name is collected, even with other
                    // headers in between; three RelatesTo headers give an array of three in
                    // document order.
                    if (QNameUtils.isMatch(relatesToName, child)) {
                        if (list == null) {
                            list = new ArrayList();

                            // The first RelatesTo is read only when the list is created, so it
                            // enters the list exactly once and ahead of its siblings.
                            Relationship rel = readRelationship(el);
                            removeUnwantedAttributes(rel, soapVersionURI);

                            list.add(rel);
                        }
                        Relationship childRel = readRelationship(child);
                        removeUnwantedAttributes(childRel, soapVersionURI);
                        list.add(childRel);
                    }
                }

                if (list == null) {
                    // No sibling matched, so the single header is read here instead of in the
                    // loop.
                    Relationship rel = readRelationship(el);
                    removeUnwantedAttributes(rel, soapVersionURI);
                    result.setRelatesTo(new Relationship[]{rel});
                }
                else {
                    result.setRelatesTo((Relationship[])
                                        list.toArray(new Relationship[list.size()]));
                }
                // All RelatesTo headers together count as one found header.
                found++;
            }

            // Read the Reference Parameters. We pass the epr so that
            // the EPR parameters can also be included.
            ReferenceParameters params = readReferenceParametersFromHeaders(headers, epr);

            if (params != null) {
                result.setReferenceParameters(params);
                found++;
            }
        } catch (AddressingException e) {
            // Any read failure is reported as an InvalidAddressingHeader problem naming the header
            // element held in el at that moment.
            final AttributedQName problemQName =
                el == null ? null : getProvider().newAttributedQName(QNameUtils.createQName(el));
            throw createInvalidAddressingHeader(
                new SOAPProblemDetail(true,
                    getSOAPConstants().getInvalidAddressingHeaderQName(),
                    null,
                    el,
                    problemQName,
                    null,
                    null,
                    null));
        }

        // With no addressing header present the caller gets null, not an empty properties object.
        return found == 0 ? null : result;
    }

    /**
     * Read the [reference parameter]s from the SOAP headers, also
     * including those of the specified <tt>epr</tt>.
     */
    protected abstract ReferenceParameters readReferenceParametersFromHeaders(Element header,
                                                                             EndpointReference epr)
            throws AddressingException;

    /**
     * A subclass can override this method to remove any ns-attributes which
     * are not allowed by <tt>soapVersionURI</tt>.
     * The default implementation does nothing.
     * @param ae the object which contains the attributes to remove
     * @param soapVersionURI the URI of the SOAP version
     */
    protected void removeUnwantedAttributes(AttributeExtensible ae, String soapVersionURI)
    {
        if (ae == null) {
            return;
        }

        if (soapVersionURI == null) {
            return;
        }
    }

    /**
     * Inspect the specified SOAP message for a SOAP fault. If a
     * SOAP fault can be found and its fault code is in the namespace
     * of this addressing provider then a <tt>SOAPAddressingException</tt>
     * describing it is returned, otherwise <tt>null</tt>.
     * @param message the SOAPMessage to inspect. This message should
     *        be treated as read-only as per normal SOAP message
     *        processing. The type of addressing for this provider
     *        should be known and the message supplied must match that
     *        type - this is the responsibility of the caller of this
     *        method.
     * @return a <tt>SOAPAddressingException</tt> if the specified message
     *         was an addressing fault. The caller of this method may
     *         decide to throw this or take some other action at their
     *         discretion.
     */
    public SOAPAddressingException readAddressingException(SOAPMessage message)
    {
        SOAPFault fault;

        try {
            // getFault returns null when the body holds no fault, which is not an addressing fault
            // either.
            fault = message.getSOAPBody().getFault();
            if (fault == null) {
                return null;
            }
        } catch (SOAPException e) {
            // definitely not an addressing fault
            // there would be no SOAP body or no fault present
            return null;
        }

        Name faultCode = fault.getFaultCodeAsName();
        // Only a fault code in this binding's addressing namespace counts; a code in another
        // namespace or with none returns null.
        if (faultCode != null && getAddressingURI().equals(faultCode.getURI())) {
            final SOAPProblemDetail problemDetail =
                new SOAPProblemDetail(true, (QName) faultCode, null, null,
                                      null, null, null, null);
            // The fault code becomes the problem code of the detail; no subcode, header or IRI is
            // recovered from the fault.
            return new SOAPAddressingException(fault.getFaultString(), problemDetail);
        }
        else {
            return null;
        }
    }

    /**
     * Write the specified exception as a SOAP message. This
     * operation will likely use a SOAP fault element.
     * @param message the SOAPMessage to write the exception to.
     * @param exception the exception to write to the SOAP message.
     *        If <b>exception</b> is <tt>null</tt> the no operation
     *        is performed
     * @throws IllegalStateException in case of an unexpected exception
     */
    public void writeAddressingException(SOAPMessage message,
                                         AddressingException exception)
    {
        SOAPFault fault;

        // The null exception is checked first, so a null exception with a null message is still a
        // no-op.
        if (exception == null) {
            // nothing to do
            return;
        }

        if (message == null) {
            throw new IllegalArgumentException("null message");
        }

        try {
            // create the SOAP fault structure
            SOAPBody body = message.getSOAPBody();

            // An existing fault is reused, so its code and string are overwritten here rather than
            // a second fault being added.
            fault = body.getFault();
            if (fault == null) {
                fault = body.addFault();
            }

            if (exception instanceof SOAPAddressingException) {
                SOAPAddressingException soapEx = (SOAPAddressingException) exception;
                final SOAPProblemDetail problemDetail = soapEx.getProblemDetail();

                if (problemDetail != null) {
                    // The most specific code wins: the sub-subcode when set, otherwise the
                    // subcode. A SOAPAddressingException with no detail leaves the fault code as
                    // it was.
                    if (problemDetail.getSubSubCode() != null) {
                        fault.setFaultCode(SAAJUtils.getName(
                            problemDetail.getSubSubCode()));
                    }
                    else {
                        fault.setFaultCode(SAAJUtils.getName(
                            problemDetail.getSubCode()));
                    }
                }
            }
            else {
                // Other exceptions get the Sender fault code; the cast requires the fault to be a
                // CCSoapElement and otherwise throws ClassCastException.
                fault.setFaultCode(
                    ((CCSoapElement) fault).getConstants().getFaultCodeSender());
            }

            fault.setFaultString(exception.getMessage());
            // Note: no support yet for fault actor
        }
        catch (SOAPException e) {
            // SOAPException is turned into an unchecked exception because this method declares
            // none.
            throw new IllegalStateException(
                "failed to write fault to SOAP message. Reason: " + e.getMessage());
        }
    }

    /**
     * Builds an InvalidAddressingHeader exception with the InvalidAddress subcode, carrying the
     * offending header element, its QName and the IRI that could not be used.
     */
    public SOAPAddressingException newInvalidAddressException(Element problemHeader,
                                                              AttributedQName problemHeaderQName,
                                                              AttributedURI problemIRI)
    {
        final SOAPProblemDetail detail =
            new SOAPProblemDetail(true,
                getSOAPConstants().getInvalidAddressingHeaderQName(),
                getSOAPConstants().getInvalidAddressQName(),
                problemHeader,
                problemHeaderQName,
                problemIRI, null, null);

        return createInvalidAddressingHeader(detail);
    }

    /**
     * Create a new invalid addressing header exception for an invalid EPR
     */
    public SOAPAddressingException newInvalidEPRException(Element problemHeader,
                                            AttributedQName problemHeaderQName)
    {
        final SOAPProblemDetail detail =
            new SOAPProblemDetail(true,
                getSOAPConstants().getInvalidAddressingHeaderQName(),
                getSOAPConstants().getInvalidEPRQName(),
                problemHeader,
                problemHeaderQName,
                null, null, null);

        return createInvalidAddressingHeader(detail);
    }

    /**
     * Only the header QName is reported because a cardinality problem has no single offending
     * element.
     */
    public SOAPAddressingException newInvalidCardinalityException(
                                                      AttributedQName problemHeaderQName)
    {
        final SOAPProblemDetail detail =
            new SOAPProblemDetail(true,
                getSOAPConstants().getInvalidAddressingHeaderQName(),
                getSOAPConstants().getInvalidCardinalityQName(),
                null,
                problemHeaderQName,
                null, null, null);

        return createInvalidAddressingHeader(detail);
    }

    /**
     * Create a new invalid addressing header exception for an EPR without an address
     */
    public SOAPAddressingException newMissingAddressInEPRException(
                                                      AttributedQName problemHeaderQName)
    {
        final SOAPProblemDetail detail =
            new SOAPProblemDetail(true,
                getSOAPConstants().getInvalidAddressingHeaderQName(),
                getSOAPConstants().getMissingAddressInEPRQName(),
                null,
                problemHeaderQName,
                null, null, null);

        return createInvalidAddressingHeader(detail);
    }

    /**
     * Create a new invalid addressing header exception for a duplicate message ID
     */
    public SOAPAddressingException newDuplicateMessageIDException(
                                                      AttributedQName problemHeaderQName)
    {
        final SOAPProblemDetail detail =
            new SOAPProblemDetail(true,
                getSOAPConstants().getInvalidAddressingHeaderQName(),
                getSOAPConstants().getDuplicateMessageIDQName(),
                null,
                problemHeaderQName,
                null, null, null);

        return createInvalidAddressingHeader(detail);
    }

    /**
     * Create a new invalid addressing header exception for an action mismatch
     */
    public SOAPAddressingException newActionMismatchException(AttributedURI problemAction)
    {
        final SOAPProblemDetail detail =
            new SOAPProblemDetail(true,
                getSOAPConstants().getInvalidAddressingHeaderQName(),
                getSOAPConstants().getActionMismatchQName(),
                null, null, null, problemAction, null);

        return createInvalidAddressingHeader(detail);
    }

    /**
     * Create a new exception for a missing required addressing header
     */
    public SOAPAddressingException newMessageAddressingHeaderRequiredException(
                                                        AttributedQName problemHeaderQName)
    {
        // This problem is a top-level code rather than a subcode of InvalidAddressingHeader, so
        // the exception is built directly with its own message instead of through
        // createInvalidAddressingHeader.
        final SOAPProblemDetail detail =
            new SOAPProblemDetail(true,
                getSOAPConstants().getMessageAddressingHeaderRequiredQName(),
                null,
                null,
                problemHeaderQName,
                null, null, null);

        return new SOAPAddressingException(
            "A required header representing a Message Addressing Property is not present.",
            detail);
    }

    /**
     * Create a new exception for an unreachable destination
     */
    public SOAPAddressingException newDestinationUnreachableException(AttributedURI destination)
    {
        // The destination goes in the same position that newInvalidAddressException uses for the
        // problem IRI.
        final SOAPProblemDetail detail =
            new SOAPProblemDetail(true,
                getSOAPConstants().getDestinationUnreachableQName(),
                null, null, null,
                destination, null, null);

        return new SOAPAddressingException(
            "No route can be determined to [destination]",
            detail);
    }

    /**
     * Create a new exception for an unsupported action
     */
    public SOAPAddressingException newActionNotSupportedException(AttributedURI action)
    {
        final SOAPProblemDetail detail =
            new SOAPProblemDetail(true,
                getSOAPConstants().getActionNotSupportedQName(),
                null,
                null,
                null,
                null, 
                action, null);

        return new SOAPAddressingException(
            "The [action] cannot be processed at the receiver",
            detail);
    }

    /**
     * Create a new exception for an unavailable endpoint
     */
    public SOAPAddressingException newEndpointUnavailableException(
                                    AttributedURI endpoint,
                                    AttributedUnsignedLong replyAfter)
    {
        // Unlike the other factories this detail is built with false as its first argument, and
        // replyAfter is carried in the last position.
        final SOAPProblemDetail detail =
            new SOAPProblemDetail(false,
                getSOAPConstants().getEndpointUnavailableQName(),
                null,
                null,
                null,
                endpoint, null, replyAfter);

        return new SOAPAddressingException(
            "No route can be determined to [destination]", 
            detail);
    }

    /**
     * Create a new invalid addressing header exception with the given detail
     */
    protected SOAPAddressingException createInvalidAddressingHeader(SOAPProblemDetail detail)
    {
        // Every InvalidAddressingHeader exception shares this message; the subcode in the detail
        // tells them apart.
        return new SOAPAddressingException(
            "A header representing a Message Addressing Property is not valid " +
            "and the message cannot be processed",
            detail);
    }

    protected Element writeReferenceParameter(Element parent, Element param)
    {
        // copy the parameter into the header's document and tag it
        Element element = (Element) parent.getOwnerDocument().importNode(param, true);
        // importNode makes a deep copy owned by the header's document, so the source element stays
        // in its own document unchanged; appending places the copy after any headers already
        // written.
        parent.appendChild(element);

        final QName isParam = getSOAPConstants().getIsReferenceParameterQName();
        // A null QName from the SOAP constants skips the marker attribute and leaves the copy as
        // imported.
        if (isParam != null) {
            DOMUtils.setAttribute(element, isParam, "true");
        }

        return element;
    }

    /**
     * Utility interface that allows a SOAPFault to be read/written
     * on behalf of the SOAP addressing layer.
     */
    public interface FaultHelper {

        /**
         * Read the WS-Addressing information contained in the SOAP-level fault
         */
        SOAPAddressingException readFault(SOAPFault fault);

        /**
         * Write the WS-Addressing information for the <tt>ex</tt> into
         * the SOAP-level fault.
         */
        void writeFault(SOAPAddressingException ex, SOAPFault fault);
    }
}
