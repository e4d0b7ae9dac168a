/*
 * Namespace and transport URIs used by the SOAP binding metadata.
 */
package com.jalmedex.capeconnect.soap.metadata;

public interface SoapMetaDataConstants {

    /**
     * Same value as URI_WSDLSOAP11 and SoapBindingInfo.BINDING_TYPE.
     */
    public final static String TYPE = "http://schemas.xmlsoap.org/wsdl/soap/";

    /**
     * Same value as URI_SOAPHTTP.
     */
    public final static String DEFAULT_TRANSPORT_URI = "http://schemas.xmlsoap.org/soap/http";

    public final static String URI_SOAPHTTP = "http://schemas.xmlsoap.org/soap/http";

    public final static String URI_WSDLSOAP11 = "http://schemas.xmlsoap.org/wsdl/soap/";
}
