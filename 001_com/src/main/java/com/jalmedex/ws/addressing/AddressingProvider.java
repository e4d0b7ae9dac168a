/*
 * Creates, reads and writes the addressing values of one addressing version and exposes that
 * version's names through getConstants. Endpoint references move between objects and XML through
 * Source and Result, with the caller choosing the element name on write. The two initialize
 * methods fill a properties object either from a destination endpoint and action, or from a
 * request's properties when building a reply or fault.
 */
package com.jalmedex.ws.addressing;

import java.net.URI;

import javax.xml.namespace.QName;
import javax.xml.transform.Result;
import javax.xml.transform.Source;

public interface AddressingProvider
{
    AddressingConstants getConstants();

    AttributedURI newAttributedURI(URI location);

    AttributedQName newAttributedQName(QName name);

    AttributedUnsignedLong newAttributedUnsignedLong(long value);

    Relationship newRelationship(URI id, String type);

    EndpointReference newEndpointReference(URI address);

    EndpointReference readEndpointReference(Source source) throws AddressingException;

    void writeEndpointReference(EndpointReference epr,
                                Result res,
                                QName eprName) throws AddressingException;

    AddressingProperties newAddressingProperties(URI addrURI);

    void initializePropertiesAsDestination(AddressingProperties props,
                                           EndpointReference destEPR,
                                           AttributedURI action);

    void initializePropertiesAsReply(AddressingProperties requestProps,
                                     AddressingProperties replyProps,
                                     AttributedURI replyAction,
                                     boolean isFault) throws AddressingException;
}
