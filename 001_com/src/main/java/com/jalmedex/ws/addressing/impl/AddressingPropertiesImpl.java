/*
 * Carries the addressing properties of one message as plain fields, bound to a provider through
 * AddressingTypeImpl. Getters and setters read and write the fields directly, except that the
 * reference parameters are created on first access. validate checks the properties together, and
 * clone makes a copy whose property objects are clones too, so changes to values on one side do
 * not reach the other.
 */
package com.jalmedex.ws.addressing.impl;

import com.jalmedex.ws.addressing.AddressingProperties;
import com.jalmedex.ws.addressing.AddressingProvider;
import com.jalmedex.ws.addressing.AttributedURI;
import com.jalmedex.ws.addressing.EndpointReference;
import com.jalmedex.ws.addressing.ReferenceParameters;
import com.jalmedex.ws.addressing.Relationship;

/**
 * The addressing properties of one message. Unset properties are null; the reference parameters
 * are created empty on first access, so callers can add to them.
 */
public class AddressingPropertiesImpl
        extends AddressingTypeImpl implements AddressingProperties
{

    // constructor

    public AddressingPropertiesImpl(AddressingProvider provider, AttributedURI messageID)
    {
        // The provider is kept by the base class and is later passed to reference parameters
        // created on first access.
        super(provider);
        this.messageID = messageID;
    }

// implementation of AddressingProperties

    public AttributedURI getMessageID()
    {
        return messageID;
    }

    public void setMessageID(AttributedURI messageID)
    {
        this.messageID = messageID;
    }

    public Relationship[] getRelatesTo()
    {
        // Returns the stored array itself, so changes to its entries show up in this object.
        return relatesTo;
    }

    public void setRelatesTo(Relationship[] relatesTo)
    {
        this.relatesTo = relatesTo;
    }

    public AttributedURI getTo()
    {
        return to;
    }

    public void setTo(AttributedURI to)
    {
        this.to = to;
    }

    public AttributedURI getAction()
    {
        return action;
    }

    public void setAction(AttributedURI action)
    {
        this.action = action;
    }

    public EndpointReference getFrom()
    {
        return from;
    }

    public void setFrom(EndpointReference from)
    {
        this.from = from;
    }

    public EndpointReference getReplyTo()
    {
        return replyTo;
    }

    public void setReplyTo(EndpointReference replyTo)
    {
        this.replyTo = replyTo;
    }

    public EndpointReference getFaultTo()
    {
        return faultTo;
    }

    public void setFaultTo(EndpointReference faultTo)
    {
        this.faultTo = faultTo;
    }

    public ReferenceParameters getReferenceParameters()
    {
        // A null value, including one set by setReferenceParameters(null), is replaced by a new
        // empty instance bound to this object's provider.
        if (referenceParameters == null)
            referenceParameters = new ReferenceParametersImpl(getProvider());
        return referenceParameters;
    }

    public void setReferenceParameters(ReferenceParameters params)
    {
        this.referenceParameters = params;
    }

    /**
     * A message must name its action, and must carry a message id when it asks for a reply or a
     * fault to be sent somewhere; every property that is set must itself be valid.
     */
    public void validate() throws IllegalStateException
    {
        // Action is checked first, so a message that lacks both an action and a message id reports
        // the missing action.
        if (action == null)
            throw new IllegalStateException("missing Action property");
        action.validate();
        // For example, a message with an action and a ReplyTo but no MessageID fails here, while
        // one with only an action and a To passes this step.
        if ((replyTo != null || faultTo != null) && messageID == null)
            throw new IllegalStateException(
                    "missing MessageID property in a message that expects a reply");
        if (messageID != null) messageID.validate();
        if (to != null) to.validate();
        if (from != null) from.validate();
        if (replyTo != null) replyTo.validate();
        if (faultTo != null) faultTo.validate();
        // Null entries in the relates-to array are skipped, not rejected.
        if (relatesTo != null)
            for (int i = 0; i < relatesTo.length; i++)
                if (relatesTo[i] != null) relatesTo[i].validate();
        if (referenceParameters != null) referenceParameters.validate();
    }

    // implementation of Cloneable

    public Object clone()
    {
        // The shallow copy shares every field; each line below then replaces a non-null property
        // with its own clone.
        AddressingPropertiesImpl clone = (AddressingPropertiesImpl) super.clone();
        clone.messageID = messageID == null ? null : (AttributedURI) messageID.clone();
        clone.to = to == null ? null : (AttributedURI) to.clone();
        clone.action = action == null ? null : (AttributedURI) action.clone();
        clone.from = from == null ? null : (EndpointReference) from.clone();
        clone.replyTo = replyTo == null ? null : (EndpointReference) replyTo.clone();
        clone.faultTo = faultTo == null ? null : (EndpointReference) faultTo.clone();
        clone.referenceParameters = referenceParameters == null ? null
                : (ReferenceParameters) referenceParameters.clone();
        // A null relatesTo stays null from the shallow copy. Otherwise a new array is built, so
        // the clone and the original share neither the array nor its entries.
        if (relatesTo != null)
        {
            clone.relatesTo = new Relationship[relatesTo.length];
            for (int i = 0; i < relatesTo.length; i++)
                clone.relatesTo[i] = relatesTo[i] == null ? null : (Relationship) relatesTo[i].clone();
        }
        return clone;
    }

    // instance data

    private AttributedURI messageID;
    private Relationship[] relatesTo;
    private AttributedURI to;
    private AttributedURI action;
    private EndpointReference from;
    private EndpointReference replyTo;
    private EndpointReference faultTo;
    private ReferenceParameters referenceParameters;
}
