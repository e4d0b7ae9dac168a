package com.jalmedex.ws.addressing.wsdl;

import com.jalmedex.ws.addressing.AddressingBinding;
import com.jalmedex.ws.addressing.AddressingConstants;
import com.jalmedex.ws.addressing.AddressingException;
import com.jalmedex.ws.addressing.EndpointReference;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;

/**
 * Specification of WSDL representation for WS-Addressing.
 */
public interface WSDLAddressingBinding extends AddressingBinding
{
    /**
     * Version-specific WSDL names, such as the UsingAddressing element and the ServiceName
     * element.
     */
    WSDLAddressingConstants getWSDLConstants();

    /**
     * Core constants; the factory keys each registered binding by their target namespace.
     */
    AddressingConstants getAddressingConstants();

    /**
     * Derives a default input action from the target namespace, port type, operation name and
     * message name.
     */
    String createDefaultInputAction(String targetNS, QName portType, String opName, String messageName);

    String createDefaultOutputAction(String targetNS, QName portType, String opName, String messageName);

    String createDefaultFaultAction(String targetNS, QName portType, String opName, String messageName);

    /**
     * Creates a new UsingAddressing object.
     *
     * @param required true if this is set to wsaw:UsingAddressing/@required="true"
     * @return a new UsingAddressing object
     * @throws com.jalmedex.ws.addressing.AddressingException
     */
    UsingAddressing newUsingAddressing(boolean required) throws AddressingException;

    /**
     * Reads a UsingAddressing from the given Element. UsingAddressing maps to the wsaw:UsingAddressing element in a
     * WSDL binding operation.
     *
     * @param element   binding operation element of the WSDL document
     * @param reqAttQName qname of the required flag
     * @return the UsingAddressing element
     * @throws AddressingException
     */
    UsingAddressing readUsingAddressing(Element element, QName reqAttQName) throws AddressingException;

    /**
     * Appends a UsingAddressing child to the element and writes its required flag under the given
     * attribute name.
     */
    Element writeUsingAddressing(Element element, UsingAddressing usingAddressing, QName reqAttQName) throws AddressingException;

    ServiceName newServiceName(QName servicename, String endpoint);

    /**
     * Reads the wsa:ServiceName extension from the endpoint reference.
     */
    ServiceName getServiceName(EndpointReference epr) throws AddressingException;

    void setServiceName(EndpointReference epr, ServiceName serviceName) throws AddressingException;

    QName getInterfaceName(EndpointReference epr) throws AddressingException;

    void setInterfaceName(EndpointReference epr, QName interfaceName) throws AddressingException;
}
