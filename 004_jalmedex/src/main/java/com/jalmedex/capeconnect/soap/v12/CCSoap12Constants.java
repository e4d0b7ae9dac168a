package com.jalmedex.capeconnect.soap.v12;

import com.jalmedex.capeconnect.soap.CCSoapConstants;

/**
 * SOAP 1.2 namespace URIs and mustUnderstand literals shared by the SOAP 1.2 layers.
 */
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
   * In this version mustUnderstand is written as "1" or "0", not "true" or "false".
   */
  public static final String  VALUE_MUSTUNDERSTAND_FALSE = "0";
  public static final String  VALUE_MUSTUNDERSTAND_TRUE  = "1";
  
  public String getEnvelopeNS() {
    return NS_ENV;
  }
  
  public String getEncodingNS() {
    return NS_ENC;
  }

  /**
   * Maps the flag to its written value: true gives "1" and false gives "0".
   */
  public String getMustUnderstandValue(boolean mustUnderstand) {
    return mustUnderstand ? VALUE_MUSTUNDERSTAND_TRUE : VALUE_MUSTUNDERSTAND_FALSE;
  }

}
