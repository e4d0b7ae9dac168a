/*
 * Supplies the SOAP 1.2 names used by the SAAJ layer as Name objects, all built on the inherited
 * NS_ENV namespace with the "env" prefix. It also supplies the application/soap+xml content type
 * and a fault writer preset with the 1.2 fault children. Getters return the static constants,
 * matching the SOAP 1.1 class member for member, so code can switch versions by swapping the
 * instance.
 */
package com.jalmedex.capeconnect.soap.v12.saaj;

import com.jalmedex.capeconnect.soap.saaj.CCName;
import com.jalmedex.capeconnect.soap.saaj.NamedChildWriter;
import com.jalmedex.capeconnect.soap.saaj.SAAJConstants;
import com.jalmedex.capeconnect.soap.v12.CCSoap12Constants;

import javax.xml.soap.Name;

public class SAAJ12Constants
extends CCSoap12Constants
implements SAAJConstants {
  public static final        String ROOT_CONTENT_TYPE        = "application/soap+xml";
  
  public static final        Name   NAME_ENVELOPE            = new CCName("Envelope",       "env", NS_ENV);
  public static final        Name   NAME_HEADER              = new CCName("Header",         "env", NS_ENV);
  public static final        Name   NAME_BODY                = new CCName("Body",           "env", NS_ENV);
  public static final        Name   NAME_MUSTUNDERSTAND      = new CCName("mustUnderstand", "env", NS_ENV);
  /**
   * SOAP 1.2 names the header targeting attribute "role", where 1.1 uses "actor".
   */
  public static final        Name   NAME_ROLE                = new CCName("role",           "env", NS_ENV);
  
  public static final        Name   FAULT_NAME               = new CCName("Fault",          "env", NS_ENV);
  /**
   * The 1.2 detail element is capitalised "Detail" and namespaced, unlike the 1.1 lowercase
   * "detail".
   */
  public static final        Name   FAULT_DETAIL_NAME        = new CCName("Detail",         "env", NS_ENV);

  public static final        Name   FAULT_ACTOR_NAME         = new CCName("faultactor",     "env", NS_ENV);

  public static final        Name   FAULT_STRING_NAME        = new CCName("faultstring",    "env", NS_ENV);
  public static final        Name   FAULT_CODE_NAME          = new CCName("faultcode",      "env", NS_ENV);

  /**
   * Sender and Receiver replace the 1.1 Client and Server codes; getFaultCodeSender and
   * getFaultCodeReceiver return them.
   */
  public static final        Name   FAULT_CODE_SENDER        = new CCName("Sender",          "env", NS_ENV);
  public static final        Name   FAULT_CODE_RECEIVER      = new CCName("Receiver",        "env", NS_ENV);

  public static final        Name   FAULT_CODE_MUST_UNDERSTAND   = 
      new CCName("MustUnderstand",  "env", NS_ENV);
  public static final        Name   FAULT_CODE_VERSION_MISMATCH   = 
      new CCName("VersionMismatch", "env", NS_ENV);

  public static final        Name   NAME_ENCODINGSTYLE       = new CCName("encodingStyle",  "env", NS_ENV);

  /**
   * In SOAP 1.2 the fault children are qualified in the envelope namespace and named Code, Reason,
   * Node and Role, so node and role get separate names here.
   */
  public static final        Name   NAME_FAULTCODE           = new CCName("Code",    "env", NS_ENV);
  public static final        Name   NAME_FAULTREASON         = new CCName("Reason",  "env", NS_ENV);
  public static final        Name   NAME_FAULTNODE           = new CCName("Node",    "env", NS_ENV);
  public static final        Name   NAME_FAULTROLE           = new CCName("Role",    "env", NS_ENV);


  /**
   * Five names are passed in this order: Code, Reason, Node, Role, then Detail; the 1.1 writer has
   * four because it has no separate role.
   */
  public static final        NamedChildWriter FAULT_WRITER   
        = new NamedChildWriter(new Name[] { NAME_FAULTCODE, NAME_FAULTREASON,
                                            NAME_FAULTNODE, NAME_FAULTROLE , FAULT_DETAIL_NAME });

  /**
   * The reference attribute is the unqualified "ref" rather than the 1.1 "href".
   */
  public static final        Name NAME_REF = new CCName("ref", null, null);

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

  /**
   * Returns the bare local name "role", the same text as NAME_ROLE's local part.
   */
  public String getRoleTag()
  {
    return "role";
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

  public Name getFaultCodeName() 
  {
    return NAME_FAULTCODE;
  }

  public Name getFaultCodeReceiver() 
  {
    return FAULT_CODE_RECEIVER;
  }

  public Name getFaultCodeSender() 
  {
    return FAULT_CODE_SENDER;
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
  public Name getFaultRoleName() 
  {
    return NAME_FAULTROLE; 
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
  
  /**
   * No root Name exists for this version, so callers must expect null here.
   */
  public Name getRootName() {
    return null;
  }

  public NamedChildWriter getFaultWriter() {
    return FAULT_WRITER;
  }

  public Name getRefName() {
    return NAME_REF;
  }
}
