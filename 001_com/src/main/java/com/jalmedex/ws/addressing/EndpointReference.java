/*
 * An endpoint reference: an address with metadata and reference parameters, carrying both
 * extension attributes and extension elements, and validatable.
 */
package com.jalmedex.ws.addressing;

import com.jalmedex.utils.api.Validatable;

public interface EndpointReference
        extends AddressingType, AttributeExtensible, ElementExtensible, Validatable
{
    AttributedURI getAddress();

    void setAddress(AttributedURI address);

    MetaData getMetaData();

    void setMetaData(MetaData data);

    ReferenceParameters getReferenceParameters();

    void setReferenceParameters(ReferenceParameters params);
}
