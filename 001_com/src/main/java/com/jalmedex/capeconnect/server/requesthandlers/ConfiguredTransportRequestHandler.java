/*
 * Checks that a request's URL scheme is one of the transports configured for the target
 * application, and otherwise rejects it with a TransportException. setTransportHandler supplies
 * the endpoint provider, so it must be called before handle. handle takes the application name
 * from the context path and checks the request scheme against each endpoint listed for that
 * application.
 */
package com.jalmedex.capeconnect.server.requesthandlers;

import com.jalmedex.capeconnect.transport.EndpointProvider;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.TransportHandler;
import com.jalmedex.capeconnect.transport.TransportRequestHandler;
import com.jalmedex.capeconnect.transport.http.server.HttpRequestResponse;
import com.jalmedex.utils.I18NHelper;

import java.net.HttpURLConnection;
import java.util.Map;

/**
 * This is called to ensure that the full path version of the request can be 
 * routed to this application.
 */
public class ConfiguredTransportRequestHandler
        implements TransportRequestHandler {
    private static final I18NHelper resources = I18NHelper.getInstance(ConfiguredTransportRequestHandler.class);

    private static final String TRANSPORT_SEP = ":";

    private EndpointProvider endpointProvider;

    public void setTransportHandler(TransportHandler handler) {
        endpointProvider = handler.getEndpointProvider();
    }

    public void setProperties(Map properties) {
    }

    public void handle(String httpMethod, String httpQuery, String contextPath, HttpRequestResponse requestResponse) throws TransportException {
        
        // WSDL queries pass without any transport check and without changes to the event.
        if ("wsdl".equalsIgnoreCase(httpQuery)) return;
        
        if (contextPath ==  null) {
            requestResponse.setStatus(HttpURLConnection.HTTP_NOT_FOUND);
            return;
        }
        
        //applicationName
        String appName = contextPath.startsWith("/")? contextPath.substring(1): contextPath;
        
        // on the server side make sure we only allow for the transports specified.
        String transportProtocol = requestResponse.getScheme();

        // An empty array leaves transportConfigured false, so the request is rejected. Null
        // entries are skipped.
        String[] endpoints = endpointProvider.getEndpoints(appName);
        boolean transportConfigured = false;
        for (int i = 0; i < endpoints.length; i++) {
            String endpoint = endpoints[i];
            if (endpoint != null && endpoint.startsWith(transportProtocol + TRANSPORT_SEP)) {
                transportConfigured = true;
                break;
            }
        }

        if (!transportConfigured) {
            throw new TransportException(
                    resources.msg("configuredtransport.error.transport.not.configured", transportProtocol, appName)
            );
        }
    }

}
