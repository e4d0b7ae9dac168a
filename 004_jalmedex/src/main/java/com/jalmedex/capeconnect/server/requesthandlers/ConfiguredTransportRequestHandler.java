/*
 * Checks that the application named by the request path has at least one endpoint using the
 * request's scheme, for requests that carry a query string. setTransportHandler must run before
 * handle, since it supplies the endpoint provider that handle reads. A miss ends in a
 * TransportException rather than a response. A match lets handle return without writing anything
 * or marking the event handled.
 */
package com.jalmedex.capeconnect.server.requesthandlers;

import com.jalmedex.capeconnect.transport.EndpointProvider;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.TransportHandler;
import com.jalmedex.capeconnect.transport.TransportRequestHandler;
import com.jalmedex.capeconnect.transport.http.server.HttpRequestResponse;
import com.jalmedex.utils.I18NHelper;

import java.util.Map;

/**
 * HTTPHandler that checks if an application is configured for the http transport
 */
public class ConfiguredTransportRequestHandler implements TransportRequestHandler {
   private static final I18NHelper resources = I18NHelper.getInstance(ConfiguredTransportRequestHandler.class);
   private static final String TRANSPORT_SEP = ":";

   /**
    * Set only by setTransportHandler and read on every handle call.
    */
   private EndpointProvider endpointProvider;

   /**
    * {@inheritDoc}
    */
   public void setTransportHandler(TransportHandler transportHandler) {
      endpointProvider = transportHandler.getEndpointProvider();
   }

   /**
    * {@inheritDoc}
    */
   public void setProperties(Map properties) {
   }

   /**
    * {@inheritDoc}
    */
   public boolean canHandle(String httpMethod, String httpQuery) {
      // Any non-null query qualifies except "wsdl" in any letter case, so "wsdl" requests skip
      // this check, and a request with no query is never checked.
      return (httpQuery != null && !httpQuery.equalsIgnoreCase("wsdl"));
   }

   /**
    * {@inheritDoc}
    */
   public void handle(String pathInContext, HttpRequestResponse event) throws TransportException {
      // With no path there is no application to look up, so the response is a plain 404 and no
      // exception is raised.
      if (pathInContext == null) {
         event.setStatus(404);
         return;
      }

      String applicationName = pathInContext;
      // A path of "/orders" becomes the application name "orders"; only one leading slash is
      // removed.
      if (applicationName.startsWith("/")) {
         applicationName = applicationName.substring(1);
      }

      String transportProtocol = event.getScheme();

      String[] endpoints = endpointProvider.getEndpoints(applicationName);
      boolean transportConfigured = false;
      for (int i=0; i<endpoints.length; i++) {
         String endpoint = endpoints[i];
         if (endpoint != null && endpoint.startsWith(transportProtocol + TRANSPORT_SEP)) {
            transportConfigured = true;
            break;
         }
      }

      if (!transportConfigured) {
         throw new TransportException(resources.msg("configuredtransport.error.transport.not.configured",
               transportProtocol, applicationName));
      }
   }
}
