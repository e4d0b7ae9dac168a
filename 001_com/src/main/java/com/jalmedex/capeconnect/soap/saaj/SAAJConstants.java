package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.capeconnect.soap.CCSoapConstants;

import javax.xml.soap.Name;

/**
 * The <code>SAAJConstants</code> interface defines various constants used by
 * the SAAJ implementation which vary depending on the version of SOAP used.
 * Implementations exist for SOAP 1.1 and SOAP 1.2 to provide those version
 * specific constants
 */
public interface SAAJConstants extends CCSoapConstants {
    /**
     * The property used to store the response message
     */
    String PROP_RESPONSE_MESSAGE = "_resp_msg_";

    String ENV_PREFIX = "env";
    String ENC_PREFIX = "enc";

    /**
     * Built from the CCSoapConstants QNames when this interface is initialised. SAAJUtils.getName
     * returns the QName object itself if it already implements Name.
     */
    Name NAME_ERROR_ELEMENT = SAAJUtils.getName(QNAME_ERROR_ELEMENT);
    Name NAME_ERROR_TYPE = SAAJUtils.getName(QNAME_ERROR_TYPE);
    Name NAME_DEFAULT_ERROR_TYPE =
            SAAJUtils.getName(QNAME_DEFAULT_ERROR_TYPE);

    /**
     * @return The content type to use when SOAP is the root of a MIME
     *         multipart stream
     */
    String getRootContentType();

    /**
     * Each of these names is version specific, so callers must use the constants for the message's
     * own envelope namespace.
     */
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

    NamedChildWriter getFaultWriter();

    Name getRootName();

    Name getRefName();
}
