/*
 * Serves an application's error log for the "log" query. getTarget resolves the application's
 * log/log.xml under the public webservices directory, and processContents reads that file and
 * wraps it as an XML document styled by an XSL stylesheet. The URL that getTarget returns is the
 * one processContents reads. locationProvider and resources are not declared here and come from
 * the superclass.
 */
package com.jalmedex.capeconnect.server.requesthandlers;

import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.http.server.HttpRequestResponse;
import com.jalmedex.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class LogRequestHandler extends QueryRequestHandler {
    public LogRequestHandler() {
        QUERY = "log";
        CONTENT_TYPE = "text/xml";
    }

    /**
     * {@inheritDoc}
     */
    public URL getTarget(String applicationName) {
        File applicationDir = new File(
                locationProvider.getPublicDirectory(),
                locationProvider.getWebservicesDirectory().getName() + File.separator + applicationName);

        URL fileURL = null;
        try {
            File webservicesDir = new File(
                    locationProvider.getPublicDirectory(),
                    locationProvider.getWebservicesDirectory().getName()).getCanonicalFile();
            File logFile = new File(applicationDir, "log" + File.separator + "log.xml").getCanonicalFile();
            // Canonical paths resolve ".." segments, so an applicationName of "../x" yields
            // publicDir/x/log/log.xml, which lacks the webservices prefix and makes this return
            // null. The trailing separator stops a sibling directory such as webservices2 from
            // matching.
            if (!logFile.getPath().startsWith(webservicesDir.getPath() + File.separator)) {
                return null;
            }
            fileURL = logFile.toURL();
        }
        catch (MalformedURLException e) {
            //Not handled
        }
        catch (IOException e) {
            // A failing canonicalization also yields null, while a MalformedURLException leaves
            // fileURL null.
            return null;
        }
        return fileURL;
    }

    /**
     * {@inheritDoc}
     */
    public String processContents(
            String applicationName,
            HttpRequestResponse event,
            URL logURL) throws TransportException {
        String traceContent = null;
        try {
            traceContent = FileUtils.readText(new File(logURL.getFile()));
        }
        catch (IOException exp) {
            throw new TransportException(
                    resources.msg("queryhandler.error.target.read", logURL, exp.getMessage()), exp);
        }

        String baseURI = "";
        StringBuffer content = new StringBuffer();
        content.append("<?xml-stylesheet");
        content.append(" href='").append(baseURI).append("stylesheets/error-logfile.xsl").append("'");
        content.append(" type='text/xsl'");
        content.append(" ?>\n");
        content.append(traceContent);
        // The file text is followed by closing logEntries and ws-errorlog tags, so the result is
        // well formed only when the file holds the matching opening elements.
        content.append("  </logEntries>\n</ws-errorlog>\n");
        return content.toString();
    }

}
