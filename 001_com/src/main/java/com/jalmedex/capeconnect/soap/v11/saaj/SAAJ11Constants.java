/*
 * Holds the SOAP 1.1 element and attribute names and the root content type, and answers the
 * SAAJConstants lookups with them, so shared SAAJ code can ask for a role, fault code or fault
 * reason name without knowing the SOAP version. Envelope-level names share the env prefix and the
 * SOAP 1.1 envelope namespace, while the fault child names carry no prefix or namespace. Each
 * getter returns the same static instance on every call, and several SOAP 1.2 ideas are mapped
 * onto their nearest SOAP 1.1 names here.
 */
package com.jalmedex.capeconnect.soap.v11.saaj;

import com.jalmedex.capeconnect.soap.saaj.CCName;
import com.jalmedex.capeconnect.soap.saaj.NamedChildWriter;
import com.jalmedex.capeconnect.soap.saaj.SAAJConstants;
import com.jalmedex.capeconnect.soap.v11.CCSoap11Constants;

import javax.xml.soap.Name;

public class SAAJ11Constants extends CCSoap11Constants
                implements SAAJConstants
{
    /**
     * SOAP 1.1 messages use text/xml as the content type of the root part.
     */
    public static final String ROOT_CONTENT_TYPE = "text/xml";
    
    public static final Name NAME_ENVELOPE =
        new CCName("Envelope",
                    "env",
                    "http://schemas.xmlsoap.org/soap/envelope/");

    public static final Name NAME_HEADER =
        new CCName("Header",
                   "env",
                   "http://schemas.xmlsoap.org/soap/envelope/");

    public static final Name NAME_BODY =
        new CCName("Body",
                   "env",
                   "http://schemas.xmlsoap.org/soap/envelope/");

    public static final Name NAME_MUSTUNDERSTAND =
        new CCName("mustUnderstand",
                   "env",
                   "http://schemas.xmlsoap.org/soap/envelope/");

    /**
     * SOAP 1.1 calls the role attribute actor, so getRoleName yields actor rather than role.
     */
    public static final Name NAME_ROLE =
        new CCName("actor",
                   "env",
                    "http://schemas.xmlsoap.org/soap/envelope/");

    public static final Name FAULT_ACTOR_NAME =
        new CCName("faultactor",
                   "env",
                    "http://schemas.xmlsoap.org/soap/envelope/");

    public static final Name FAULT_STRING_NAME =
        new CCName("faultstring",
                   "env",
                   "http://schemas.xmlsoap.org/soap/envelope/");

    public static final Name FAULT_CODE_NAME =
        new CCName("faultcode",
                   "env",
                   "http://schemas.xmlsoap.org/soap/envelope/");

    public static final Name FAULT_CODE_CLIENT =
        new CCName("Client",
                   "env",
                   "http://schemas.xmlsoap.org/soap/envelope/");

    public static final Name FAULT_CODE_SERVER =
        new CCName("Server",
                   "env",
                   "http://schemas.xmlsoap.org/soap/envelope/");

    public static final Name FAULT_CODE_MUST_UNDERSTAND =
        new CCName("MustUnderstand",
                   "env",
                   "http://schemas.xmlsoap.org/soap/envelope/");

    public static final Name FAULT_CODE_VERSION_MISMATCH =
        new CCName("VersionMismatch",
                   "env",
                   "http://schemas.xmlsoap.org/soap/envelope/");

    public static final Name NAME_ENCODINGSTYLE =
        new CCName("encodingStyle",
                   "env",
                   "http://schemas.xmlsoap.org/soap/envelope/");

    // equivalents for SOAP 1.2 names
    public static final Name NAME_FAULTCODE =
        new CCName("faultcode",
                   null,
                   null);

    /**
     * Fault children are unqualified in SOAP 1.1, so these names have a null prefix and URI. The
     * faultstring element stands in for the SOAP 1.2 reason.
     */
    public static final Name NAME_FAULTREASON =
        new CCName("faultstring",
                   null,
                   null);


    /**
     * faultactor serves as both the fault node and the fault role, since SOAP 1.1 has one element
     * for both.
     */
    public static final Name NAME_FAULTNODE = 
        new CCName("faultactor",
                   null,
                   null);

    public static final Name FAULT_NAME =
        new CCName("Fault",
                "env",
                "http://schemas.xmlsoap.org/soap/envelope/");

    /**
     * detail is unqualified like the other fault children, whereas Fault itself sits in the
     * envelope namespace.
     */
    public static final Name FAULT_DETAIL_NAME =
        new CCName("detail",
                null,
                null);

    // Names used in encoded messages
    public static final Name ROOT_NAME = 
        new CCName("root",
                   "enc",
                   "http://schemas.xmlsoap.org/soap/encoding/");

    /**
     * href is an unqualified attribute name, with no prefix or namespace.
     */
    public static final Name NAME_REF =
    	new CCName("href",null,null);

    /**
     * The array order fixes the order in which the names are passed to the writer: faultcode,
     * faultstring, faultactor, then detail.
     */
    public static final NamedChildWriter FAULT_WRITER =
        new NamedChildWriter (new Name[] {
                NAME_FAULTCODE,
                NAME_FAULTREASON,
                NAME_FAULTNODE,
                FAULT_DETAIL_NAME});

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

    public Name getFaultDetailName()
    {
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

    /**
     * SOAP 1.1 has no Receiver code, so its Server code is returned instead. Likewise, Client
     * answers for Sender below.
     */
    public Name getFaultCodeReceiver()
    {
        return FAULT_CODE_SERVER;
    }

    public Name getFaultCodeSender()
    {
        return FAULT_CODE_CLIENT;
    }

    public Name getFaultCodeMustUnderstand()
    {
        return FAULT_CODE_MUST_UNDERSTAND;
    }

    public Name getFaultCodeVersionMismatch()
    {
        return FAULT_CODE_VERSION_MISMATCH;
    }

    /**
     * The SOAP 1.2 reason maps to the SOAP 1.1 faultstring element.
     */
    public Name getFaultReasonName()
    {
        return NAME_FAULTREASON;
    }

    public Name getFaultNodeName()
    {
        return NAME_FAULTNODE;
    }    
    
    /**
     * Returns the same faultactor name as getFaultNodeName, so callers asking for either get an
     * identical Name.
     */
    public Name getFaultRoleName()
    {
        return NAME_FAULTNODE;
    }
    
    public NamedChildWriter getFaultWriter()
    {
        return FAULT_WRITER;
    }

    /**
     * The root name is the only name here in the SOAP 1.1 encoding namespace, under the enc
     * prefix.
     */
    public Name getRootName()
    {
        return ROOT_NAME;
    }

    public Name getRefName()
    {
    	return NAME_REF;
    }
}
