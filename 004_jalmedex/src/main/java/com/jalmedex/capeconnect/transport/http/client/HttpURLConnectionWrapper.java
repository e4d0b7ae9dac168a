/*
 * Wraps one HttpURLConnection per request URL so the client transport can write message headers
 * and a body, then read back the status, headers and response body. The constructor opens the
 * connection with input and output enabled and caching off. writeHeaders copies message headers
 * into request properties, getOutputStream exposes the request body stream, and checkStatus,
 * getResponseStream and getResponseHeaders read the reply. Calls must follow that order:
 * HttpURLConnection rejects new request properties once it has connected, and asking for the
 * output stream or the response code connects it, with the response code also sending the request.
 */
package com.jalmedex.capeconnect.transport.http.client;

import com.jalmedex.capeconnect.message.CCMessageHeaders;
import com.jalmedex.capeconnect.transport.BadResponseException;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.http.OutputStreamProvider;
import com.jalmedex.capeconnect.transport.io.MessageWriter;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

/**
 * Provides access to the functionality of the URLConnection
 * class and wraps the underlying HttpURLConnection
 */
class HttpURLConnectionWrapper
  implements MessageWriter.HeaderWriter, OutputStreamProvider {

 
  private static final Logger logger = 
	    LogControl.getLogger( HttpURLConnectionWrapper.class );
    
  /**
   * duplex output (writing to the output stream before sending
   * the request) is not enabled
   */
  private static final boolean duplexOutput = false;
    

  private URL url;
  private HttpURLConnection httpURLConnection;


  public HttpURLConnectionWrapper( URL aURL
                                 ) throws IOException
  {
    super();
    url = aURL;    
    // openConnection does not contact the server yet; the cast assumes an http or https URL, since
    // other schemes yield a URLConnection of another type.
    httpURLConnection = (HttpURLConnection) aURL.openConnection();
    
    httpURLConnection.setDoInput(true);
    // Output must be enabled before getOutputStream is called or HttpURLConnection refuses the
    // stream; with output on, the request goes out as a POST.
    httpURLConnection.setDoOutput(true);
    httpURLConnection.setUseCaches(false);
    if (logger.isDebugEnabled())
    {
      logger.debug(
        "Created connection"
          + " for URL=" + aURL.toExternalForm()
          + " -"
          + " allowUserInteraction=" + httpURLConnection.getAllowUserInteraction()
          + " followRedirects=" + httpURLConnection.getInstanceFollowRedirects()
          + " usingProxy=" + httpURLConnection.usingProxy()
        );
    }
  }

  /**
   * Writes headers to the received URLConnection; does no exception
   * conversion on URLConnection errors.
   */
  public void writeHeaders( CCMessageHeaders aHeaders
                          ) throws TransportException
  {
    if (aHeaders != null)
    {
      for (Iterator iter = aHeaders.nameIterator(); iter.hasNext(); )
      {
        String name = (String) iter.next();

	// setRequestProperty replaces any value already set under the same name, so these headers
	// override earlier request properties rather than adding to them.
	httpURLConnection.setRequestProperty(name, aHeaders.getHeader(name));
      }
    }
  }

  public OutputStream getOutputStream() throws IOException
  {
    OutputStream _result;

    _result = httpURLConnection.getOutputStream();

    return _result;
  }

  public CCMessageHeaders getResponseHeaders()
  {
    CCMessageHeaders _result = new URLConnectionHeaders( httpURLConnection );

    if (logger.isDebugEnabled())
    {
      for (Iterator i = _result.nameIterator(); i.hasNext(); )
      {
        String _name;

        _name = (String) i.next();
        logger.debug( "CCMessageHeaders:" + _name + "=" + _result.getHeader(_name) );
      }
    }

    return _result;
  }

  public InputStream getResponseStream() throws IOException
  {
    int _status;
    InputStream _result;

    // getResponseCode sends the request if that has not happened yet and blocks until the status
    // line arrives.
    _status = httpURLConnection.getResponseCode();
    
    if (_status == HttpURLConnection.HTTP_OK)
    {
      _result = httpURLConnection.getInputStream();
    }
    else
    {
      //could have been a fault
      _result = httpURLConnection.getErrorStream();
    }

    // Any status other than 200 reads the error stream, which is null when the server sent no
    // body, so callers can receive null here.
    return _result;
  }


  public int checkStatus( int[] successStatuses, int[] authRequiredStatuses
                        ) throws TransportException, IOException
  {
    int status = httpURLConnection.getResponseCode();


    // HttpURLConnection reports -1 when the reply is not valid HTTP, so no numeric status can be
    // shown in this message.
    if (status < 0) 
    {
	    //no valid HTTP status
        throw new BadResponseException( "error from returned status: "+httpURLConnection.getResponseMessage() );            
    }
    
    // The success list is checked first, so a code present in both lists counts as success, and a
    // null list matches nothing; for example, 401 with successStatuses {200} and
    // authRequiredStatuses {401} throws HttpAuthenticationRequiredException.
    boolean ok = isCodeInList( status, successStatuses );
    
    if ( ! ok) 
    {
	    if (isCodeInList( status, authRequiredStatuses ))
	    {
	      throw new HttpAuthenticationRequiredException( status, httpURLConnection.getResponseMessage() );
	    }
	    else if (status == HttpURLConnection.HTTP_NOT_FOUND) 
		{
	        // Only the 404 case appends the connection's URL, which after followed redirects is
	        // the final address rather than the one passed to the constructor.
	        throw new BadResponseException( "error from returned HTTP status: "+status+" "+httpURLConnection.getResponseMessage()+" URL="+httpURLConnection.getURL() );
	    }
	    else
	    {
	        throw new BadResponseException( "error from returned HTTP status: "+status+" "+httpURLConnection.getResponseMessage() );
	    }
    }
    
    return status;
  }

  URL getUrl()
  {
    return url;
  }

  /**
   * Linear scan that returns true at the first match; a null or empty list gives false.
   */
  private static boolean isCodeInList(int status, int[] aList)
  {
    boolean _result = false;
    if (aList != null)
    {
      for (int i=0; i<aList.length; i++)
      {
        if (aList[i] == status)
        {
          _result = true;
          break;
        }
      }
    }
    return _result;
  }
  
}
