/*
 * Holds one message relationship as a URI id and a type string, both settable after construction
 * and both compared in equals and hashCode; validate requires only the id, so a null type passes.
 */
package com.jalmedex.ws.addressing.impl;

import com.jalmedex.ws.addressing.AddressingProvider;
import com.jalmedex.ws.addressing.Relationship;

import java.net.URI;

/**
 * One RelatesTo value: the id of the related message and an optional relationship type.
 */
public class RelationshipImpl
        extends AttributeExtensibleImpl implements Relationship
{

    // constructor

    public RelationshipImpl(AddressingProvider provider, URI id, String type)
    {
        super(provider);
        this.id = id;
        this.type = type;
    }

// implementation of Relationship

    public URI getID()
    {
        return id;
    }

    public void setID(URI id)
    {
        this.id = id;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void validate() throws IllegalStateException
    {
        if (id == null) throw new IllegalStateException("missing id of the related message");
    }

// implementations of Object

    public boolean equals(Object o)
    {
        // Only after the superclass check passes is o cast; each field then counts as equal when
        // both sides are null or when equals holds.
        if (!super.equals(o)) return false;
        RelationshipImpl that = (RelationshipImpl) o;
        return (id != null ? id.equals(that.id) : that.id == null)
                && (type != null ? type.equals(that.type) : that.type == null);
    }

    public int hashCode()
    {
        int result = super.hashCode();
        // A null field adds 0, matching the null handling in equals; with both fields null the
        // result is 29 * 29 * super.hashCode().
        result = 29 * result + (id != null ? id.hashCode() : 0);
        result = 29 * result + (type != null ? type.hashCode() : 0);
        return result;
    }

    // instance data

    private URI id;
    private String type;
}
