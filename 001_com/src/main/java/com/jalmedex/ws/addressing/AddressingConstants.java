/*
 * Exposes the names and fixed URIs of one addressing namespace: qualified names for message
 * headers and endpoint reference parts, the anonymous and unspecified message ID URIs, and the
 * reply relationship string.
 */
package com.jalmedex.ws.addressing;

import java.net.URI;

import javax.xml.namespace.QName;

public interface AddressingConstants
{
    /**
     * Fixed prefix shared by every implementation, whatever namespace it reports.
     */
    public static final String WSA_PREFIX = "wsa";

    String getTargetNamespace();

    URI getAnonymousURI();

    QName getToName();

    QName getFromName();

    QName getReplyToName();

    QName getFaultToName();

    QName getActionName();

    QName getRelatesToName();

    QName getRelatesToTypeName();

    QName getMessageIDName();

    QName getEndpointReferenceName();

    QName getAddressName();

    QName getMetaDataName();

    QName getReferenceParametersName();

    QName getUsingAddressingName();

    String getReplyRelationshipURI();

    URI getUnspecifiedMessageIDURI();
}
