/*
 * Serves static files from the public directory for plain GET requests whose path does not name an
 * existing application directory. setTransportHandler must run before handle, because handle reads
 * the ResourceLocationProvider it stores. setProperties optionally loads a MIME type map used to
 * label responses. handle splits the path into an application part and a resource name, defers to
 * the next handler when the application directory exists, answers 404 for paths resolving outside
 * the public directory or missing files, and otherwise streams the file.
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
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Map;

import javax.activation.MimetypesFileTypeMap;

/**
 * This is a resource query handler
 * <p>This resource query handler writes the resource
 *         corresponding to the resource name passed in as part of the HTTP
 *         request.
 * </p>
 */
public class ResourceRequestHandler implements TransportRequestHandler {
    private static final I18NHelper resources = I18NHelper.getInstance(ResourceRequestHandler.class);
    private static final Logger logger = LogControl.getLogger(ResourceRequestHandler.class);

    private ResourceLocationProvider locationProvider;
    /**
     * Stays null when setProperties finds no mimeTypesMapFile or fails to load it, and handle then
     * labels every file text/xml.
     */
    private MimetypesFileTypeMap mimetypesMap;

    /**
     * {@inheritDoc}
     */
   public void setTransportHandler(TransportHandler aHandler) {
       // Throws ClassCastException if the handler's implementation is not a
       // ResourceLocationProvider.
       locationProvider = (ResourceLocationProvider) aHandler.getImplementation();
   }

   /**
    * {@inheritDoc}
    */
   public void setProperties(Map properties) {
       String fileLocation = (String) properties.get("mimeTypesMapFile");
       if (fileLocation == null) {
           logger.warning(resources.msg("resourcehandler.warning.no.mimetypesMap"));
           return;
       }

       try {
           mimetypesMap = new MimetypesFileTypeMap(fileLocation);
       }
       catch (IOException exp) {
           logger.warning(resources.msg("resourcehandler.error.loading.mimetypesMap", exp.getMessage()));
       }
   }

   /**
    * {@inheritDoc}
    */
   public void handle(String pathInContext, HttpRequestResponse event) throws TransportException {
        try {

            OutputStream outputStream = event.getOutputStream();
            if (pathInContext == null) {
                event.setStatus(404);
                event.setHandled(true);
                return;
            }

            String appPath = pathInContext;
            if (appPath.startsWith("/")) {
                appPath = appPath.substring(1);
            }

            String resourceName = null;
            File applicationDir = null;
            // Example: "/app/img/a.png" gives appPath "app" and resourceName "img/a.png".
            // "/favicon.ico" has no slash, so the whole name is looked up as an application and,
            // failing that, served from the public directory root with appPath "".
            if (appPath.indexOf('/') != -1) {
                resourceName = appPath.substring(appPath.indexOf('/') + 1);
                appPath = appPath.substring(0, appPath.indexOf('/'));
                applicationDir = locationProvider.getAppDirectoryFor(appPath);
            }
            else {
                applicationDir = locationProvider.getAppDirectoryFor(appPath);
                resourceName = appPath;
                appPath = "";
            }

            //If the application directory exists let the next handler deal with this
            if (applicationDir.isDirectory() || resourceName == null) {
                event.setHandled(false);
                return;
            }

            File publicDir = locationProvider.getPublicDirectory();
            File resourceDir = new File(publicDir, appPath);
            File resource = new File(resourceDir, resourceName);
            // The containment check runs before exists, so a name such as "../secret" gets the
            // same 404 as a missing file.
            if (!isWithin(publicDir, resource) || !resource.exists()) {
                event.setHandled(true);
                event.setStatus(404);
                return;
            }

            String mimeType = mimetypesMap != null ?
                    mimetypesMap.getContentType(resource) :
                    "text/xml";
                    
            Writer writer = new OutputStreamWriter(outputStream, "UTF-8");
            // A trailing slash, as in "/app/", leaves resourceName empty, so resource is the
            // directory itself and only a text message is written.
            if (resource.isDirectory()) {
                event.setContentType("text/plain");
                writer.write(resources.msg("resourcehandler.warn.directory.resource"));
                writer.flush();
            }
            else {
                event.setContentType(mimeType);
                InputStream input = new FileInputStream(resource);
                try {
                    int bytesRead = 0;
                    byte[] buf = new byte[8192];
                    while ((bytesRead = input.read(buf, 0, buf.length)) != -1) {
                        // File bytes go straight to the raw stream, bypassing the writer, and the
                        // later flush of the writer also flushes that stream.
                        outputStream.write(buf, 0, bytesRead);
                    }
                }
                finally {
                    input.close();
                }
                writer.flush();
            }
        }
        catch (IOException exp) {
            // The request counts as handled even on an I/O failure, and the cause travels inside
            // the TransportException.
            event.setHandled(true);
            throw new TransportException(resources.msg("resourcehandler.error.io", exp), exp);
        }
        event.setHandled(true);
   }

   /**
    * @return true if the file lies inside the base directory
    */
   private static boolean isWithin(File baseDir, File file) throws IOException {
       // Both paths are canonicalized so ".." and symbolic links are resolved before comparison.
       // The separator added to the base stops "/pub" from matching "/public/x", while the base
       // itself counts as within.
       String basePath = new File(baseDir == null ? "" : baseDir.getPath()).getCanonicalPath();
       String filePath = file.getCanonicalPath();
       if (filePath.equals(basePath)) {
           return true;
       }
       String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
       return filePath.startsWith(prefix);
   }

   /**
    * {@inheritDoc}
    */
   public boolean canHandle(String anHttpMethod, String aQueryString) {
       // Any query string, even an empty one, makes the handler decline the request.
       return "GET".equals(anHttpMethod) && aQueryString == null;
   }
}
