/*
 * Declares the names and settings that differ between SOAP versions; SAAJUtils maps the 1.1 and
 * 1.2 envelope namespaces to SAAJ11Constants and SAAJ12Constants. Callers read envelope, header,
 * body, fault and attribute names through these getters instead of fixed QNames.
 */
package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.capeconnect.soap.CCSoapConstants;

import javax.xml.soap.Name;

/**
 * Collected SOAP constants
 */
public interface SAAJConstants extends CCSoapConstants {

    String getRootContentType();
    
    Name getEnvelopeName();
    Name getHeaderName();
    Name getBodyName();  
    Name getMustUnderstandName();
    Name getEncodingStyleName();
    Name getRoleName();
    Name getFaultName(); 
    Name getFaultCodeName();
    Name getFaultCodeReceiver();
    Name getFaultCodeSender();
    Name getFaultCodeMustUnderstand();
    Name getFaultCodeVersionMismatch();
    Name getFaultReasonName();
    Name getFaultNodeName();
    Name getFaultRoleName();
    Name getFaultDetailName();    
    
    /**
     * Gives the writer that serializes a fault with only its named children, in the order those
     * names fix.
     */
    NamedChildWriter getFaultWriter();

    /**
     * Both prefixes are plain string constants shared by every implementation.
     */
    String ENV_PREFIX = "env";
    String ENC_PREFIX = "enc";

    /** Error element name */
    Name NAME_ERROR_ELEMENT = SAAJUtils.getName(QNAME_ERROR_ELEMENT);
    /** Error type name */
    Name NAME_ERROR_TYPE = SAAJUtils.getName(QNAME_ERROR_TYPE);
    /** Default error type name */
    Name NAME_DEFAULT_ERROR_TYPE = SAAJUtils.getName(QNAME_DEFAULT_ERROR_TYPE);

    /**
     * Unlike the error names above, the root and ref names come from each implementation.
     */
    Name getRootName();
    Name getRefName();

}
