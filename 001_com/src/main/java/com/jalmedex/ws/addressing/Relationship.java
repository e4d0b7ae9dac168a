/*
 * Pairs a related message ID URI with a relationship type given as a plain string rather than a
 * URI.
 */
package com.jalmedex.ws.addressing;

import com.jalmedex.utils.api.Validatable;

import java.net.URI;

public interface Relationship
        extends AddressingType, AttributeExtensible, Validatable
{
    URI getID();

    void setID(URI id);

    String getType();

    void setType(String type);
}
