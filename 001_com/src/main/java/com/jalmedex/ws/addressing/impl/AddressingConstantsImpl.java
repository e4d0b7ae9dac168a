/*
 * Builds every addressing name and URI for one namespace string once, in the constructor, and
 * hands them out through getters. Element names are qualified by the namespace, while the
 * anonymous, unspecified message ID and reply values are formed by appending a path to it. All
 * fields are final, so an instance never changes after construction.
 */
package com.jalmedex.ws.addressing.impl;

import com.jalmedex.ws.addressing.AddressingConstants;

import java.net.URI;
import java.net.URISyntaxException;

import javax.xml.namespace.QName;

public class AddressingConstantsImpl implements AddressingConstants
{
    private final String targetNamespace;
    private final QName endpointReferenceName;
    private final QName addressName;
    private final QName referenceParametersName;
    private final QName metaDataName;
    private final QName usingAddressingName;
    private final QName messageIDName;
    private final QName actionName;
    private final QName fromName;
    private final QName toName;
    private final QName replyToName;
    private final QName faultToName;
    private final QName relatesToName;
    private final QName relatesToTypeName;
    private final URI anonymousURI;
    private final URI unspecifiedMessageIDURI;
    private final String replyRelationshipURI;

    /**
     * A null namespace gets past the QName calls but throws NullPointerException at the slash
     * check below.
     */
    public AddressingConstantsImpl(String wsns)
    {
        targetNamespace = wsns;
        messageIDName = new QName(wsns, "MessageID");
        actionName = new QName(wsns, "Action");
        fromName = new QName(wsns, "From");
        toName = new QName(wsns, "To");
        replyToName = new QName(wsns, "ReplyTo");
        faultToName = new QName(wsns, "FaultTo");
        relatesToName = new QName(wsns, "RelatesTo");
        // Unlike the other names this one has no namespace, so it matches an unqualified
        // attribute.
        relatesToTypeName = new QName("Type");
        endpointReferenceName = new QName(wsns, "EndpointReference");
        addressName = new QName(wsns, "Address");
        referenceParametersName = new QName(wsns, "ReferenceParameters");
        metaDataName = new QName(wsns, "MetaData");
        usingAddressingName = new QName(wsns, "UsingAddressing");

        // Adds a separator only when missing, so both "urn:a" and "urn:a/" yield
        // "urn:a/role/anonymous" and "urn:a/id/unspecified".
        String slash = wsns.endsWith("/") ? "" : "/";
        try
        {
            anonymousURI = new URI(wsns + slash + "role/anonymous");
        }
        catch (URISyntaxException e)
        {
            // A malformed namespace surfaces as an InternalError, so the constructor declares no
            // checked exception.
            throw new InternalError("Invalid anonymous URI constant value. Reason: " + e.getMessage());
        }
        try
        {
            unspecifiedMessageIDURI = new URI(wsns + slash + "id/unspecified");
        }
        catch (URISyntaxException e)
        {
            throw new InternalError("Invalid unspecified messageUD URI constant value. Reason: " + e.getMessage());
        }
        // Kept as a string, so unlike the two URIs above it is never parsed and cannot fail.
        replyRelationshipURI = wsns + slash + "reply";
    }

    public String getTargetNamespace()
    {
        return targetNamespace;
    }

    public QName getEndpointReferenceName()
    {
        return endpointReferenceName;
    }

    public QName getAddressName()
    {
        return addressName;
    }

    public QName getReferenceParametersName()
    {
        return referenceParametersName;
    }

    public QName getMetaDataName()
    {
        return metaDataName;
    }

    public QName getUsingAddressingName()
    {
        return usingAddressingName;
    }

    public QName getMessageIDName()
    {
        return messageIDName;
    }

    public QName getActionName()
    {
        return actionName;
    }

    public QName getFromName()
    {
        return fromName;
    }

    public QName getToName()
    {
        return toName;
    }

    public QName getReplyToName()
    {
        return replyToName;
    }

    public QName getFaultToName()
    {
        return faultToName;
    }

    public QName getRelatesToName()
    {
        return relatesToName;
    }

    public QName getRelatesToTypeName()
    {
        return relatesToTypeName;
    }

    public URI getAnonymousURI()
    {
        return anonymousURI;
    }

    public URI getUnspecifiedMessageIDURI()
    {
        return unspecifiedMessageIDURI;
    }

    public String getReplyRelationshipURI()
    {
        return replyRelationshipURI;
    }
}
