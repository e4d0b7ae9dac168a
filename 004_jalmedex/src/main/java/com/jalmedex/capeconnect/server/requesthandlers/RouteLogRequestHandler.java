/*
 * Serves an application's per-message route trace for the "route" query. getTarget maps a route
 * link to a trace/messages/<prefix>_route.xml file, and processContents wraps its text as an XML
 * document styled by an XSL stylesheet under /ccx/stylesheets.
 */
package com.jalmedex.capeconnect.server.requesthandlers;

import com.jalmedex.capeconnect.transport.http.server.HttpRequestResponse;
import com.jalmedex.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class RouteLogRequestHandler extends QueryRequestHandler {
    public RouteLogRequestHandler() {
       QUERY = "route";
       CONTENT_TYPE = "text/xml";
    }

    /**
    * {@inheritDoc}
    */
    public URL getTarget(String aRouteLink) {
        // Example: "webservices/myApp/trace/messages/123" gives _prefix "123" and _appName
        // "myApp". The app name starts at a fixed offset equal to the length of "webservices" plus
        // one, and a link without "trace" throws StringIndexOutOfBoundsException.
        String _prefix = aRouteLink.substring(aRouteLink.lastIndexOf("messages") + "messages".length() + 1, aRouteLink.length() );
        String _appName = aRouteLink.substring("webservices".length() + 1, aRouteLink.lastIndexOf("trace") - 1 );
        
        File applicationDir = new File(
                locationProvider.getPublicDirectory(),
                locationProvider.getWebservicesDirectory().getName() + File.separator + _appName);

        URL fileURL = null;
        try {
            fileURL = new File(applicationDir, "trace/messages" + File.separator + _prefix + "_route.xml").toURL();
        }
        catch (MalformedURLException e) {
           //Not handled
        }
        return fileURL;
    }

    /**
    * {@inheritDoc}
    */
    public String processContents(
            String applicationName,
            HttpRequestResponse event,
            URL traceLogURL) throws IOException {
        String baseURI = "/" + "ccx" + "/"; 

        StringBuffer content = new StringBuffer();
        content.append("<?xml-stylesheet");
        content.append(" href='").append(baseURI).append("stylesheets/route-logfile.xsl").append("'");
        content.append(" type='text/xsl'");
        content.append(" ?>\n");
        // Read failures propagate as IOException, and the appended closing tags complete the
        // document only when the file holds the opening elements.
        content.append(FileUtils.readText(new File(traceLogURL.getFile())));
        content.append("  </logEntries>\n</ws-errorlog>\n");
        return content.toString();
    }
}
