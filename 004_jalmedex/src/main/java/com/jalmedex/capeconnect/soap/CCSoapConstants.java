/*
 * Shared SOAP names for this package. It holds keys for the request, response and exception
 * entries of a message context, and qualified names for the error element and error types in the
 * extension-types namespace. Implementations supply the envelope and encoding namespaces, and the
 * mustUnderstand value that matches a boolean.
 */
package com.jalmedex.capeconnect.soap;

import javax.xml.namespace.QName;

public interface CCSoapConstants
{

    public static final String CTX_REQUEST_MSG = "_msg_req_";

    public static final String CTX_RESPONSE_MSG = "_msg_resp_";

    public static final String CTX_EXCEPTION = "_msg_exc_";

    //  ###### CC-EXT TYPES ######

    public static final String NS_URI_CC_TYPES =
            "http://schemas.capescience.com/ext-types/jalmedex-types.xsd";
    public static final QName QNAME_ERROR_ELEMENT =
            new QName(NS_URI_CC_TYPES, "error");
    public static final QName QNAME_ERROR_TYPE =
            new QName(NS_URI_CC_TYPES, "Error");
    public static final QName QNAME_DEFAULT_ERROR_TYPE =
            new QName(NS_URI_CC_TYPES, "DefaultError");

    public String getEnvelopeNS();

    public String getEncodingNS();

    /**
     * Returns the mustUnderstand attribute value that the implementation uses for true or for
     * false.
     */
    public String getMustUnderstandValue(boolean isTrue);

}
