/*
 * Serves WSDL documents, and the WSDL and schema files they import or include, in answer to HTTP
 * GET requests. processContents gets a cache entry for each application and re-parses the WSDL
 * when its timestamp changes or nothing is cached yet. While parsing, it rewrites relative import
 * and include locations so they point back at this handler with "?wsdl" appended. It stores the
 * rewritten root text, plus each rewritten dependency keyed by its path relative to the WSDL's
 * base URL. Requests with extra path info are answered from those dependencies, and other requests
 * get the root text.
 */
package com.jalmedex.capeconnect.server.requesthandlers;

import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.TransportHandler;
import com.jalmedex.capeconnect.transport.http.server.HttpRequestResponse;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.collections.CollectionsFactory;
import com.jalmedex.utils.io.IOUtils;
import com.jalmedex.utils.net.NetUtils;
import com.jalmedex.xml.dom.CCDOMUtils;
import com.jalmedex.xml.dom.CCDocument;
import com.jalmedex.xml.dom.CCElement;
import com.jalmedex.xml.utils.DOMUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A RequestHandler that outputs WSDL's for registered Apps. <p>
 *
 * A WSDL is identified by a GET request with the query string set
 * to "wsdl".  When the pathInfo is set the handler must return the
 * WSDL associated with that resource.  When there is no pathInfo then
 * the handler will use the AppLocationProvider to get the WSDL's location.
 * <p>
 *
 * All import and include locations in the WSDL or schema are fixed to 
 * point to this host and these imports and includes are served by
 * this requesthandler.<p>
 *
 */
public class WSDLRequestHandler extends QueryRequestHandler {
    private static final Logger logger = LogControl.getLogger(WSDLRequestHandler.class);

    private static final String WSDL_CHARSET = "utf-8";

    /**
     * Maps each application name to its WsdlMapEntry; it is shared by all requests, so every
     * access here is inside synchronized (wsdlMap).
     */
    private final Map wsdlMap;

    public WSDLRequestHandler() {
        super();

        wsdlMap = CollectionsFactory.createMap(23);

        QUERY = "wsdl";
        CONTENT_TYPE = "text/xml; charset=" + WSDL_CHARSET;
    }

    public boolean canHandle(String httpMethod, String httpQuery) {
        // The query must be exactly "wsdl" or begin with "wsdl&" (for example "wsdl&x=1"); the
        // method name is compared without regard to case, the query with it.
        return "GET".equalsIgnoreCase(httpMethod) && httpQuery != null && (QUERY.equals(httpQuery) || httpQuery.startsWith("wsdl&"));
    }

    public void setTransportHandler(TransportHandler handler) {
        super.setTransportHandler(handler);
    }

    public URL getTarget(String applicationName) {
        try {
            return locationProvider.getWsdlLocation(applicationName);
        }
        catch (Exception e) {
            // A failed lookup drops any cached entry for the application, so a later successful
            // lookup starts from an empty entry; the caller gets null.
            wsdlMap.remove(applicationName);
            logger.warning(resources.msg("wsdlhandler.not.found", applicationName));
        }

        return null;
    }

    public String processContents(String applicationName, String extraPathInfo, HttpRequestResponse event, URL wsdlURL)
    throws TransportException {
        event.setContentType(CONTENT_TYPE);

        try {
            WsdlMapEntry _entry = getWsdlMapEntry(applicationName);

            long _lastModified = getLastModified(wsdlURL);

            synchronized (_entry) {
                if (mustRetrieveWsdl(_entry, _lastModified)) {
                    _entry.dependencies.clear();
                    CCDocument wsdlDoc = loadDocument(wsdlURL);

                    CCElement root = (CCElement)wsdlDoc.getDocumentElement();
                    fixupRelativePaths(_entry, root, wsdlURL, true, NetUtils.getBaseForURL(wsdlURL), applicationName);

                    _entry.text = docToString(wsdlDoc);

                    _entry.lastModified = _lastModified < 0 ? 0 : _lastModified;
                }
            }

            String result = null;

            if (extraPathInfo != null) {
                synchronized (_entry) {
                    result = (String)_entry.dependencies.get(extraPathInfo);
                }
            }
            else {
                result = _entry.text;
            }

            // A null result means an unknown dependency path.
            if (result == null) {
                // Sets 404 but still returns null; the finally block marks the event handled in
                // every outcome, including the rethrown IO and parse errors.
                event.setStatus(HttpURLConnection.HTTP_NOT_FOUND);
            }

            return result;
        }
        catch (IOException exp) {
            throw new TransportException(resources.msg("requesthandler.error.io", exp.getMessage()), exp);
        }
        catch (SAXException exp) {
            throw new TransportException(resources.msg("requesthandler.error.io", exp.getMessage()), exp);
        }
        finally {
            event.setHandled(true);
        }
    }

    private String docToString(CCDocument wsdlDoc) throws IOException {
        StringWriter swriter = new StringWriter(4096);
        wsdlDoc.write(swriter);

        return swriter.toString();
    }

    /**
     * The stream is closed even when parsing throws.
     */
    private CCDocument loadDocument(URL url) throws IOException, SAXException {
        InputStream is = url.openStream();
        try {
            return CCDOMUtils.parseDocument(new InputSource(is)); 
        }
        finally {
            IOUtils.closeInputStream(is);
        }
    }

    private boolean mustRetrieveWsdl(WsdlMapEntry _entry, long _lastModified) {
        // The null-text test covers a first request whose timestamp equals the new entry's default
        // of 0, as File.lastModified returns for a missing file.
        return (_lastModified != _entry.lastModified || _entry.text == null);
    }

    private WsdlMapEntry getWsdlMapEntry(String applicationName) {
        WsdlMapEntry _entry = null;
        synchronized (wsdlMap) {
            _entry = (WsdlMapEntry)wsdlMap.get(applicationName);
            if (_entry == null) {
                _entry = new WsdlMapEntry();
                wsdlMap.put(applicationName, _entry);
            }
        }
        return _entry;
    }

    private long getLastModified(URL wsdlURL) {
        long _lastModified;

        if ("file".equals(wsdlURL.getProtocol())) {
            _lastModified = new File(wsdlURL.getFile()).lastModified();
        }
        else {
            // A negative value makes mustRetrieveWsdl reload every time, because a stored
            // timestamp is never negative.
            _lastModified = -1; // must retrieve wsdl
        }

        return _lastModified;
    }

    /**
     * Cache record for one application: serialized root WSDL, its timestamp and the dependency
     * texts; callers synchronize on the instance while reading or changing them.
     */
    private static class WsdlMapEntry {
        WsdlMapEntry() {;}
        WsdlMapEntry(String aText, long lastModified) {
            text = aText;
            this.lastModified = lastModified;
        }

        String text;
        long lastModified;
        Map dependencies = new HashMap();
    }

    private void fixupRelativePaths(WsdlMapEntry entry, CCElement element, URL docURL, boolean isRootDoc, URL baseURL, String applicationName)
    throws IOException, SAXException {
        // Only roots named definitions or schema are searched for links; any other root is served
        // unchanged.
        if ("definitions".equals(element.getLocalName())) {
            fixupWsdlPaths(entry, element, docURL, isRootDoc, baseURL, applicationName);
        }
        else if ("schema".equals(element.getLocalName())) {
            fixupSchemaPaths(entry, element, docURL, isRootDoc, baseURL, applicationName);
        }
    }

    private void fixupWsdlPaths(WsdlMapEntry entry, CCElement element, URL docURL, boolean isRootDoc, URL baseURL, String applicationName)
    throws IOException, SAXException {
        //Fixup imports
        List imports = DOMUtils.getElementsByName(element, element.getNamespaceURI(), "import");
        // WSDL imports carry their link in "location" and are looked up in the same namespace as
        // the definitions element itself.
        fixupRelativeLinks(entry, imports, docURL, isRootDoc, baseURL, applicationName, "location");

        //Fixup types imports and includes
        Element types = element.getElementByName(element.getNamespaceURI(), "types");
        if (types != null) {
            // Only schemas directly under types in the XML Schema namespace are rewritten; both
            // imports and includes use "schemaLocation".
            List schemas = DOMUtils.getElementsByName(types, "http://www.w3.org/2001/XMLSchema", "schema");
            Iterator iter = schemas.iterator();
            while (iter.hasNext()) {
                CCElement schema = (CCElement)iter.next();
                fixupSchemaPaths(entry, schema, docURL, isRootDoc, baseURL, applicationName);
            }
        }
    }

    private void fixupSchemaPaths(WsdlMapEntry entry, CCElement element, URL docURL, boolean isRootDoc, URL baseURL, String applicationName)
    throws IOException, SAXException {
        //Fixup imports
        List imps = DOMUtils.getElementsByName(element, "http://www.w3.org/2001/XMLSchema", "import");
        fixupRelativeLinks(entry, imps, docURL, isRootDoc, baseURL, applicationName, "schemaLocation");

        //Fixup includes
        List includes = DOMUtils.getElementsByName(element, "http://www.w3.org/2001/XMLSchema", "include");
        fixupRelativeLinks(entry, includes, docURL, isRootDoc, baseURL, applicationName, "schemaLocation");
    }

    private void fixupRelativeLinks(WsdlMapEntry entry, List elements, URL docURL, boolean isRootDoc, URL baseURL, String applicationName, String attributeName)
    throws IOException, SAXException {
        if (elements == null || elements.size() == 0) {
            return;
        }

        Iterator iter = elements.iterator();

        while (iter.hasNext()) {
            Element current = (Element)iter.next();

            if (!current.hasAttribute(attributeName)) { continue; }

            String location = current.getAttribute(attributeName);
            if (location.length() == 0) { continue; }

            URL fullLocation = NetUtils.getURL(docURL, location);
            // A location that resolves to itself is already an absolute URL and is left as is.
            if (location.equals(fullLocation.toExternalForm())) { continue; }

            if (isRootDoc) {
                // Only links in the root document get the application prefix: "types.xsd" in
                // application "orders" becomes "orders/types.xsd?wsdl", while the same link inside
                // a dependency becomes "types.xsd?wsdl".
                location = applicationName + '/' + location;
            }
            // The "?wsdl" suffix makes the client's follow-up request pass canHandle.
            current.setAttribute(attributeName, location + "?wsdl");

            // Example: base "file:/srv/wsdl/" and full location "file:/srv/wsdl/xsd/a.xsd" give
            // the key "xsd/a.xsd".
            String context = fullLocation.toString().substring((baseURL.toString().length()));

            if (!entry.dependencies.containsKey(context)) {
                // A null placeholder is stored before recursing, so documents that import each
                // other are each loaded once instead of looping forever.
                entry.dependencies.put(context, null);

                CCDocument doc = loadDocument(fullLocation);
                CCElement root = (CCElement)doc.getDocumentElement();
                fixupRelativePaths(entry, root, fullLocation, false, baseURL, applicationName);
                // Replaces the placeholder with the fully rewritten dependency, whose own links
                // were fixed by the recursive call above.
                entry.dependencies.put(context, docToString(doc));
            }
        }

    }

}
