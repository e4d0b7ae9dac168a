/*
 * Serves the route log of a traced message as XML for the "route" query, through
 * QueryRequestHandler. handle stores the full request path in a thread-local before delegating to
 * the base class. getTarget reads that stored path, not its argument, to find the application and
 * the message prefix. processContents wraps the file text in a stylesheet instruction and closing
 * tags.
 */
package com.jalmedex.capeconnect.server.requesthandlers;

import com.jalmedex.capeconnect.transport.TransportException;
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

    /** The path of the request in hand: QueryRequestHandler.handle gives getTarget only its first segment. */
    private final ThreadLocal routeLink = new ThreadLocal();

    public void handle(String httpMethod, String httpQuery, String pathInContext, HttpRequestResponse event)
            throws TransportException {
        routeLink.set(pathInContext);
        super.handle(httpMethod, httpQuery, pathInContext, event);
    }

    public URL getTarget(String aRouteLink) {
        // For "/webservices/app/trace/messages/abc", _prefix is "abc", the text after the last
        // "messages/". _appName is "app", the text between "webservices/" and the slash before the
        // last "trace". The target is then <public>/<webservices dir
        // name>/app/trace/messages/abc_route.xml.
        aRouteLink = ((String) routeLink.get()).replaceFirst("^/", "");
        String _prefix = aRouteLink.substring(aRouteLink.lastIndexOf("messages")+"messages".length()+1,aRouteLink.length());
        
        String _appName = aRouteLink.substring("webservices".length()+1, aRouteLink.lastIndexOf("trace")-1);      
        // Returning null makes the base handler answer 404.
        if (hasParentRef(_prefix) || hasParentRef(_appName)) {
            return null;
        }
        
        URL target = null;
        File applicationDir = new File(locationProvider.getPublicDirectory(),
        locationProvider.getWebservicesDirectory().getName() + File.separator + _appName);
        try {
            target = new File(applicationDir, "trace/messages" + File.separator + _prefix + "_route.xml").toURL();
        } catch (MalformedURLException e) {
            //its ok (dont need to now about it), returning null is sufficient.
        }

        return target;
    }

    private static boolean hasParentRef(String segment) {
        // Matches only when ".." is a whole segment, bounded by the string's ends or by slashes or
        // backslashes. So ".." and "a/../b" match, but "a..b" does not.
        return segment.matches("(.*[/\\\\])?\\.\\.([/\\\\].*)?");
    }

    public String processContents(String applicationName, String extraPathInfo, HttpRequestResponse event, URL traceLogURL)
            throws IOException {

        // The stylesheet link uses this fixed base path. The closing logEntries and ws-errorlog
        // tags are added after the file text.
        String baseURI = "/ccx/";

        StringBuffer content = new StringBuffer();
        content.append("<?xml-stylesheet");
        content.append(" href='").append(baseURI).append("stylesheets/route-logfile.xsl").append("'");
        content.append(" type='text/xsl'");
        content.append(" ?>\n");
        content.append(FileUtils.readText(new File(traceLogURL.getFile())));
        content.append("  </logEntries>\n</ws-errorlog>\n");

        return content.toString();
    }
}
