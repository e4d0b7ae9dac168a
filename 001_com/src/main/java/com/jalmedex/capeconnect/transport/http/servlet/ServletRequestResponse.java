package com.jalmedex.capeconnect.transport.http.servlet;

import com.jalmedex.capeconnect.transport.http.server.HttpRequestResponse;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpUtils;

/**
 *  This is an implementation of the HttpRequestResponse
 *  interface to be able to be used in a servlet environment.
 */

public class ServletRequestResponse extends HttpRequestResponse {

    private static final Logger logger = LogControl.getLogger(ServletRequestResponse.class);

    /**
     * Static fields are set in textual order, so logger and resources must stay above the static
     * block that uses them.
     */
    private static final I18NHelper resources = I18NHelper.getInstance(ServletRequestResponse.class);

    private HttpServletRequest request;

    private HttpServletResponse response;

    /**
     * Starts false for each request; SOAPServlet reads it to stop offering the request to further
     * handlers.
     */
    private boolean handled;


    /**
     * The name of the properties file where Servlet API specific values are stored.
     */
    public static final String SERVLET_PROPERTIES_FILE = "Servlet.properties";
    /**
     * The name of the property in the above file which specifies whether the API is<br>
     * 2.2 compatible or not.
     */
    public static final String SERVLET_22_API_PROPERTY = "servlet.api.version.22";

    /** The procedure of getting the Request URL depends on the servlet container API
        version we are using.
    */
    private static boolean apiVersionIs22;

    /**
     * Static initialization block. Initializes the Servlet API version specific settings.
     */
    static {
        // read the properties file
        InputStream iStream = ServletRequestResponse.class.getResourceAsStream(SERVLET_PROPERTIES_FILE);
        boolean debugEnabled = logger.isDebugEnabled();
        // If the properties file is absent, apiVersionIs22 keeps its default of false and
        // getRequestURL uses the 2.3 API.
        if (iStream != null) {
            Properties props = new Properties();
            String versionIs22Str;
            try {
                // If loading fails, props stays empty and the lookup below falls back to "false".
                props.load(iStream);
            } catch (IOException ioExc) {
                logger.error(resources.msg("servletreqresp,error.cant_read_properties_file", SERVLET_PROPERTIES_FILE, ioExc.getMessage()), ioExc);
            } finally {
                try {
                    iStream.close();
                } catch (IOException closeExc) {
                    // nothing more can be done if closing fails
                }
            }
            versionIs22Str = props.getProperty(SERVLET_22_API_PROPERTY, Boolean.FALSE.toString());
            // Only a case-insensitive "true" enables 2.2 mode; any other value means false.
            apiVersionIs22 = Boolean.valueOf(versionIs22Str).booleanValue();
            if (debugEnabled) {
                logger.debug("Read servlet properties file "+SERVLET_PROPERTIES_FILE+", API 2.2 version setting: " + versionIs22Str);
            }
        } // end if iStream != null
        else if (debugEnabled) {
            logger.debug("Using default setting of API 2.2 version: " + apiVersionIs22);
        }
    }

    /**
     * Creates a new RequestResponse and sets the Request
     * and Response to the supplied instances.
     * @param theRequest
     * @param theResponse
     */
    public ServletRequestResponse(HttpServletRequest theRequest, HttpServletResponse theResponse) {
        // Only references are kept, so this object is usable only while the container is serving
        // this request.
        this.request = theRequest;
        this.response = theResponse;
    }

    /**
     * Sends a redirect back to the client.
     *
     * @param url The url to send the client to.
     */
    public void sendRedirect(String url) throws IOException {
        response.sendRedirect(url);
    }

    /**
     * Adds the cookie to the response.
     *
     * @param cookie the cookie to add
     */
    public void addCookie(Cookie cookie, boolean isCookie2) {
        // The isCookie2 flag is not used; every cookie is added the same way.
        response.addCookie(cookie);
    }

    /**
     * Get the cookies from the Request.
     */
    public Cookie[] getCookies() {
        return request.getCookies();
    }

    /**
     * Return the name of the remote host.  This may in fact be the
     * ip address.
     */
    public String getRemoteHost() {
        return request.getRemoteHost();
    }

    /**
     * Return the user principal associated with this request.
     */
    public Principal getUserPrincipal() {
        return request.getUserPrincipal();
    }

    /**
     * Returns the request url
     */
    public String getRequestURL() {
         // Servlet 2.2 containers lack HttpServletRequest.getRequestURL, so the static helper is
         // used there. Both forms leave out the query string.
         if (apiVersionIs22) {
            // Java doc tells us the following: Deprecated: As of version 2.3 of the Java(tm) Servlet API, use HttpServletRequest.getRequestURL() instead.
            StringBuffer reqURL = HttpUtils.getRequestURL(request);
            return reqURL.toString();
         }
         else {
            return request.getRequestURL().toString();
         }
    }

    /**
     * Returns true if this request has been handled, false otherwise.
     */
    public boolean isHandled() {
        return handled;
    }

    /**
     * Sets whether this response has been handled.
     *
     * @param b
     */
    public void setHandled(boolean b) {
        handled = b;
    }

    /**
     * Set the status of this response ( for example 404  )
     *
     * @param theBadRequest
     */
    public void setStatus(int theBadRequest) {
        // Any status code is accepted, not only error codes.
        response.setStatus(theBadRequest);
    }

    /**
     * Get the named header.
     *
     * @param theName
     */
    public String getHeader(String theName) {
        return request.getHeader(theName);
    }

    /**
     * Get the Headers from the underlying API
     */
    public Enumeration getHeaderNames() {
        return request.getHeaderNames();
    }

    /**
     * Set the content MIME type on the response.
     * @param theContentType
     */
    public void setContentType(String theContentType) {
        response.setContentType(theContentType);
    }

    /**
     * Set the content length on the response.
     * @param length
     */
    public void setContentLength(int length) {
        response.setContentLength(length);
    }

    /**
     * Set an Header on the response
     *
     * @param theName
     * @param theHeader
     */
    public void setHeader(String theName, String theHeader) {
        response.setHeader(theName, theHeader);
    }

    /**
     * Get the input stream from the request
     */
    public InputStream getInputStream() throws IOException {
        return request.getInputStream();
    }

    /**
     * Return the content length from the request
     */
    public int getContentLength() {
        // This is -1 when the request does not state a length.
        return request.getContentLength();
    }

    /**
     * Return the character encoding of the request
     */
    public String getCharacterEncoding() {
        return request.getCharacterEncoding();
    }

    /**
     * Return the scheme of this request, typically https or http
     */
    public String getScheme() {
        return request.getScheme();
    }

    /**
     * Get the outputstream of the response
     */
    public OutputStream getOutputStream() throws IOException {
        return response.getOutputStream();
    }
}
