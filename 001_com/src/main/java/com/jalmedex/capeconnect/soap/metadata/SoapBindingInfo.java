/*
 * Describes a SOAP binding: the generic binding plus a default style, a transport URI, and lookups
 * from a body element name to its operation and from a local name to a qualified name.
 */
package com.jalmedex.capeconnect.soap.metadata;

import com.jalmedex.capeconnect.application.metadata.BindingInfo;
import com.jalmedex.capeconnect.application.metadata.OperationInfo;

import javax.xml.namespace.QName;

public interface SoapBindingInfo extends BindingInfo {

    /**
     * Same WSDL SOAP namespace as SoapMetaDataConstants.TYPE.
     */
    static final String BINDING_TYPE = "http://schemas.xmlsoap.org/wsdl/soap/";

    public Style getDefaultStyle();

    public void setDefaultStyle(Style style);

    public String getTransportURI();

    public void setTransportURI(String transportURI);

    public OperationInfo getOperationByElementName(QName qOperationName);

    public QName getQNameByLocalName(String localName);
}
