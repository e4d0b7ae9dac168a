package com.jalmedex.ws.addressing.impl;

import com.jalmedex.ws.addressing.AddressingProvider;
import com.jalmedex.ws.addressing.AttributedURI;

import java.net.URI;

/**
 * A URI value with extension attributes. It may be created without a URI and filled in later;
 * validate requires one.
 */
public class AttributedURIImpl
        extends AttributeExtensibleImpl implements AttributedURI
{

    // constructor

    public AttributedURIImpl(AddressingProvider provider, URI uri)
    {
        super(provider);
        this.uri = uri;
    }

// implementation of AttributedURI

    public URI getURI()
    {
        return uri;
    }

    public void setURI(URI uri)
    {
        this.uri = uri;
    }

    public void validate() throws IllegalStateException
    {
        if (uri == null) throw new IllegalStateException("missing URI value");
    }

// implementations of Object

    public boolean equals(Object o)
    {
        if (!super.equals(o)) return false;
        AttributedURIImpl that = (AttributedURIImpl) o;
        return uri != null ? uri.equals(that.uri) : that.uri == null;
    }

    public int hashCode()
    {
        return 29 * super.hashCode() + (uri != null ? uri.hashCode() : 0);
    }

    public String toString()
    {
        return String.valueOf(uri);
    }

    // instance data

    private URI uri;
}
