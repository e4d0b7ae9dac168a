package com.jalmedex.capeconnect.attachments.dime;

import javax.xml.namespace.QName;

public interface DIMEConstants
{
    String CONTENT_TYPE = "application/dime";
    /**
     * MB, ME and CF are single flag bits that share one byte.
     */
    byte MASK_MB = (byte)0x04;
    byte MASK_ME = (byte)0x02;
    byte MASK_CF = (byte)0x01;
    /**
     * Masking with MASK_VERSION and shifting right by VERSION_SHIFT reads the high five bits: for
     * 0x08 that gives 1.
     */
    byte MASK_VERSION = (byte)0xf8;
    int VERSION_SHIFT = 3;
    byte MASK_TYPE_T = (byte)0xf0;
    byte TYPE_T_SHIFT = 4;
    
    /**
     * Values of the TYPE_T field, which is read from the high four bits of its byte with
     * MASK_TYPE_T and TYPE_T_SHIFT.
     */
    int TYPE_T_UNCHANGED    = 0;
    int TYPE_T_MIMETYPE     = 1;
    int TYPE_T_ABSOLUTE_URI = 2;
    int TYPE_T_UNKNOWN      = 3;
    int TYPE_T_NONE         = 4;

    /** The name of the MIME header that carries the SOAP envelope namespace URI. */
    String URI_TYPE = "dime-uri-type";

    /**
     * Namespaces of the DIME WSDL extension, the reference location attribute and the content-type
     * attributes.
     */
    public static final String NSURI_REFERENCE = "http://schemas.xmlsoap.org/ws/2002/04/reference/";
    public static final String NSURI_DIMEWSDL  = "http://schemas.xmlsoap.org/ws/2002/04/dime/wsdl/";
    public static final String NSURI_CONTENT   = "http://schemas.xmlsoap.org/ws/2002/04/content-type/";
    
    public static final QName QNAME_DIME_MESSAGE 			  = new QName(NSURI_DIMEWSDL,  "message");
    public static final QName QNAME_REF_LOCATION 			  = new QName(NSURI_REFERENCE, "location");
    public static final QName QNAME_CONTENT_MEDIATYPE         = new QName(NSURI_CONTENT,   "mediaType");
    public static final QName QNAME_CONTENT_TYPE   			  = new QName(NSURI_CONTENT,   "type");
    public static final QName QNAME_CONTENT_DOCUMENTTYPE 	  = new QName(NSURI_CONTENT,   "documentType");

    // URIs that specify the DIME attachment layout.
    public static final String URI_LAYOUT_OPEN   = "http://schemas.xmlsoap.org/ws/2002/04/dime/open-layout";
    public static final String URI_LAYOUT_CLOSED = "http://schemas.xmlsoap.org/ws/2002/04/dime/closed-layout";
}
