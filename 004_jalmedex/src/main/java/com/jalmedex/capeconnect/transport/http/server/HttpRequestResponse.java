/*
 * Adapts one HTTP exchange, request and response together, to a server-neutral interface.
 * Subclasses supply headers, streams, status, cookies and redirects. The concrete getSessionId
 * reads the session cookie back through getCookies, which the response side sets under the same
 * name.
 */
package com.jalmedex.capeconnect.transport.http.server;

import com.jalmedex.capeconnect.transport.http.OutputStreamProvider;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Principal;
import java.util.Enumeration;

import javax.servlet.http.Cookie;

public abstract class HttpRequestResponse implements OutputStreamProvider {
    /**
     * Cookie name under which the session id travels in both directions.
     */
    public static final String CC_SESSION_ID = "ccsessionid";

    public abstract String getRequestURL();
    public abstract void setHandled(boolean handled);
    public abstract boolean isHandled();

    public abstract Principal getUserPrincipal();
    
    public abstract void setStatus(int statusCode);
    public abstract void setContentType(String contentType);
    public abstract void setContentLength( int length );
    public abstract void setHeader(String name, String value);
    public abstract OutputStream getOutputStream() throws IOException;
    public abstract void sendRedirect(String redirectUrl) throws IOException;
    public abstract String getHeader(String name);
    public abstract Enumeration getHeaderNames();
    public abstract InputStream getInputStream() throws IOException;
    public abstract int getContentLength();
    public abstract String getCharacterEncoding();
    
    public abstract void addCookie(Cookie aCookie, boolean includeServerPort);
    /**
     * Gets the current sessionID (may be null)
     * 
     * Based on ccsessionid cookie 
     * 
     * @return the current sessionID (may be null)
     */
    public String getSessionId() {
        // Stays null when there are no cookies or none carries the session name.
        String _result = null;
        Cookie[] _cookies = getCookies();
        if(_cookies != null && _cookies.length > 0) {
            // Scans in array order and stops at the first matching cookie, so a duplicate later
            // cookie is ignored.
            for(int i=0; i<_cookies.length; i++) {
                if(CC_SESSION_ID.equals(_cookies[i].getName())) {
                    _result = _cookies[i].getValue();
                    break;
                }
            }            
        }
        return _result;
    }
    public abstract Cookie[] getCookies();

    
    public abstract String getScheme();
    public abstract String getHost();
    
}
