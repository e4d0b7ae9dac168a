package com.jalmedex.capeconnect.transport.http.server;

import com.jalmedex.capeconnect.application.ApplicationContext;
import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.application.CallContextFactory;
import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageFactory;
import com.jalmedex.capeconnect.message.CCMessageHeaders;
import com.jalmedex.capeconnect.soap.RequestUri;
import com.jalmedex.capeconnect.transport.BadRequestException;
import com.jalmedex.capeconnect.transport.EndpointFactory;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.TransportReaderWriter;
import com.jalmedex.capeconnect.transport.http.HttpUtils;
import com.jalmedex.capeconnect.transport.http.TextMessageWriter;
import com.jalmedex.capeconnect.transport.io.MessageContentReader;
import com.jalmedex.capeconnect.transport.io.MessageWriter;
import com.jalmedex.capeconnect.transport.io.TextContentReader;
import com.jalmedex.capeconnect.transport.io.dime.DIMEContentReader;
import com.jalmedex.capeconnect.transport.io.dime.DIMEMessageWriter;
import com.jalmedex.capeconnect.transport.io.mime.MIMEContentReader;
import com.jalmedex.capeconnect.transport.io.mime.MIMEMessageWriter;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.ProductInfo;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.utils.collections.EnumerationIterator;

import java.io.IOException;
import java.net.URL;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Iterator;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

/***
 * Implementation of a reader/writer of the CC Message 
 * over HTTP.  
 *  
 * It reads HTTP requests and writes responses through the server's
 * request/response.
 */
public class SOAPHttpRequestResponseReaderWriter implements TransportReaderWriter, 
                                                            MessageWriter.HeaderWriter {

	private static final Logger logger = LogControl.getLogger(SOAPHttpRequestResponseReaderWriter.class);
	private static final I18NHelper resources = I18NHelper.getInstance(SOAPHttpRequestResponseReaderWriter.class);
	
	private static final String QUOTE = "\""; 
	
  protected HttpRequestResponse requestResponse;
  protected String requestCharEncoding;
	protected final String pathInContext;
	private String requestContentTypeLC;
  
  /**
   * Stays "Unknown" if the product ident cannot be loaded. Otherwise it takes the form
   * "Name/Version #Build".
   */
  private static String VERSION_INFO = "Unknown";
  static {
  	try {
  		ProductInfo _info = ProductInfo.loadProductIdent();
  		VERSION_INFO =  
  			new StringBuffer().append(_info.getProductName()).append("/")
  						      		.append(_info.getProductVersion())
  						      		.append(" #").append(_info.getBuildNumber())
  						      		.toString();
  	
  	} catch (IOException e) {

  	}
  }
  
  /**
   * Constructor for the reader/writer.
   * We need to keep hold of the pathInContext as this is the application name 
   * on the server.
   *    
   * @param aPathInContext - the server Application.
   * @param anEvent - the http request/response.
   */
  public SOAPHttpRequestResponseReaderWriter(String aPathInContext, HttpRequestResponse anEvent) {
    // The Server header is set at construction, so it appears on every response, including error
    // responses.
    pathInContext = aPathInContext;
    requestResponse = anEvent;
 		
    // set server version information in the response
		requestResponse.setHeader("Server", VERSION_INFO);
  }
  
  /**
   * Read an incoming request into a CCMessage.
   * 
   * @param aRequest - the blank CCMessage.
   */
  public void requestToMessage(CCMessage aRequest) throws TransportException {
    // determine app name
    String _appName = ( pathInContext.startsWith("/") 
                        ? pathInContext.substring(1) 
                        : pathInContext ); 
    // normalise appName -- allow requests to <appName>/*
    String _extraPathInfo = "";
    // _slash > 0 splits "orders/v1/x" into app name "orders" and extra path "/v1/x". A slash at
    // index 0 (from "//x") is not split, so the app name stays "/x".
    int _slash = _appName.indexOf("/"); 
    if (_slash > 0) {
      _extraPathInfo = _appName.substring(_slash);
      _appName = _appName.substring(0, _slash);
    }
    aRequest.setAppName(_appName);
    
    // read headers
    CCMessageHeaders _headers = readRequestHeaders();
    aRequest.setHeaders(_headers);
    
    // set additional info in call context
    CallContext _callContext = aRequest.getCallContext();
    _callContext.setProperty("_h_", requestResponse.getRemoteHost());
    // get session id from the request
    _callContext.setSessionID(requestResponse.getSessionId());
    // Principal from http basic auth
    Principal _principal = requestResponse.getUserPrincipal();
    // The caller principal is set only when one is present; null is never passed on.
    if (_principal != null)
    	_callContext.setCallerPrincipal(_principal);
    // extra path info
    _callContext.setProperty("_p_i_", _extraPathInfo);
    
    // parse the SOAP request URI (operation name)
    String _soapActionStr = _headers.getHeader("SOAPAction");
    if (_soapActionStr != null) {
      _soapActionStr = _soapActionStr.trim();
      // remove leading & trailing "
      if (_soapActionStr.length() > 1 && _soapActionStr.startsWith(QUOTE) && _soapActionStr.endsWith(QUOTE))
      	_soapActionStr = _soapActionStr.substring(1, _soapActionStr.length() - 1);
    }
    // _soapActionStr is still null here when the request has no SOAPAction header.
    RequestUri _requestUri = RequestUri.createFrom(_soapActionStr);
    _callContext.setProperty("_r_u_", _requestUri);
    
    // parse the endpoint URL
    _callContext.setProperty("_r_e", EndpointFactory.create(requestResponse.getRequestURL()));
    
    // The reader is chosen only after the call context is filled in. A missing or unsupported
    // content type raises BadRequestException at this point.
    MessageContentReader _contentReader = getMessageContentReader(_headers);
    _contentReader.readContentTo(aRequest);
  }

  /**
   * Read the response CCMessage and write it to the 
   * requestResponse.
   * 
   * Simple - there is a byte representation of my response, pass that as the
   * http response.
   * 
   * @param aResponse the response message, or null for an empty response
   */
  public void messageToResponse(CCMessage aResponse) throws TransportException {
	  // A null response gives status 200, or the call context's "_http_ok_code_" value, with an
	  // empty text/xml body.
	  if (aResponse == null) {
		  // no response message: return 200 with an empty body
		  requestResponse.setStatus(getHttpStatus("_http_ok_code_", HttpServletResponse.SC_OK));
		  requestResponse.setHeader("content-type", "text/xml");
		  requestResponse.setContentLength(0);
	  } else {
	  
	    MessageWriter contentWriter = getMessageWriter(aResponse);
	    
	    // set error code for soap faults 
	    if(aResponse.isFault()) {
	    	// Faults default to 500, but the call context's "_http_error_code_" can override this.
	    	// The status is set before writeFrom because the status line precedes any body output.
	    	requestResponse.setStatus(getHttpStatus("_http_error_code_", HttpServletResponse.SC_INTERNAL_SERVER_ERROR));	    	
	    } else {
	    	requestResponse.setStatus(getHttpStatus("_http_ok_code_", HttpServletResponse.SC_OK));
	    }
	
	    contentWriter.writeFrom(aResponse);
	    
	    // flush the output for fault responses
	    if(aResponse.isFault()) {
	    	// Flush failures are swallowed so that setHandled below still runs.
	    	try {
	    		requestResponse.getOutputStream().flush();
	    	} catch (IOException e) {
	    		//just ignore any exception
	    	}
	    }
	  }

    // Both the empty and the written paths mark the exchange as handled.
    requestResponse.setHandled(true);
  }
  
  /**
   * Utility method to retrieve an http status code 
   * either the default as specified or a status code from the
   * call context
   * 
   * @param property the call context property holding the status code
   * @param dflt the default status code
   * @return the status code to use
   */
  protected int getHttpStatus(String property, int dflt) {
	  // Uses the current thread's call context. dflt applies when that context gives no overriding
	  // value.
	  CallContext ctx = CallContextFactory.getCurrentContext();
	  //check the context for an overriding status code
	  return TypeUtils.getint(ctx.getProperty(property), dflt);
  }
  /**
   * Handle transport exception response.. 
   * For now, for the http server we log the exception and return a status
   * code 500 to the receiver of the exception.
   * 
   * @param aTransportException raised during the reading of the request or writing 
   * of the request.
   * @param aResponse a soap fault to return to the client caller, if available or null.
   * @param aRequest the original request.
   *   
   */
  public void errorToResponse(TransportException aTransportException, 
                              CCMessage aResponse, 
                              CCMessage aRequest) {
    // aResponse and aRequest are not used. The status is always 500, with no call-context override
    // and no body.
    logger.error( resources.msg("httpeventrw.error.response", aTransportException.getMessage()),
                  aTransportException );
    
    // there was an exception so returning error
    requestResponse.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    requestResponse.setHandled(true);
  }
   
  // -- MessageWriter.HeaderWriter interface --------------------------------
  
  /**
   * Allow the writers to write protocol specific headers.
   * In this case, we have to extract the transport headers from the
   * message headers and write them as http headers.
   * 
   * @param aHeaders
   */
  public void writeHeaders(CCMessageHeaders aHeaders) throws TransportException {
    // removeHeader takes content-type and content-length out of the caller's headers so the loop
    // below does not copy them a second time as plain headers.
    if (aHeaders == null)
      return;
    
    // copy the content type to the response
    String contentType = aHeaders.removeHeader("content-type");
    if (contentType != null) {
      requestResponse.setContentType(contentType);
    }
    
    // copy the content length to the response, ignoring invalid values
    String contentLength = aHeaders.removeHeader("content-length");
    if (contentLength != null) {
      try {
        // A non-numeric length is ignored and no content length is set.
        requestResponse.setContentLength(Integer.parseInt(contentLength));
      } catch (Exception ignore) {}
    }
    
    // now copy over the additional headers
    Iterator iter = aHeaders.nameIterator();
    while(iter.hasNext()) {
      String name = (String)iter.next();
      requestResponse.setHeader(name, aHeaders.getHeader(name));
    }
    
    // The session cookie is added while headers are being written, before any body output, using
    // the current thread's call context.
    handleSessionCookies(null);
  }
  
  // -- protected methods ---------------------------------------------------
  
  /***
   * Read the request headers from the request.
   */
  protected CCMessageHeaders readRequestHeaders() throws TransportException {
    // The headers are backed by the live request, so each lookup goes to requestResponse instead
    // of a copied snapshot.
    return CCMessageFactory.getInstance().createHeaders(new CCMessageHeaders.Backend() {
      /**
       * Return the header with the specified name from the request.
       */
      public String getHeader(String name) {
        return requestResponse.getHeader(name);
      }

      /**
       * Return an Iterator over the headers in the request.
       */
      public Iterator nameIterator() {
        Enumeration _names = requestResponse.getHeaderNames();
        return new EnumerationIterator(_names);
      }
    });
    
  }
  
  /*** 
   * Select the approriate Message Readers to read the request.
   * 
   * @param aHeaders - request headers
   * @return the requests' MessageContentReader.
   */
  protected MessageContentReader getMessageContentReader(CCMessageHeaders aHeaders) throws TransportException {
    String _reqContentType = aHeaders.getHeader("content-type");
    if (_reqContentType == null) {
      throw new BadRequestException(resources.msg("httpeventrw.error.contenttype", "content-type"));
    }
    
    // Lower-casing makes the prefix tests below case-insensitive. The field also keeps the value
    // for the error message in getMessageWriter.
    requestContentTypeLC = _reqContentType.toLowerCase();
    MessageContentReader _result = null;
    
    try {
      if (requestContentTypeLC.startsWith("text/xml")) {
        // Only text/xml requests record a character encoding, defaulting to UTF-8. The response
        // writer reuses this encoding.
        requestCharEncoding = HttpUtils.unquoteCharEncoding(requestResponse.getCharacterEncoding());
        if (requestCharEncoding == null) {
          // default to UTF-8 when no char encoding is set
          requestCharEncoding = "UTF-8";
        }
        _result = new TextContentReader(requestResponse.getInputStream(),
                                        requestResponse.getContentLength(),
                                        requestCharEncoding);
      } else if (requestContentTypeLC.startsWith("multipart/related")) {
        _result = new MIMEContentReader(requestResponse.getInputStream(), aHeaders);
      } else if (requestContentTypeLC.startsWith("application/dime")) {
      	_result = new DIMEContentReader(requestResponse.getInputStream(), aHeaders);
      }
    } catch (IOException e) {
      throw new TransportException(e.getMessage(), e); 
    }
    // Reached when the content type is not one of text/xml, multipart/related or application/dime.
    if (_result == null)
      throw new BadRequestException(resources.msg("httpeventrw.error.contenttype.unsupported", _reqContentType));
    
    return _result;
  }
  
  /**
   * Determine the response content type type.
   * 
   * @param aResponse the response message.
   * @return MessageWriter for the response.
   */
  protected MessageWriter getMessageWriter(CCMessage aResponse) throws TransportException {
    MessageWriter _result = null;

    // This is an exact, case-sensitive match, so a content type carrying parameters does not
    // select DIME. Plain text is used only when there are no attachments; otherwise the response
    // is written as MIME.
    if ("application/dime".equals(aResponse.getHeaders().getHeader("content-type"))) {
    	_result = new DIMEMessageWriter(requestResponse, this);
    } else  if (aResponse.getAttachmentCount() == 0) {
      // requestCharEncoding is still null when the request was not text/xml, so the response then
      // falls back to UTF-8.
      if (requestCharEncoding == null) {
        // default to UTF-8 when no char encoding is set
        requestCharEncoding = "UTF-8";
      }
      _result = new TextMessageWriter(requestResponse, requestCharEncoding, this);
    } else {
      _result = new MIMEMessageWriter(requestResponse, this);
    }
    
    if (_result == null)
      throw new TransportException(resources.msg("soaphttpreqrespRW.error.unsupported.contentype", requestContentTypeLC));
    
    return _result;
  }
  
  protected void handleSessionCookies(CallContext aContext) {
    if (aContext == null) {
      aContext = CallContextFactory.getCurrentContext();
    }
    // A cookie is sent only when there is an application context, a session id, and a timeout > 0.
    // For example, a timeout of 1800 gives a cookie that expires after 1800 seconds.
    ApplicationContext _appCtx = aContext.getApplicationContext();
    String _sessionId = aContext.getSessionID();
    if (_appCtx != null 
        && _sessionId != null 
        && _appCtx.getSessionTimeoutSeconds() > 0) {
      
      Cookie _cookie = new Cookie(HttpRequestResponse.CC_SESSION_ID, _sessionId);
      _cookie.setMaxAge(_appCtx.getSessionTimeoutSeconds());
      
      try {
        URL _url = new URL(requestResponse.getRequestURL());
          _cookie.setDomain(_url.getHost());
          _cookie.setPath(_url.getPath());
          requestResponse.addCookie(_cookie, false);
      } catch (Exception e) {
        logger.warning("Error setting cookie domain and path", e);
      }
    }
  }

}
