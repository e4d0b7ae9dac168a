/*
 * A URI value that can carry extension attributes and be validated.
 */
package com.jalmedex.ws.addressing;

import com.jalmedex.utils.api.Validatable;

import java.net.URI;

public interface AttributedURI
        extends AttributeExtensible, AddressingType, Validatable
{
    URI getURI();

    void setURI(URI uri);
}
