/*
 * Declares the namespace URIs and qualified names a WS-Addressing version uses inside WSDL, plus
 * fixed namespace URIs for WSDL 1.1 and WSDL 2.0.
 */
package com.jalmedex.ws.addressing.wsdl;

import javax.xml.namespace.QName;

public interface WSDLAddressingConstants
{
    String URI_WSDL11 = "http://schemas.xmlsoap.org/wsdl/";

    String URI_WSDL20 = "http://www.w3.org/2005/08/wsdl";

    String getWSDLBindingURI();

    String getAddressingURI();

    QName getUsingAddressingQName();

    QName getActionAttributeQName();

    QName getServiceName();

    QName getServiceNameEndpoint();

    QName getInterfaceName();
}
