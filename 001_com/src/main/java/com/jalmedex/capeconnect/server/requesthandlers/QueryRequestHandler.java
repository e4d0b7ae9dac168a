/*
 * Shared base for handlers that answer a GET carrying one exact query string by reading a
 * per-application file and returning text built from it. A subclass sets QUERY and CONTENT_TYPE
 * and supplies two methods: getTarget maps an application name to a file URL, and processContents
 * turns that file into the response body. handle splits the path into an application name and a
 * remaining path, calls getTarget, checks that the file exists, calls processContents and writes
 * the result as UTF-8.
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
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public abstract class QueryRequestHandler implements TransportRequestHandler {

    private static final Logger logger = LogControl.getLogger(QueryRequestHandler.class);
    protected static final I18NHelper resources = I18NHelper.getInstance(QueryRequestHandler.class);

    protected final String HTTP_METHOD = "GET";
    protected String CONTENT_TYPE = "text/plain";
    /**
     * With this empty default, only a request with an empty query string matches. Subclasses
     * replace it in their constructor.
     */
    protected String QUERY = "";

    protected ResourceLocationProvider locationProvider;
    protected Map properties;

    public void setProperties(Map properties) {
        this.properties = properties;
    }

    public void setTransportHandler(TransportHandler handler) {
        // The handler's implementation must be a ResourceLocationProvider, or this cast throws
        // ClassCastException.
        locationProvider = (ResourceLocationProvider) handler.getImplementation();
    }

    public void handle(String httpMethod, String httpQuery, String pathInContext, HttpRequestResponse event)
            throws TransportException {

        // A request with any other method or query returns at once and leaves the event untouched.
        // The method comparison ignores case.
        if (HTTP_METHOD.equalsIgnoreCase(httpMethod) && httpQuery != null && QUERY.equals(httpQuery)) {
            if (logger.isDebugEnabled()) {
                logger.debug("handle HTTP event [ path=[" + pathInContext + "] event=[" + event.toString() + "]");
            }

            try {
                // The content type is set before the path checks, so it is already on the event
                // when a 404 is returned.
                event.setContentType(CONTENT_TYPE);

                OutputStream outputStream = event.getOutputStream();

                if (pathInContext == null || pathInContext.length() == 0) {
                    event.setStatus(HttpURLConnection.HTTP_NOT_FOUND);
                    return;
                }

                int start = 0;
                if (pathInContext.charAt(0) == '/') {
                    start = 1;
                }

                String extraPathInfo = null;
                int end = pathInContext.indexOf('/', start);

                String applicationName;
                URL targetURL;

                if (end < 0) {
                    applicationName = pathInContext.substring(start);
                } else {
                    applicationName = pathInContext.substring(start, end);
                    int shift = pathInContext.length() - end;
                    // For "/app/" the slash is the last character, so shift is 1 and extraPathInfo
                    // stays null. For "/app/x/y" it becomes "x/y". For "/app" there is no slash,
                    // so it is also null.
                    if (shift != 1) { //nothing after 'application name'
                        extraPathInfo = pathInContext.substring(end + 1);
                    }
                }

                targetURL = getTarget(applicationName);

                if (targetURL == null) {
                    event.setStatus(HttpURLConnection.HTTP_NOT_FOUND);
                    return;
                }

                File targetFile = new File(targetURL.getFile());
                if (!targetFile.exists()) {
                    event.setStatus(HttpURLConnection.HTTP_NOT_FOUND);
                    return;
                }

                String content = processContents(applicationName, extraPathInfo, event, targetURL);

                // The writer is flushed but not closed, so the response stream stays open.
                Writer writer = new OutputStreamWriter(outputStream, "UTF-8");
                writer.write(content);
                writer.flush();

            } catch (IOException exp) {
                throw new TransportException(resources.msg("requesthandler.error.io", exp.getMessage()), exp);
            } finally {
                // Every request that matched the method and query is marked handled, including 404
                // results and IO failures.
                event.setHandled(true);
            }

        }
    }
    public abstract URL getTarget(String applicationName);

    public abstract String processContents(String applicationName, String extraPathInfo, HttpRequestResponse event, URL targetURL)
            throws IOException;

}
