/*
 * SOAP 1.1 values for the CCSoapConstants contract. They cover the envelope and encoding namespace
 * URIs, the mustUnderstand attribute values, and the four standard fault codes as QNames in the
 * envelope namespace.
 */
package com.jalmedex.capeconnect.soap.v11;

import com.jalmedex.capeconnect.soap.CCSoapConstants;

import javax.xml.namespace.QName;

public class CCSoap11Constants implements CCSoapConstants {

  public static final String NS_ENV= "http://schemas.xmlsoap.org/soap/envelope/";
  public static final String NS_ENC= "http://schemas.xmlsoap.org/soap/encoding/";

  public static final String VALUE_MUSTUNDERSTAND_FALSE = "0";
  public static final String VALUE_MUSTUNDERSTAND_TRUE = "1";
 
  public static final QName FAULT_CLIENT = new QName(NS_ENV, "Client");
  public static final QName FAULT_MUSTUNDERSTAND = new QName(NS_ENV, "MustUnderstand");
  public static final QName FAULT_SERVER = new QName(NS_ENV, "Server");
  public static final QName FAULT_VERSIONMISMATCH = new QName(NS_ENV, "VersionMismatch");
  
  /**
   * SOAP 1.1 writes mustUnderstand as a digit, so true gives "1" and false gives "0", never "true"
   * or "false".
   */
  public String getMustUnderstandValue(boolean boolVal) {
  	if (boolVal) {
      return CCSoap11Constants.VALUE_MUSTUNDERSTAND_TRUE;
  	}
    return CCSoap11Constants.VALUE_MUSTUNDERSTAND_FALSE;		
  }
  
  public String getEnvelopeNS() {
    return NS_ENV;
  }
  
  public String getEncodingNS() {
    return NS_ENC;
  }
}
