/*
 * Adapts a servlet request and response pair to the HttpRequestResponse type used by the HTTP
 * transport. Each call is passed to the matching servlet API method, and the only state kept here
 * is a handled flag.
 */
package com.jalmedex.capeconnect.transport.http.servlet;

import com.jalmedex.capeconnect.transport.http.server.HttpRequestResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Principal;
import java.util.Enumeration;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServletRequestResponse extends HttpRequestResponse {

    private HttpServletRequest request;
    private HttpServletResponse response;
    /**
     * Starts false; SOAPServlet.doPost reads it after each request handler to decide whether to
     * stop and whether to skip the SOAP path.
     */
    private boolean handled;

    /**
     * Constructor for ServletRequestResponse.
     */
    public ServletRequestResponse(HttpServletRequest theRequest, HttpServletResponse theResponse) {
        request = theRequest;
        response = theResponse;
    }

    public void sendRedirect(String url) throws IOException {
        response.sendRedirect(url);        
    }

    /**
     * The servlet API returns the client's host name or IP address here, not the server's host.
     */
    public String getHost() {
        return request.getRemoteHost();
    }

    /**
     * The isCookie2 flag is ignored; every cookie goes through the standard addCookie.
     */
    public void addCookie(Cookie cookie, boolean isCookie2) {
        response.addCookie(cookie);
    }

    public Cookie[] getCookies() {
        return request.getCookies();
    }

    public Principal getUserPrincipal() {
        return request.getUserPrincipal();
    }

    /**
     * Returns the request URI, which is the path without scheme, host or query string, not the
     * full URL.
     */
    public String getRequestURL() {
        return request.getRequestURI();
    }

    public boolean isHandled() {
        return handled;
    }

    public void setHandled(boolean b) {
        handled = b;
    }

    /**
     * Any status code is passed straight through, whatever the parameter name says.
     */
    public void setStatus(int theBadRequest) {
        response.setStatus(theBadRequest);
    }

    public String getHeader(String theName) {
        return request.getHeader(theName);

    }

    public Enumeration getHeaderNames() {
        return request.getHeaderNames();
    }

    public void setContentType(String theContentType) {
        response.setContentType(theContentType);
    }

    public void setContentLength(int length) {
        response.setContentLength(length); 
    }

    public void setHeader(String theName, String theHeader) {
        response.setHeader(theName, theHeader);
    }

    public InputStream getInputStream() throws IOException {
        return request.getInputStream();
    }

    /**
     * The servlet API gives -1 when the length is unknown.
     */
    public int getContentLength() {
        return request.getContentLength();
    }

    public String getCharacterEncoding() {
        return request.getCharacterEncoding();
    }
    
    public String getScheme() {
        return request.getScheme();
    }

	public OutputStream getOutputStream() throws IOException {
		return response.getOutputStream();
	}
}
