package com.jalmedex.ws.addressing.wsdl.impl;

import com.jalmedex.ws.addressing.AddressingConstants;
import com.jalmedex.ws.addressing.AddressingException;
import com.jalmedex.ws.addressing.AddressingProvider;
import com.jalmedex.ws.addressing.AddressingProviderFactory;
import com.jalmedex.ws.addressing.ElementExtensible;
import com.jalmedex.ws.addressing.wsdl.ServiceName;
import com.jalmedex.ws.addressing.wsdl.UsingAddressing;
import com.jalmedex.ws.addressing.wsdl.WSDLAddressingBinding;
import com.jalmedex.ws.addressing.wsdl.WSDLAddressingConstants;
import com.jalmedex.xml.DOMNamespaces;
import com.jalmedex.xml.QNameUtils;
import com.jalmedex.xml.dom.CCDocument;
import com.jalmedex.xml.utils.DOMUtils;

import java.util.Iterator;

import javax.xml.namespace.QName;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Shared base for a WS-Addressing version: subclasses supply the WSDL constants, default actions
 * and the endpoint reference accessors.
 */
public abstract class WSDLAddressingBindingImpl implements WSDLAddressingBinding
{
    /**
     * Owner document for new extension elements when the extensible holds no element to borrow a
     * document from.
     */
    private static final Document SHARED_DOC = new CCDocument();

    /**
     * Resolved on first use from the addressing URI; see getProvider.
     */
    private AddressingProvider provider;

    private final WSDLAddressingConstants wsdlConstants;

    public WSDLAddressingBindingImpl(WSDLAddressingConstants wsdlConstants)
    {
        this.wsdlConstants = wsdlConstants;
    }

    public String getAddressingURI()
    {
        return getWSDLConstants().getAddressingURI();
    }

    /**
     * The first call triggers a provider lookup by addressing URI.
     */
    public AddressingConstants getAddressingConstants()
    {
        return getProvider().getConstants();
    }

    /**
     * @return the WSDL constants representation for the WS-A version
     */
    public WSDLAddressingConstants getWSDLConstants()
    {
        return wsdlConstants;
    }

    public UsingAddressing newUsingAddressing(boolean required) throws AddressingException
    {
        return new UsingAddressingImpl(required);
    }

    public UsingAddressing readUsingAddressing(Element parent, QName reqAttQName) throws AddressingException
    {
        boolean required = false;
        // The flag sits on the UsingAddressing child that writeUsingAddressing adds; without one,
        // the given element's own attributes are read.
        Element ua = DOMUtils.getChildElement(parent, getWSDLConstants().getUsingAddressingQName());
        NamedNodeMap atts = (ua != null ? ua : parent).getAttributes();
        // Only "true" and "1" mean required; any other value or no matching attribute gives false.
        // If several attributes match, the last one wins.
        for (int i = 0; i < atts.getLength(); i++) {
            Attr a = (Attr) atts.item(i);
            if (QNameUtils.isMatch(reqAttQName, a)) {
                String value = a.getValue();
                required = "1".equals(value) || "true".equals(value);
            }
        }
        return newUsingAddressing(required);
    }

    public Element writeUsingAddressing(Element parent, UsingAddressing ua, QName reqAttQName) throws AddressingException
    {
        Element usingAddressing = DOMUtils.addElement(parent, getWSDLConstants().getUsingAddressingQName());
        // The attribute is always written, with "false" spelled out rather than omitted.
        DOMUtils.setAttribute(usingAddressing, reqAttQName, ua.isRequired() ? "true" : "false");
        return usingAddressing;
    }

    public synchronized AddressingProvider getProvider()
    {
        // Cached once found; a null lookup result is not cached, so later calls retry.
        // Synchronized so concurrent first calls share one lookup.
        if (provider == null) {
            provider = AddressingProviderFactory.getProvider(getAddressingURI());
        }
        return provider;
    }

    public ServiceName newServiceName(QName name, String endpoint)
    {
        return new ServiceNameImpl(name, endpoint);
    }

    /**
     * Reads a wsa:ServiceName from an ElementExtensible.
     *
     * @param ee the ElementExtensible
     * @return the ServiceName encapsulating the data within the wsa:ServiceName element or null if
     *         the ElementExtensible is empty or it's not a ServiceName extension.
     * @throws AddressingException
     */
    protected ServiceName readServiceName(ElementExtensible ee) throws AddressingException
    {
        QName sname = getWSDLConstants().getServiceName();
        Element snameExt = findElement(ee, sname);

        // Null when ee is null or holds no ServiceName extension.
        if (snameExt == null) {
            return null;
        }

        QName name = null;
        try {
            String textValue = DOMUtils.getTextFromElement(snameExt, null);
            // Text content is parsed as a prefixed QName, with the prefix resolved against the
            // namespaces in scope at the ServiceName element, e.g. "tns:Svc" where tns is
            // declared.
            name = QNameUtils.createQName(textValue, new DOMNamespaces(snameExt));
        } catch (IllegalArgumentException e) {
            // A malformed QName surfaces as an AddressingException carrying the parse message.
            throw new AddressingException("invalid QName for element " + sname + ". Reason: " + e.getMessage());
        }

        // Endpoint is read as an unqualified attribute.
        String endpoint = DOMUtils.getAttributeNS(snameExt, getWSDLConstants().getServiceNameEndpoint());
        return new ServiceNameImpl(name, endpoint);
    }

    /**
     * Write the ServiceName extension to an ElementExtensible. Any existing ServiceName extension will be
     * overwritten.
     *
     * @param ee          the ElementExtensible where the extension is to be written to
     * @param serviceName the ServiceName
     * @throws AddressingException
     */
    protected void writeServiceName(ElementExtensible ee, ServiceName serviceName) throws AddressingException
    {
        if (ee == null) {
            return;
        }
        QName sname = getWSDLConstants().getServiceName();
        // Any existing ServiceName is removed first, so a null serviceName clears the extension.
        removeElement(ee, sname);
        if (serviceName == null) {
            return;
        }
        // The new element takes the document of the first existing extension element, so both
        // belong to the same DOM.
        Document target = SHARED_DOC;
        Iterator iter = ee.getElements();
        if (iter.hasNext()) {
            target = ((Node) iter.next()).getOwnerDocument();
        }
        Element snameExt = DOMUtils.createElement(target, sname, null);
        String text = QNameUtils.toString(serviceName.getName(), new DOMNamespaces(snameExt), true);
        DOMUtils.appendTextElement(snameExt, null, text);
        String endpoint = serviceName.getEndpointName();
        // The Endpoint attribute is omitted when there is no endpoint name.
        if (endpoint != null) {
            DOMUtils.setAttribute(snameExt, getWSDLConstants().getServiceNameEndpoint(), endpoint);
        }
        ee.addElement(snameExt);
    }

    /**
     * Reads a wsa:InterfaceName from an ElementExtensible.
     *
     * @param ee the ElementExtensible
     * @return the InterfaceName encapsulating the data within the wsa:InterfaceName element or null
     *         if the ElementExtensible is empty or it's not a InterfaceName extension.
     * @throws AddressingException
     */
    protected QName readInterfaceName(ElementExtensible ee) throws AddressingException
    {
        QName isname = getWSDLConstants().getInterfaceName();
        Element isnameExt = findElement(ee, isname);
        // Null when ee is null or holds no InterfaceName extension; malformed text raises
        // AddressingException.
        if (isnameExt != null) {
            try {
                String textValue = DOMUtils.getTextFromElement(isnameExt, null);
                return QNameUtils.createQName(textValue, new DOMNamespaces(isnameExt));
            } catch (IllegalArgumentException e) {
                throw new AddressingException("invalid QName for element " + isname + ". Reason: " + e.getMessage());
            }
        }
        return null;
    }

    /**
     * Write the InterfaceName extension to an ElementExtensible. Any existing InterfaceName
     * extension will be overwritten.
     *
     * @param ee            the ElementExtensible where the extension is to be written to
     * @param interfaceName the InterfaceName
     * @throws AddressingException
     */
    protected void writeInterfaceName(ElementExtensible ee, QName interfaceName) throws AddressingException
    {
        if (ee == null) {
            return;
        }
        QName isname = getWSDLConstants().getInterfaceName();
        // Any existing InterfaceName is removed first, so a null interfaceName clears the
        // extension.
        removeElement(ee, isname);
        if (interfaceName == null) {
            return;
        }
        if (interfaceName != null) {
            Document target = SHARED_DOC;
            Iterator iter = ee.getElements();
            if (iter.hasNext()) {
                target = ((Node) iter.next()).getOwnerDocument();
            }
            Element snameExt = DOMUtils.createElement(target, isname, null);

            String text = QNameUtils.toString(interfaceName, new DOMNamespaces(snameExt), true);
            DOMUtils.appendTextElement(snameExt, null, text);
            ee.addElement(snameExt);
        }
    }

    /**
     * Removes the specified element from an ElementExtensible
     *
     * @param ee          the ElementExtensible
     * @param elementName the element Qname
     * @return false if the ElementExtensible was null or no match for the element name could be found,
     *         true other vise.
     */
    protected boolean removeElement(ElementExtensible ee, QName elementName)
    {
        // Only the first matching element is removed; later duplicates stay.
        if (ee == null || elementName == null) {
            return false;
        }

        Iterator iter = ee.getElements();
        while (iter.hasNext()) {
            Element e = (Element) iter.next();
            if (QNameUtils.isMatch(elementName, e)) {
                iter.remove();
                return true;
            }
        }
        return false;
    }

    /**
     * Searches an ElementExtensible for a specified element.
     *
     * @param ee          the ElementExtensible
     * @param elementName the element Qname
     * @return the element or null if the ElementExtensible was null or no match for the element name could be found.
     */
    protected Element findElement(ElementExtensible ee, QName elementName)
    {
        if (ee == null || elementName == null) {
            return null;
        }

        Iterator iter = ee.getElements();
        while (iter.hasNext()) {
            Element e = (Element) iter.next();
            // The first match in iteration order wins.
            if (QNameUtils.isMatch(elementName, e)) {
                return e;
            }
        }
        return null;
    }
}
