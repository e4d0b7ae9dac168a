/*
 * Holds the SOAP 1.2 namespace URIs, the text values of the mustUnderstand attribute and the
 * qualified names of the WSDL 1.1 binding extension elements for SOAP 1.2. The instance methods
 * hand out the envelope and encoding namespaces and turn a boolean flag into the mustUnderstand
 * attribute text, so subclasses such as the SAAJ 1.2 constants inherit them.
 */
package com.jalmedex.capeconnect.soap.v12;

import com.jalmedex.capeconnect.soap.CCSoapConstants;

import javax.xml.namespace.QName;

public class CCSoap12Constants
implements CCSoapConstants {
  
  public static final String  NS_ENV  = "http://www.w3.org/2002/06/soap-envelope/";
  public static final String  NS_ENC  = "http://www.w3.org/2002/06/soap-encoding/";  
  public static final String  NS_CONTEXT  = "http://www.w3.org/2002/06/soap/bindingFramework/ExchangeContext/";
  public static final String  NS_MEP  = "http://www.w3.org/2002/06/soap/mep/";
  public static final String  NS_FAIL  = "http://www.w3.org/2002/06/soap/mep/FailureReasons/";
  public static final String  NS_REQRES  = "http://www.w3.org/2002/06/soap/mep/request-response/";
  public static final String  NS_WEBMETH  = "http://www.w3.org/2002/06/soap/mep/web-method/";
  /**
   * mustUnderstand is written as the digits "0" and "1", not as "false" and "true".
   */
  public static final String  VALUE_MUSTUNDERSTAND_FALSE = "0";
  public static final String  VALUE_MUSTUNDERSTAND_TRUE  = "1";

  /**
   * The WSDL 1.1 binding extension elements for SOAP 1.2.
   */
  public static final String  NS_WSDL_SOAP12 = "http://schemas.xmlsoap.org/wsdl/soap12/";
  /**
   * Each QName pairs the soap12 WSDL namespace with one local element name, e.g.
   * {NS_WSDL_SOAP12}address.
   */
  public static final QName   Q_ELEM_SOAP_ADDRESS   = new QName(NS_WSDL_SOAP12, "address");
  public static final QName   Q_ELEM_SOAP_BINDING   = new QName(NS_WSDL_SOAP12, "binding");
  public static final QName   Q_ELEM_SOAP_BODY      = new QName(NS_WSDL_SOAP12, "body");
  public static final QName   Q_ELEM_SOAP_FAULT     = new QName(NS_WSDL_SOAP12, "fault");
  public static final QName   Q_ELEM_SOAP_HEADER    = new QName(NS_WSDL_SOAP12, "header");
  public static final QName   Q_ELEM_SOAP_OPERATION = new QName(NS_WSDL_SOAP12, "operation");
  
  public String getEnvelopeNS() {
    return NS_ENV;
  }
  
  public String getEncodingNS() {
    return NS_ENC;
  }

  /**
   * true gives "1" and false gives "0"; no other value can come back.
   */
  public String getMustUnderstandValue(boolean mustUnderstand) {
    return mustUnderstand ? VALUE_MUSTUNDERSTAND_TRUE : VALUE_MUSTUNDERSTAND_FALSE;
  }

}
