/*
 * Serves an application's trace log in answer to a GET whose query is "trace", through
 * QueryRequestHandler's handle flow. getTarget points at trace/trace.xml in the application's
 * folder under the public directory. processContents returns that file's text behind an
 * xml-stylesheet instruction for stylesheets/trace-logfile.xsl.
 */
package com.jalmedex.capeconnect.server.requesthandlers;

import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.http.server.HttpRequestResponse;
import com.jalmedex.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class TraceLogRequestHandler extends QueryRequestHandler {


    public TraceLogRequestHandler() {
        QUERY = "trace";
        CONTENT_TYPE = "text/xml";
    }

    public URL getTarget(String applicationName) {
        URL target = null;
        // Only the webservices directory's name is used, placed under the public directory: public
        // "/pub" and application "MyApp" give "/pub/webservices/MyApp/trace/trace.xml".
        File applicationDir = new File(locationProvider.getPublicDirectory(),
        locationProvider.getWebservicesDirectory().getName() + File.separator + applicationName);
        try {
            target = new File(applicationDir, "trace" + File.separator + "trace.xml").toURL();
        } catch (MalformedURLException e) {
            //its ok (dont need to now about it), returning null is sufficient.
        }

        // A null result makes the base handler answer 404.
        return target;
    }

    public String processContents(String applicationName, String extraPathInfo, HttpRequestResponse event, URL traceLogURL)
            throws TransportException {

        String traceContent = null;

        try {
            traceContent = FileUtils.readText(new File(traceLogURL.getFile()));
        } catch (IOException exp) {
            throw new TransportException(resources.msg("queryhandler.error.target.read",
                    traceLogURL, exp.getMessage()), exp);
        }

        String baseURI ="";
        StringBuffer content = new StringBuffer();
        content.append("<?xml-stylesheet");
        content.append(" href='").append(baseURI).append("stylesheets/trace-logfile.xsl").append("'");
        content.append(" type='text/xsl'");
        content.append(" ?>\n");
        content.append(traceContent);
        // The stored trace is sent as it stands and closed here with the logEntries and
        // ws-errorlog end tags, so it must leave those elements open.
        content.append("  </logEntries>\n</ws-errorlog>\n");

        return content.toString();
    }
}
