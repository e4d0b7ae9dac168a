/*
 * Provides the shared flow for handlers that serve one file per application when a GET request has
 * a given query. canHandle picks requests by method and exact query. handle strips the path down
 * to an application name, asks the subclass for a target file through getTarget, and writes
 * whatever processContents builds from it. Subclasses set QUERY and CONTENT_TYPE in their
 * constructors. setTransportHandler must run before handle so that locationProvider exists for
 * getTarget, and every exit from handle, errors and 404s included, marks the event handled.
 */
package com.jalmedex.capeconnect.server.requesthandlers;

import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.TransportHandler;
import com.jalmedex.capeconnect.transport.TransportRequestHandler;
import com.jalmedex.capeconnect.transport.http.server.HttpRequestResponse;
import com.jalmedex.capeconnect.wscontainer.ResourceLocationProvider;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.util.Map;

/**
 * This is a abstract Query Handler class to be used to construct query handler
 * implementations.
 */
public abstract class QueryRequestHandler implements TransportRequestHandler {
    private static final Logger logger = LogControl.getLogger(QueryRequestHandler.class);
    protected static final I18NHelper resources = I18NHelper.getInstance(QueryRequestHandler.class);

    /**
     * Only GET is accepted, compared ignoring case.
     */
    protected final String HTTP_METHOD = "GET";
    protected String CONTENT_TYPE = "text/plain";
    /**
     * Empty by default, so a subclass that never sets it matches only an empty query string.
     */
    protected String QUERY = "";

    protected ResourceLocationProvider locationProvider;
    protected Map properties;
    /**
     * {@inheritDoc}
     */
    public void setProperties(Map properties) {
        this.properties = properties;
    }

   /**
    * {@inheritDoc}
    */
   public void setTransportHandler(TransportHandler transportHandler) {
      // The transport handler's implementation is cast, so it has to be a ResourceLocationProvider
      // or a ClassCastException follows.
      locationProvider = (ResourceLocationProvider) transportHandler.getImplementation();
   }

   /**
    * {@inheritDoc}
    */
  public void handle(String pathInContext, HttpRequestResponse event) throws TransportException {
     if (logger.isDebugEnabled()) {
        logger.debug("handle HTTP event [ path=[" + pathInContext + "] event=[" + event.toString() + "]");
     }

     try {
         // The content type is set before any early return, so 404 responses carry it too.
         event.setContentType(CONTENT_TYPE);

         OutputStream outputStream = event.getOutputStream();

         if (pathInContext == null) {
            event.setStatus(404);
            return;
         }

         String applicationName = pathInContext;
         if (applicationName.startsWith("/")) {
             applicationName = applicationName.substring(1);
         }

         // A subclass returns null when it cannot build a location, which becomes a 404.
         URL targetURL = getTarget(applicationName);
         if (targetURL == null) {
            event.setStatus(404);
            return;
         }

         // Only the URL's file part is used, so the target has to be a local file; a missing file
         // gives a 404 before processContents runs.
         File targetFile = new File(targetURL.getFile());
           if (targetFile == null || !targetFile.exists()) {
              event.setStatus(404);
              return;
           }

         String content = processContents(applicationName, event, targetURL);
         // The text is always encoded as UTF-8 whatever CONTENT_TYPE says; the writer is flushed
         // but not closed, so the stream stays open.
         Writer writer = new OutputStreamWriter(outputStream, "UTF-8");
         writer.write(content);
         writer.flush();
      }
      catch (IOException exp) {
         // IOExceptions from the stream or from processContents are wrapped as TransportException.
         throw new TransportException(resources.msg("requesthandler.error.io", exp.getMessage()), exp);
      }
      finally {
         event.setHandled(true);
      }
  }

  /**
    * {@inheritDoc}
    */
  public boolean canHandle(String httpMethod, String httpQuery) {
     if (logger.isDebugEnabled()) {
        logger.debug("can handle [ httpMethod=" + httpMethod + "], query=" + httpQuery + "]");
     }
     // GET with query "trace" matches TraceLogRequestHandler, while POST, or the query "Trace",
     // does not, because the query comparison is case-sensitive.
     return  HTTP_METHOD.equalsIgnoreCase(httpMethod) && httpQuery != null && QUERY.equals(httpQuery);
  }

  /**
     * @return URL of the resource to serve for the application, or null if there is none
     */
    public abstract URL getTarget(String applicationName);

    /**
     * @return the response text built from the target resource
     */
    public abstract String processContents(String applicationName, HttpRequestResponse event, URL targetURL)
            throws IOException;
}
