package com.jalmedex.ws.addressing.wsdl;

import com.jalmedex.utils.api.Validatable;
import com.jalmedex.ws.addressing.AttributeExtensible;

import javax.xml.namespace.QName;

/**
 * Encapsulates the wsa:ServiceName extension.
 */
public interface ServiceName extends AttributeExtensible, Validatable
{
    /**
     * @return the name of the service associated with the endpoint
     */
    QName getName();

    /**
     * @return the endpoint name of the associated service.
     */
    String getEndpointName();
}
