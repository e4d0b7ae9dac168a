/*
 * Serves an application's descriptor, ws-application.xml from its application directory, as XML in
 * answer to a GET whose query string is "app". It runs inside QueryRequestHandler's handle flow.
 * The base class takes the application name from the path, calls getTarget and checks that the
 * file exists. It then calls processContents, which parses the file into a CCDocument and writes
 * it back to a string that the base class sends as UTF-8.
 */
package com.jalmedex.capeconnect.server.requesthandlers;

import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.http.server.HttpRequestResponse;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.io.IOUtils;
import com.jalmedex.xml.dom.CCDOMUtils;
import com.jalmedex.xml.dom.CCDocument;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URL;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ApplicationDescriptorRequestHandler extends QueryRequestHandler {

    private static final Logger logger = LogControl.getLogger(ApplicationDescriptorRequestHandler.class);

    public ApplicationDescriptorRequestHandler() {
        QUERY = "app";
        CONTENT_TYPE = "text/xml; charset=utf-8";
    }
    /**
     * Applies the same test as the base handle method: the method is compared without regard to
     * case, and the query must equal "app" exactly.
     */
    public boolean canHandle(String anHttpMethod, String aQueryString){
        return "GET".equalsIgnoreCase(anHttpMethod) && aQueryString != null && QUERY.equals(aQueryString);
    }

    public URL getTarget(String applicationName) {
        URL target = null;
        try{
            File appDir = locationProvider.getAppDirectoryFor(applicationName);
            File wsApp = new File(appDir, "ws-application.xml");
            target = wsApp.toURL();
        } catch (Exception e) {
            // Any failure while building the URL, including one raised by the location provider,
            // is only logged. The null that is returned makes the base handle method answer 404.
            logger.warning(resources.msg("wsdlhandler.not.found", applicationName));
        }
        return target;
    }

    public String processContents(String applicationName, String extraPathInfo, HttpRequestResponse event, URL wsdlURL)
            throws TransportException {
        event.setContentType(CONTENT_TYPE);
        try {
            // The reply is the parsed document as CCDocument.write renders it, not the file's raw
            // bytes, so a file that is not well formed XML fails here with SAXException.
            CCDocument wsdlDoc = loadDocument(wsdlURL);
            return docToString(wsdlDoc);
        } catch (IOException exp) {
            throw new TransportException(resources.msg("requesthandler.error.io", exp.getMessage()), exp);
        } catch (SAXException exp) {
            throw new TransportException(resources.msg("requesthandler.error.io", exp.getMessage()), exp);
        } finally {
            // Marks the event handled even when parsing fails and the wrapped exception
            // propagates.
            event.setHandled(true);
        }
    }

    private String docToString(CCDocument wsdlDoc) throws IOException {
        // 4096 is only the starting capacity; the writer grows for larger documents.
        StringWriter swriter = new StringWriter(4096);
        wsdlDoc.write(swriter);
        return swriter.toString();
    }


    private CCDocument loadDocument(URL url) throws IOException, SAXException {
        InputStream is = url.openStream();
        try {
            return CCDOMUtils.parseDocument(new InputSource(is));
        } finally {
            // Runs whether parsing succeeds or throws, so the stream opened above is closed on
            // every path.
            IOUtils.closeInputStream(is);
        }
    }

}
