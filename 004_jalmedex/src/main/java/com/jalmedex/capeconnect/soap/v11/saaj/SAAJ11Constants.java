/*
 * Supplies the SOAP 1.1 names used by the SAAJ layer: envelope, header, body, fault and attribute
 * names, as Name objects in the SOAP 1.1 envelope namespace with the "env" prefix. It also
 * supplies the root content type and a writer preset with the fault child names. Each instance
 * getter returns one of the static constants, so code holding an instance can get SOAP 1.1 names
 * without naming the class. The SOAP 1.2 counterpart pairs the same getters with 1.2 names.
 */
package com.jalmedex.capeconnect.soap.v11.saaj;

import com.jalmedex.capeconnect.soap.saaj.CCName;
import com.jalmedex.capeconnect.soap.saaj.NamedChildWriter;
import com.jalmedex.capeconnect.soap.saaj.SAAJConstants;
import com.jalmedex.capeconnect.soap.v11.CCSoap11Constants;

import javax.xml.soap.Name;

public class SAAJ11Constants
extends CCSoap11Constants
implements SAAJConstants
{
  /**
   * SOAP 1.1 root parts are sent as text/xml; the 1.2 class returns application/soap+xml from the
   * same getter.
   */
  public static final        String ROOT_CONTENT_TYPE       = "text/xml";

  public static final        Name   NAME_ENVELOPE           = new CCName("Envelope",       "env", "http://schemas.xmlsoap.org/soap/envelope/");
  public static final        Name   NAME_HEADER             = new CCName("Header",         "env", "http://schemas.xmlsoap.org/soap/envelope/");
  public static final        Name   NAME_BODY               = new CCName("Body",           "env", "http://schemas.xmlsoap.org/soap/envelope/");
  public static final        Name   NAME_MUSTUNDERSTAND     = new CCName("mustUnderstand", "env", "http://schemas.xmlsoap.org/soap/envelope/");
  /**
   * In SOAP 1.1 the role attribute is called "actor", so getRoleName returns this "actor" name
   * rather than a "role" one.
   */
  public static final        Name   NAME_ROLE               = new CCName("actor",          "env", "http://schemas.xmlsoap.org/soap/envelope/");

  public static final        Name   FAULT_NAME              = new CCName("Fault",          "env", "http://schemas.xmlsoap.org/soap/envelope/");
  public static final        Name   FAULT_DETAIL_NAME       = new CCName("detail",         "env", "http://schemas.xmlsoap.org/soap/envelope/");

  public static final        Name   FAULT_ACTOR_NAME        = new CCName("faultactor",     "env", "http://schemas.xmlsoap.org/soap/envelope/");

  public static final        Name   FAULT_STRING_NAME       = new CCName("faultstring",    "env", "http://schemas.xmlsoap.org/soap/envelope/");
  public static final        Name   FAULT_CODE_NAME         = new CCName("faultcode",      "env", "http://schemas.xmlsoap.org/soap/envelope/");

  /**
   * SOAP 1.1 fault codes are Client and Server; getFaultCodeSender maps to Client and
   * getFaultCodeReceiver maps to Server.
   */
  public static final        Name   FAULT_CODE_CLIENT       = new CCName("Client",          "env", "http://schemas.xmlsoap.org/soap/envelope/");
  public static final        Name   FAULT_CODE_SERVER       = new CCName("Server",          "env", "http://schemas.xmlsoap.org/soap/envelope/");
  public static final        Name   FAULT_CODE_MUST_UNDERSTAND   = 
      new CCName("MustUnderstand",  "env", "http://schemas.xmlsoap.org/soap/envelope/");
  public static final        Name   FAULT_CODE_VERSION_MISMATCH   = 
      new CCName("VersionMismatch", "env", "http://schemas.xmlsoap.org/soap/envelope/");

  public static final        Name   NAME_ENCODINGSTYLE      = new CCName("encodingStyle",  "env", "http://schemas.xmlsoap.org/soap/envelope/");

  /**
   * These three names have no prefix and no namespace URI, so they stand for unqualified elements;
   * they differ from FAULT_CODE_NAME, FAULT_STRING_NAME and FAULT_ACTOR_NAME, which carry the env
   * namespace, and the getters return these unqualified ones.
   */
  public static final        Name   NAME_FAULTCODE          = new CCName("faultcode", null, null);
  public static final        Name   NAME_FAULTREASON        = new CCName("faultstring", null, null);
  public static final        Name   NAME_FAULTNODE          = new CCName("faultactor", null, null);

  /**
   * The root attribute belongs to the SOAP 1.1 encoding namespace under the "enc" prefix; the 1.2
   * class returns null for its root name.
   */
  public static final        Name   ROOT_NAME        = new CCName("root",   "enc", "http://schemas.xmlsoap.org/soap/encoding/");

  /**
   * href is unqualified (null prefix and URI); the SOAP 1.2 class uses an unqualified "ref"
   * instead.
   */
  public static final        Name   NAME_REF         = new CCName("href", null, null);
  
  /**
   * Four names are handed to the writer in this order: the three unqualified ones (faultcode,
   * faultstring, faultactor), then the namespaced detail name.
   */
  public static final        NamedChildWriter FAULT_WRITER   = new NamedChildWriter(new Name[] { NAME_FAULTCODE, NAME_FAULTREASON,
                                                                                               NAME_FAULTNODE, FAULT_DETAIL_NAME });

  public Name getEnvelopeName()
  {
    return NAME_ENVELOPE;
  }

  public Name getHeaderName()
  {
    return NAME_HEADER;
  }

  public Name getBodyName()
  {
    return NAME_BODY;
  }

  public Name getMustUnderstandName()
  {
    return NAME_MUSTUNDERSTAND;
  }

  public Name getRoleName()
  {
    return NAME_ROLE;
  }

  public Name getFaultName()
  {
    return FAULT_NAME;
  }
  public Name getFaultDetailName() {
	  return FAULT_DETAIL_NAME;
  }

  public String getRootContentType()
  {
    return ROOT_CONTENT_TYPE;
  }

  public Name getEncodingStyleName()
  {
    return NAME_ENCODINGSTYLE;
  }  

  public Name getFaultCodeName()
  {
    return NAME_FAULTCODE;
  }

  public Name getFaultCodeReceiver()
  {
    return FAULT_CODE_SERVER;
  }

  public Name getFaultCodeSender()
  {
    return FAULT_CODE_CLIENT;
  }

  public Name getFaultCodeMustUnderstand() {
    return FAULT_CODE_MUST_UNDERSTAND;
  }

  public Name getFaultCodeVersionMismatch() {
    return FAULT_CODE_VERSION_MISMATCH;
  }

  public Name getFaultReasonName()
  {
    return NAME_FAULTREASON;
  }

  public Name getFaultNodeName()
  {
    return NAME_FAULTNODE; 
  }

  /**
   * SOAP 1.1 has a single faultactor element, so this returns the same name as getFaultNodeName;
   * the 1.2 class returns separate Node and Role names.
   */
  public Name getFaultRoleName()
  {
    return NAME_FAULTNODE; 
  }

  public Name getRootName()
  {
    return ROOT_NAME;
  }

  public Name getRefName()
  {
    return NAME_REF;
  }

  public NamedChildWriter getFaultWriter()
  {
    return FAULT_WRITER;
  }
}
