/*
 * Wraps one HTTP exchange behind abstract accessors for headers, status, streams, cookies, caller
 * details and a handled flag, which subclasses bind to a concrete server. getSessionId, the only
 * concrete method, builds on the abstract getCookies to pull out the session cookie's value.
 */
package com.jalmedex.capeconnect.transport.http.server;

import com.jalmedex.capeconnect.transport.http.OutputStreamProvider;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Principal;
import java.util.Enumeration;

import javax.servlet.http.Cookie;

/**
 * An implementation independant wrapper for the HttpRequest and HttpResponse
 * class.
 */
public abstract class HttpRequestResponse implements OutputStreamProvider
{
   public static final String CC_SESSION_ID = "ccsessionid";
   
   abstract public void setHeader(String name, String value);
   abstract public String getHeader(String name);
   abstract public Enumeration getHeaderNames();
   abstract public int getContentLength();
   abstract public boolean isHandled();
   abstract public void setHandled(boolean value);
   abstract public void setStatus(int code);
   abstract public void setContentType(String contentType);
   abstract public void setContentLength(int contentLength);
   abstract public InputStream getInputStream() throws IOException;
   abstract public OutputStream getOutputStream() throws IOException;
   abstract public String getScheme();
   abstract public void sendRedirect(String location) throws IOException;
   abstract public void addCookie(Cookie cookie, boolean applyFix);
   abstract public String getCharacterEncoding();
   abstract public String getRemoteHost();
   abstract public String getRequestURL();
   abstract public Principal getUserPrincipal();
   
   abstract public Cookie[] getCookies();
   /**
    * Returns the value of the first cookie named CC_SESSION_ID, or null when getCookies returns
    * null or an empty array, or no name matches; the match is case-sensitive.
    */
   public String getSessionId()
   {
      String sessionId = null;
      Cookie[] cookies = getCookies();
      if ((cookies != null) && (cookies.length > 0))
      {
         for (int index = 0; index < cookies.length; index++)
         {
            // The constant is the receiver, so a cookie whose name is null simply fails to match.
            if (CC_SESSION_ID.equals(cookies[index].getName()))
            {
               sessionId = cookies[index].getValue();
               // Stopping here makes the first duplicate win.
               break;
            }
         }
      }
      
      return sessionId;
   }
}
