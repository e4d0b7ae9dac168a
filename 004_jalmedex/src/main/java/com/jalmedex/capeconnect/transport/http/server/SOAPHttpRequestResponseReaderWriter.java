/*
 * Translates between an HTTP server exchange and a CCMessage for SOAP traffic. requestToMessage
 * derives the application name, extra path, host, session, principal and SOAPAction from the
 * request and stores them on the call context. It then picks a body reader by request content
 * type: text, MIME or DIME. messageToResponse picks a matching writer and sets the HTTP status,
 * and the writers receive this object as their header writer. The request character encoding is
 * recorded while reading and reused for a text reply; if no text/xml request was read first, the
 * reply defaults to UTF-8.
 */
package com.jalmedex.capeconnect.transport.http.server;

import com.jalmedex.capeconnect.application.ApplicationContext;
import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.application.CallContextFactory;
import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageFactory;
import com.jalmedex.capeconnect.message.CCMessageHeaders;
import com.jalmedex.capeconnect.soap.RequestUri;
import com.jalmedex.capeconnect.transport.BadRequestException;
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
import com.jalmedex.utils.collections.EnumerationIterator;

import java.io.IOException;
import java.net.URL;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Iterator;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

public class SOAPHttpRequestResponseReaderWriter 
    implements TransportReaderWriter, MessageWriter.HeaderWriter {

    private static final Logger logger =
            LogControl.getLogger(SOAPHttpRequestResponseReaderWriter.class);
    private static final I18NHelper resources =
            I18NHelper.getInstance(SOAPHttpRequestResponseReaderWriter.class);

    private static final String QUOTE = "\"";
    
    
    protected final String pathInContext;
    protected String requestCharEncoding;
    protected HttpRequestResponse requestResponse;

    private String requestContentTypeLC;

    /**
     * Stays "Unknown" when the product ident cannot be loaded, because the IOException is
     * swallowed.
     */
    private static String VERSION_INFO = "Unknown";
    static {
        try {
            ProductInfo _info = ProductInfo.loadProductIdent();
            // Builds a value shaped as product name, a slash, version, then " #" and build number.
            VERSION_INFO = new StringBuffer().
                    append(_info.getProductName()).
                    append("/").
                    append(_info.getProductVersion()).
                    append(" #").
                    append(_info.getBuildNumber()).toString();
        } catch (IOException e) {} 
    }
    
    
    /**
     * Every instance stamps the Server header on the response as soon as it is built.
     */
    public SOAPHttpRequestResponseReaderWriter(String aPathInContext, HttpRequestResponse anEvent) {
        pathInContext = aPathInContext;
        requestResponse = anEvent;
        requestResponse.setHeader("Server", VERSION_INFO);
    }
    
    
    public void requestToMessage(CCMessage aRequest) throws TransportException {
        // Splits the path after one leading slash is dropped: "/orders/v1/x" becomes
        // "orders/v1/x", the slash at index 6 gives app "orders" and extra path "/v1/x". With no
        // further slash the extra path stays "".
        String _appName = pathInContext.startsWith("/")?pathInContext.substring(1):pathInContext;
        String _extraPathInfo = "";
        int _slash = _appName.indexOf("/");
        if(_slash > 0) {
            _extraPathInfo = _appName.substring(_slash);
            _appName = _appName.substring(0, _slash);
        }
        aRequest.setAppName(_appName);
        // Headers must be set before the content reader is chosen, since the reader looks up
        // content-type through them.
        CCMessageHeaders _headers = readRequestHeaders();
        aRequest.setHeaders(_headers);
        CallContext _callContext = aRequest.getCallContext();
        // Stores the host, the extra path (under "_p_i_") and later the RequestUri (under "_r_u_")
        // as call-context properties.
        _callContext.setProperty("_h_", requestResponse.getHost());
        // May be null when the request carries no session cookie.
        _callContext.setSessionID(requestResponse.getSessionId());
        Principal _principal = requestResponse.getUserPrincipal();
        // Only a present principal is set, so an absent one leaves the context's existing value
        // alone.
        if(_principal != null) {
            _callContext.setCallerPrincipal(_principal);
        }
        _callContext.setProperty("_p_i_", _extraPathInfo);
        
        String _soapActionStr = _headers.getHeader("SOAPAction");
        if(_soapActionStr != null) {
            _soapActionStr = _soapActionStr.trim();
            // Remove quotes if necessary
            if((_soapActionStr.length() > 1)
                    && _soapActionStr.startsWith(QUOTE) 
                    && _soapActionStr.endsWith(QUOTE))
            {
                _soapActionStr = _soapActionStr.substring(1, _soapActionStr.length()-1);
            }
        }
        
        // Receives null when the request had no SOAPAction header.
        RequestUri _requestUri = RequestUri.createFrom(_soapActionStr);            
        _callContext.setProperty("_r_u_", _requestUri);                                    
        
        MessageContentReader _contentReader = getMessageContentReader(_headers);
        _contentReader.readContentTo(aRequest);
        
    }

    public void messageToResponse(CCMessage aResponse) throws TransportException {
        // A missing response message still yields 200 with an empty text/xml body.
        if(aResponse == null) {
            // no response message: send an empty text/xml body
            requestResponse.setStatus( HttpServletResponse.SC_OK );
            requestResponse.setHeader( "content-type", "text/xml" );
            requestResponse.setContentLength( 0 );

        } else {
            MessageWriter contentWriter = getMessageWriter(aResponse);
    
            // SOAP faults are reported with HTTP 500 and all other responses with 200; the status
            // is set before the writer emits any body.
            if(aResponse.isFault()) {
                // SOAP faults have HTTP INTERNAL server error
                requestResponse.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            } else {
                requestResponse.setStatus(HttpServletResponse.SC_OK);
            }
            contentWriter.writeFrom(aResponse);
        }

        // Not reached if writing throws, so the exchange is then left unmarked as handled.
        requestResponse.setHandled(true);
    }

    public void errorToResponse(TransportException aTransportException, CCMessage aResponse, CCMessage aRequest) {
        logger.error(
                resources.msg("httpeventrw.error.response", aTransportException.getMessage()),
                aTransportException); 
        // Sends status 500 and marks the exchange handled without writing a body.
        requestResponse.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        requestResponse.setHandled(true);
    }

    public void writeHeaders(CCMessageHeaders aHeaders) throws TransportException {
        if(aHeaders == null) return;
        
        // content-type and content-length are removed from the caller's header set, so the loop
        // below does not copy them again as plain headers.
        String contentType = aHeaders.removeHeader( "content-type" );
        if( contentType != null ) {
            requestResponse.setContentType( contentType );
        }
        String contentLength = aHeaders.removeHeader( "content-length" );
        if( contentLength != null ) {
            // A non-numeric length is dropped silently and no content length is set.
            try {
                requestResponse.setContentLength( Integer.parseInt( contentLength ) );
            } catch( Exception _ex ) {}
        }
    
        Iterator iter = aHeaders.nameIterator();
        while( iter.hasNext() ) {
            String name = (String) iter.next();
            requestResponse.setHeader( name, aHeaders.getHeader(name) );
        }
        
        // Passing null makes the session-cookie step use the current call context.
        handleSessionCookies(null);
    }
    
    protected CCMessageHeaders readRequestHeaders() throws TransportException {
        // The backend delegates each lookup and name listing to the live request instead of
        // copying headers up front.
        return CCMessageFactory.getInstance().createHeaders(
            new CCMessageHeaders.Backend() {
                public String getHeader(String aName) {
                    return requestResponse.getHeader(aName);
                }
    
                public Iterator nameIterator() {
                    Enumeration _names = requestResponse.getHeaderNames();
                    return new EnumerationIterator(_names);
                }
            }
        );
    }

    protected MessageContentReader getMessageContentReader(CCMessageHeaders aHeaders) throws TransportException {
        String _reqContentType = aHeaders.getHeader("content-type");
        if(_reqContentType == null) {
            throw new BadRequestException(
                    resources.msg("httpeventrw.error.contenttype", "content-type")
            );
        }
        // Lowercased once and kept in a field for prefix matching here and for the error text in
        // getMessageWriter.
        requestContentTypeLC = _reqContentType.toLowerCase();
        
        MessageContentReader _result = null;
        try {
            // Prefix matches let parameters follow the type, so "text/xml; charset=x" still
            // selects the text reader.
            if(requestContentTypeLC.startsWith("text/xml")) {
                requestCharEncoding = 
                    HttpUtils.unquoteCharEncoding(requestResponse.getCharacterEncoding());
                // Falls back to UTF-8 when the request declares no charset.
                if(requestCharEncoding == null) {
                    requestCharEncoding = "UTF-8";
                }
                _result = new TextContentReader(
                        requestResponse.getInputStream(),
                        requestResponse.getContentLength(),
                        requestCharEncoding);
            } else if(requestContentTypeLC.startsWith("multipart/related")) {
                _result = new MIMEContentReader(requestResponse.getInputStream(), aHeaders);
            } else if(requestContentTypeLC.startsWith("application/dime")) {
                _result = new DIMEContentReader(requestResponse.getInputStream(), aHeaders);
            }
        } catch(IOException e) {
            // Stream failures are rethrown as TransportException with the cause kept.
            throw new TransportException(e.getMessage(), e);
        }
        
        // Any other content type, such as application/json, is rejected as a bad request.
        if(_result == null) {
            throw new BadRequestException(
                    resources.msg("httpeventrw.error.contenttype.unsupported",_reqContentType)
            );
        }
        
        return _result;
    }


    protected MessageWriter getMessageWriter(CCMessage aResponse) throws TransportException {
        MessageWriter _result = null;

        // Exact, case-sensitive match, so a DIME type with parameters or other casing falls
        // through to the text/MIME choice.
        if("application/dime".equals(aResponse.getHeaders().getHeader("content-type"))) {
            _result = new DIMEMessageWriter(requestResponse, this);
        } else {
            // Mime or normal text ?
            if (aResponse.getAttachmentCount() == 0) {
                // Covers replies where no text/xml request body set the encoding.
                if (requestCharEncoding == null) {
                    requestCharEncoding = "UTF-8";
                }
                _result = new TextMessageWriter(
                        requestResponse, requestCharEncoding, this);
            } else {
                _result = new MIMEMessageWriter(requestResponse, this);
            }
        }
        
        if(_result == null) {
            throw new TransportException(
                resources.msg("soaphttpreqrespRW.error.unsupported.contentype", requestContentTypeLC)
            );
        }
        
        return _result;
    }
    
    
    /**
     * A cookie is only added when there is an application context, a session id and a positive
     * session timeout; the cookie's max age equals that timeout.
     */
    protected void handleSessionCookies(CallContext aContext) {
        if(aContext == null) {
            aContext = CallContextFactory.getCurrentContext();
        }
        ApplicationContext _appCtx = aContext.getApplicationContext();
        String _sessionId = aContext.getSessionID();
        if((_appCtx != null) && (_sessionId != null) && (_appCtx.getSessionTimeoutSeconds() > 0)) {
            // Same name that getSessionId reads, so the next request brings the session back.
            Cookie _cookie = new Cookie("ccsessionid", _sessionId);
            _cookie.setMaxAge(_appCtx.getSessionTimeoutSeconds());
            /*
             * Work out the domain and path
             */
            try {
                URL _url = new URL(requestResponse.getRequestURL());
                _cookie.setDomain(_url.getHost());
                _cookie.setPath(_url.getPath());

                requestResponse.addCookie(_cookie, false);
            } catch(Exception e) {
                logger.warning("Error setting cookie domain and path", e);
            }
            
        }
    }
}
