package com.jalmedex.capeconnect.transport;

import com.jalmedex.capeconnect.transport.http.server.HttpRequestResponse;

import java.util.Map;

/**
 * Defines the interface for a request handler. A request handler is responsible
 * for the handling of a request-response interaction, operating outside of a
 * Transport.
 */
public interface TransportRequestHandler
{
    /**
     * Set the transport handler to be used by the request handler. The
     * transport handler is responsible for the processing of requests.
     * @param transportHandler the transport handler.
     */
    public void setTransportHandler(TransportHandler transportHandler);
    
    /**
     * Set the properties to be used by the request handler, to control its
     * own configuration.
     * @param props the set of properties.
     */
    public void setProperties(Map props);
    
    /**
     * Process a request-response interaction, using the request-response
     * wrapper object to access the request, and to push back the response.
     * 
     * @param packageName the application/package name
     * @param endpoint the endpoint addressed by the request
     * @param method the method name
     * @param requestResponse the request-response object.
     * @exception TransportException if an error occurs performing the handling
     * logic.
     */
    public void handle(String packageName, String endpoint, String method, HttpRequestResponse requestResponse)
        throws TransportException;
}  // end TransportRequestHandler
