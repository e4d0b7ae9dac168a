/*
 * Adapts a Jetty HttpRequest and HttpResponse pair to the HttpRequestResponse abstraction used by
 * the server code. Each method forwards to the request for inbound data (headers, cookies, body,
 * principal, handled flag) or to the response for outbound data (status, headers, cookies, body,
 * redirects). Instances keep no state beyond the two wrapped objects.
 */
package com.jalmedex.capeconnect.transport.http.jetty;

import com.jalmedex.capeconnect.transport.http.server.HttpRequestResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Principal;
import java.util.Enumeration;

import javax.servlet.http.Cookie;

import org.mortbay.http.HttpRequest;
import org.mortbay.http.HttpResponse;

/**
 * Wraps Jetty HttpRequest and HttpResponse objects as an HttpRequestResponse
 * instance.
 */
public class JettyRequestResponse extends HttpRequestResponse
{

  private static final boolean duplexOutput = false;
  private HttpRequest request;
  private HttpResponse response;

  public JettyRequestResponse(HttpRequest theRequest, HttpResponse theResponse)
  {
    request = theRequest;
    response = theResponse;
  }

  public void sendRedirect(String url) throws IOException
  {
    response.sendRedirect(url);
  }

    public void addCookie(Cookie cookie, boolean isCookie2)
    {
      // isCookie2 is handed to Jetty's addSetCookie, which picks between the Set-Cookie and
      // Set-Cookie2 header forms.
      response.addSetCookie(cookie, isCookie2);
    }

    public Cookie[] getCookies()
    {
      return request.getCookies();
    }

    public String getHost() {
        return request.getHost();
    }

  public Principal getUserPrincipal()
  {
    return request.getUserPrincipal();
  }

  public String getRequestURL()
  {
    // Jetty returns a mutable buffer here, so it is converted to a String.
    return request.getRequestURL().toString();
  }

  public boolean isHandled()
  {
    // Jetty's handled flag tells the server whether a handler has already dealt with the request;
    // setting it to true stops later handlers from running.
    return request.isHandled();
  }

  public void setHandled(boolean handled)
  {
    request.setHandled(handled);
  }

  public void setStatus(int theStatus)
  {
    response.setStatus(theStatus);
  }

  public String getHeader(String theName)
  {
    // Jetty calls headers fields, so header access maps onto getField, getFieldNames and setField.
    return request.getField(theName);
  }

  public Enumeration getHeaderNames()
  {
    return request.getFieldNames();
  }

  public void setContentType(String theContentType)
  {
    response.setContentType(theContentType);
  }

  public void setContentLength(int length)
  {
    response.setContentLength(length);
  }

  public void setHeader(String theName, String theHeader)
  {
    response.setField(theName, theHeader);
  }

  public InputStream getInputStream() throws IOException
  {
    return request.getInputStream();
  }

  public int getContentLength()
  {
    return request.getContentLength();
  }

  public String getScheme()
  {
    return request.getScheme();
  }

  public String getCharacterEncoding()
  {
    return request.getCharacterEncoding();
  }

  public OutputStream getOutputStream() throws IOException
  {
    // for now we ignore the duplexOutput flag value
    return response.getOutputStream();
  }

}
