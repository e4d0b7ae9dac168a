/*
 * Adapts one Jetty HttpRequest and HttpResponse pair to the HttpRequestResponse abstraction by
 * forwarding each call to the matching Jetty object. Reads go to the request: headers, cookies,
 * body stream, principal, URL and the handled flag. Writes go to the response: status, headers,
 * cookies, redirects and body output. No state is kept beyond the two references, so one instance
 * serves exactly one exchange.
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

public class JettyRequestResponse extends HttpRequestResponse
{
	private static final boolean duplexOutput = false;

	private HttpRequest request;
	private HttpResponse response;

	public JettyRequestResponse( HttpRequest theRequest, HttpResponse theResponse )
	{
		request = theRequest;
		response = theResponse;
	}

	public void sendRedirect( String url ) throws IOException
	{
		response.sendRedirect( url );
	}

	public void addCookie( Cookie cookie, boolean isCookie2 )
	{
		// The isCookie2 flag is passed to Jetty unchanged.
		response.addSetCookie( cookie, isCookie2 );
	}

	public Cookie[] getCookies()
	{
		return request.getCookies();
	}

	public String getRemoteHost()
	{
		return request.getRemoteHost();
	}

	public Principal getUserPrincipal()
	{
		return request.getUserPrincipal();
	}

	public String getRequestURL()
	{
		// Jetty returns a StringBuffer; converting it gives callers a String snapshot of the URL.
		return request.getRequestURL().toString();
	}

	public boolean isHandled()
	{
		return request.isHandled();
	}

	public void setHandled(boolean handled)
	{
		// The flag is stored on the Jetty request itself, so Jetty handlers that check it see the
		// same value.
		request.setHandled(handled);
	}

	public void setStatus( int theStatus )
	{
		response.setStatus( theStatus );
	}

	public String getHeader( String theName )
	{
		// Jetty calls HTTP headers "fields", hence getField and getFieldNames for header access.
		return request.getField(theName);
	}

	public Enumeration getHeaderNames()
	{
		return request.getFieldNames();
	}

	public void setContentType( String theContentType )
	{
		response.setContentType( theContentType );
	}

	public void setContentLength( int length )
	{
		response.setContentLength( length );
	}

	public void setHeader( String theName, String theHeader )
	{
		// Goes to the response, unlike getHeader, which reads the request.
		response.setField( theName, theHeader );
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
		return response.getOutputStream();
	}
}
