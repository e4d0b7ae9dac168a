/*
 * Serves files from the location provider's public directory for plain GET requests without a
 * query string. setProperties can load a MIME type map from the file named by the mimeTypesMapFile
 * property, and setTransportHandler supplies the location provider; handle uses both. handle
 * splits the path into a first segment and the rest, declines paths whose first segment names an
 * application directory, and keeps the resolved file inside the public directory. It then streams
 * the file's bytes, or a notice when the path is a directory.
 */
package com.jalmedex.capeconnect.server.requesthandlers;

import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.TransportHandler;
import com.jalmedex.capeconnect.transport.TransportRequestHandler;
import com.jalmedex.capeconnect.transport.http.server.HttpRequestResponse;
import com.jalmedex.capeconnect.wscontainer.ResourceLocationProvider;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.FileUtils;
import com.jalmedex.utils.I18NHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.util.Map;

import javax.activation.MimetypesFileTypeMap;

/**
 * This is called to send the appropriate resource to the client i.e. css or html doc.
 */
public class ResourceRequestHandler
        implements TransportRequestHandler {

    private static final I18NHelper resources = I18NHelper.getInstance(ResourceRequestHandler.class);
    private static final Logger logger = LogControl.getLogger(ResourceRequestHandler.class);

    private ResourceLocationProvider locationProvider;
    private MimetypesFileTypeMap mimetypesMap;

    public void setTransportHandler(TransportHandler aHandler) {
        locationProvider = (ResourceLocationProvider) aHandler.getImplementation();
    }

    public void setProperties(Map properties) {

        // When this property is missing or loading fails, mimetypesMap stays null and served files
        // get no content type from this handler.
        String fileLocation = (String) properties.get("mimeTypesMapFile");
        if (fileLocation == null) {
            logger.warning(resources.msg("resourcehandler.warning.no.mimetypesMap"));
            return;
        }
        try {
            mimetypesMap = new MimetypesFileTypeMap(
                    FileUtils.resolveRelativePath(fileLocation).getAbsolutePath());
        } catch (IOException exp) {
            logger.warning(resources.msg("resourcehandler.error.loading.mimetypesMap", exp.getMessage()));
        }
    }

    public void handle(String anHttpMethod, String aQueryString, String pathInContext, HttpRequestResponse event)
            throws TransportException {

        // Any method other than exactly "GET" (the check is case-sensitive), or any query string,
        // returns with the event untouched.
        if (!"GET".equals(anHttpMethod) || aQueryString != null) {
            return;
        }

        try {
            OutputStream outputStream = event.getOutputStream();

            if (pathInContext == null) {
                event.setStatus(HttpURLConnection.HTTP_NOT_FOUND);
                event.setHandled(true);
                return;
            }

            String requestPath = pathInContext.startsWith("/") ? pathInContext.substring(1) : pathInContext;
            String resourceName = null;
            File applicationDir = null;
            // For "/css/site.css", the first segment "css" is looked up as an application and also
            // kept as the subdirectory, with "site.css" as the resource. For "/index.html", the
            // whole name is looked up as an application, and the file is read straight from the
            // public directory.
            if (requestPath.indexOf('/') != -1) {
                resourceName = requestPath.substring(requestPath.indexOf('/') + 1);
                requestPath = requestPath.substring(0, requestPath.indexOf('/'));
                applicationDir = locationProvider.getAppDirectoryFor(requestPath);
            } else {
                applicationDir = locationProvider.getAppDirectoryFor(requestPath);
                resourceName = requestPath;
                requestPath = "";
            }
            // When the first segment is an application's directory, the request is marked
            // unhandled, so it is not served as a static file.
            if (applicationDir.isDirectory() || resourceName == null) {
                event.setHandled(false);
                return;
            }
            File resourceDir = new File(locationProvider.getPublicDirectory(), requestPath);
            File resource = new File(resourceDir, resourceName);
            // This check runs before the existence test, so a path that resolves outside the
            // public directory gets the same 404 as a missing file.
            if (!isWithinDirectory(locationProvider.getPublicDirectory(), resource)) {
                event.setHandled(true);
                event.setStatus(HttpURLConnection.HTTP_NOT_FOUND);
                return;
            }
            if (!resource.exists()) {
                event.setHandled(true);
                event.setStatus(HttpURLConnection.HTTP_NOT_FOUND);
                return;
            }
            String mimeType = (mimetypesMap != null) ? mimetypesMap.getContentType(resource) : null;
            Writer writer = new OutputStreamWriter(outputStream, "UTF-8");

            if (resource.isDirectory()) {
                event.setContentType("text/plain");
                writer.write(resources.msg("resourcehandler.warn.directory.resource"));
                writer.flush();
            } else {
                if (mimeType != null) {
                    event.setContentType(mimeType);
                }
                // Bytes are copied unchanged in 8192-byte chunks. The writer created above is used
                // only for the directory notice.
                InputStream reader = new FileInputStream(resource);
                try {
                    int bytesRead = 0;
                    byte[] cbuf = new byte[8192];
                    while ((bytesRead = reader.read(cbuf, 0, cbuf.length)) != -1) {
                        outputStream.write(cbuf, 0, bytesRead);
                    }
                    outputStream.flush();
                } finally {
                    reader.close();
                }
            }
        } catch (IOException exp) {
            // The event is marked handled before the exception is thrown, matching every other
            // path that does not decline the request.
            event.setHandled(true);
            throw new TransportException(resources.msg("resourcehandler.error.io", exp), exp);
        }

        event.setHandled(true);
    }

    /**
     * Compares canonical paths, which resolve "..", "." and symbolic links. The separator is
     * appended so that a base of "/srv/pub" does not accept "/srv/public/x". The base directory
     * itself counts as inside.
     */
    private static boolean isWithinDirectory(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        if (filePath.equals(basePath)) {
            return true;
        }
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return filePath.startsWith(basePath);
    }

}
