/*
 * Holds the WSDL extension names for one WS-Addressing version, built once in the constructor from
 * an addressing namespace and a WSDL binding namespace. Every getter returns a final field, so an
 * instance never changes after construction.
 */
package com.jalmedex.ws.addressing.wsdl.impl;

import com.jalmedex.ws.addressing.wsdl.WSDLAddressingConstants;

import javax.xml.namespace.QName;

public class WSDLAddressingConstantsImpl implements WSDLAddressingConstants
{
    private final String wsdlNamespace;

    private final String coreNamespace;

    private final QName actionAttributeQName;

    private final QName usingAddressingQName;

    private final QName serviceName;

    private final QName serviceNameEndpoint;

    private final QName interfaceName;

    public WSDLAddressingConstantsImpl(String addressingURI, String wsdlURI)
    {
        this.wsdlNamespace = wsdlURI;
        this.coreNamespace = addressingURI;
        // Action and UsingAddressing are qualified by the WSDL binding namespace, while
        // ServiceName and InterfaceName below use the addressing namespace.
        actionAttributeQName = new QName(wsdlURI, "Action");
        usingAddressingQName = new QName(wsdlURI, "UsingAddressing");
        serviceName = new QName(addressingURI, "ServiceName");
        // Endpoint is built with no namespace, so it names an unqualified attribute on the
        // ServiceName element rather than one in either URI.
        serviceNameEndpoint = new QName("Endpoint");
        interfaceName = new QName(addressingURI, "InterfaceName");
    }

    public String getAddressingURI()
    {
        return coreNamespace;
    }

    public String getWSDLBindingURI()
    {
        return wsdlNamespace;
    }

    public QName getActionAttributeQName()
    {
        return actionAttributeQName;
    }

    public QName getUsingAddressingQName()
    {
        return usingAddressingQName;
    }

    public QName getServiceName()
    {
        return serviceName;
    }

    public QName getServiceNameEndpoint()
    {
        return serviceNameEndpoint;
    }

    public QName getInterfaceName()
    {
        return interfaceName;
    }
}
