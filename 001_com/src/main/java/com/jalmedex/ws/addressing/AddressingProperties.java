/*
 * Message-level addressing values, each held as a typed object: single URIs for message ID,
 * destination and action, endpoint references for the sender, reply and fault targets, a
 * relationship array and reference parameters, all cloneable, serializable and validatable through
 * the parent interfaces.
 */
package com.jalmedex.ws.addressing;

import com.jalmedex.utils.api.Validatable;

/**
 * This is the interface for native representations of addressing
 * message properties.
 *
 */
public interface AddressingProperties extends AddressingType, Validatable
{
    AttributedURI getMessageID();

    void setMessageID(AttributedURI messageID);

    /**
     * An array because one message can carry several relationships, each with its own type.
     */
    Relationship[] getRelatesTo();

    void setRelatesTo(Relationship[] relatesTo);

    AttributedURI getTo();

    void setTo(AttributedURI to);

    AttributedURI getAction();

    void setAction(AttributedURI action);

    EndpointReference getFrom();

    void setFrom(EndpointReference from);

    EndpointReference getReplyTo();

    void setReplyTo(EndpointReference replyTo);

    EndpointReference getFaultTo();

    void setFaultTo(EndpointReference faultTo);

    ReferenceParameters getReferenceParameters();

    void setReferenceParameters(ReferenceParameters params);
}
