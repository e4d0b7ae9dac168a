/*
 * Sends CCMessage objects over HTTP to the URL of an HttpEndpoint and, in sendAndReceive, builds a
 * response message from the reply. Each attempt opens a new HttpURLConnectionWrapper, writes the
 * request with a writer chosen by content type and attachment count, then checks the status
 * against the success and auth-required lists. When authentication is required, the first attempt
 * reads the challenge, adds an Authorization header built from the URL's user info and tries once
 * more. One CookieHandler per instance adds stored cookies to every request and records the
 * cookies of each response that sendAndReceive reads.
 */
package com.jalmedex.capeconnect.transport.http.client;

import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageHeaders;
import com.jalmedex.capeconnect.transport.BadResponseException;
import com.jalmedex.capeconnect.transport.ClientTransport;
import com.jalmedex.capeconnect.transport.Endpoint;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.http.HttpEndpoint;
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

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpTransport implements ClientTransport {
    /**
     * httpTransportClass has no initializer, so it is still null here; this initializer loads and
     * caches the class, and the logger initializer below reuses it.
     */
    private static final I18NHelper resources = I18NHelper.getInstance(
            (HttpTransport.httpTransportClass == null)
            ? (HttpTransport.httpTransportClass
                    = classForName("com.jalmedex.capeconnect.transport.http.client.HttpTransport"))
            : HttpTransport.httpTransportClass
    );
    private static final Logger logger = LogControl.getLogger(
            (HttpTransport.httpTransportClass == null)
            ? (HttpTransport.httpTransportClass
                    = classForName("com.jalmedex.capeconnect.transport.http.client.HttpTransport"))
            : HttpTransport.httpTransportClass
    );

    /**
     * Only 200 counts as success unless a subclass overrides getSuccessStatuses.
     */
    private static final int[] defaultSucessStatusList = new int[]{HttpURLConnection.HTTP_OK};
    private static final int[] httpAuthRequiredStatusList = new int[]{HttpURLConnection.HTTP_UNAUTHORIZED};
    /**
     * Held per transport instance, so cookies received on one call are sent on later calls through
     * the same instance to the same authority and path.
     */
    private CookieHandler cookieHandler = new CookieHandler();

    public void setConfigData(Map configdata) {
        // Not used
    }

    public Map getConfigData() {
        // Not used
        return null;
    }

    public CCMessage sendAndReceive(Endpoint aTargetEndpoint, CCMessage aMessage)
    throws TransportException {
        try {
            // Any endpoint that is not an HttpEndpoint fails here with a ClassCastException.
            URL _targetUrl = ((HttpEndpoint)aTargetEndpoint).getUrl();

            if(logger.isDebugEnabled()) {
                logger.debug("In SENDAndReceive: posting request to URL=" + hideUserInfo(_targetUrl, _targetUrl.toExternalForm())
                            + " - urlAuthority=" + hideUserInfo(_targetUrl, _targetUrl.getAuthority())
                            + " urlUserInfo=" + hideUserInfo(_targetUrl, _targetUrl.getUserInfo()));
            }

            // Passing true allows one authenticated retry; the retry itself passes false.
            return sendAndReceiveImpl(_targetUrl, aMessage, true);
        }
        catch (IOException e) {
            if(logger.isDebugEnabled()) {
                e.printStackTrace();
            }
            
            // I/O failures from the connection, writer or reader reach the caller only as
            // TransportException, with the cause kept.
            throw new TransportException(resources.msg("httptransport.error.io", e.getMessage()), e);
        }
    }

    public void send(Endpoint targetEndpoint, CCMessage message)
    throws TransportException {
        try {
            URL _targetUrl = ((HttpEndpoint)targetEndpoint).getUrl();

            if(logger.isDebugEnabled()) {
                logger.debug("In SEND: posting request to URL=" + hideUserInfo(_targetUrl, _targetUrl.toExternalForm())
                            + " - urlAuthority=" + hideUserInfo(_targetUrl, _targetUrl.getAuthority())
                            + " urlUserInfo=" + hideUserInfo(_targetUrl, _targetUrl.getUserInfo()));
            }

            // Same retry rule as sendAndReceive, but the reply body is never read, so no response
            // cookies are recorded.
            sendImpl(_targetUrl, message, true);
        } catch (IOException ioExc) {
            if(logger.isDebugEnabled()) {
                ioExc.printStackTrace();
            }
            
            throw new TransportException(resources.msg("httptransport.error.io", ioExc.getMessage()), ioExc);
        }
    }

    // Masks the URL's user info (user name and password) in text that is logged
    private static String hideUserInfo(URL url, String text) {
        String userInfo = url.getUserInfo();
        // Text is returned unchanged when it is null or the URL has no user info.
        if(text == null || userInfo == null || userInfo.length() == 0) {
            return text;
        }
        return text.replace(userInfo, "****");
    }

    public void dispose() {
    }

    protected CCMessage sendAndReceiveImpl(URL url, CCMessage aRequestMessage, boolean allowResend)
    throws TransportException, IOException {

        // A new wrapper per attempt, so a retry never reuses the connection that got the 401.
        HttpURLConnectionWrapper _connectionWrapper = new HttpURLConnectionWrapper(url);

        messageToRequest(aRequestMessage, _connectionWrapper);

        if(logger.isDebugEnabled()) {
            logger.debug("reading response in SENDAndReceive");
        }

        CCMessage _result = null;
        
        // Get response and handle any authentication required response
        try {
            // An HttpAuthenticationRequiredException from this check or from reading the reply is
            // handled by the catch below; other status failures propagate to the caller.
            _connectionWrapper.checkStatus(getSuccessStatuses(), getAuthrequiredStatuses());

            // The response is created from the request only after the status has been accepted.
            _result = aRequestMessage.createResponseMessage();

            responseToMessage(_result, _connectionWrapper);

            if(logger.isDebugEnabled()) {
                logger.debug("got response: " + _result);
            }

            // Successful send and response
            return _result;
        }
        catch(HttpAuthenticationRequiredException are) {
            if(logger.isDebugEnabled()) {
                logger.debug("got response: " + are);
            }

            // If this is a second (auth) try, give up 
            if(!allowResend) {
                if(logger.isDebugEnabled()) {
                    logger.debug("Unable to retry send - failing with error=" + are);
                }

                throw are;
            }
            
            // Try to get user+password data from URL and fail with old error if not provided
            String userData = url.getUserInfo();
            if(userData == null) {
                if(logger.isDebugEnabled()) {
                    logger.debug("No user data for the authentication response - failing with error=" + are);
                }

                throw are;
            }

            // Now deal with User credentials - write an appropriate authentication response and
            // retry send the original message
            authenticateUser(userData, aRequestMessage, _connectionWrapper);
            // The retry sends the same message, which now carries the Authorization header.
            return sendAndReceiveImpl(url, aRequestMessage, false);
        }
    }

    
    
    protected void sendImpl(URL url, CCMessage aRequestMessage, boolean allowResend)
    throws TransportException, IOException {
    	
        HttpURLConnectionWrapper _connectionWrapper = new HttpURLConnectionWrapper(url);

        messageToRequest(aRequestMessage, _connectionWrapper);
        
        // Check response for any authentication required response
        try {
        	_connectionWrapper.checkStatus(getSuccessStatuses(), getAuthrequiredStatuses());
        }
        catch(HttpAuthenticationRequiredException are) {
            if(logger.isDebugEnabled()) {
                logger.debug("got response: " + are);
            }

            // If this is a second (auth) try, give up 
            if(!allowResend) {
                if(logger.isDebugEnabled()) {
                    logger.debug("Unable to retry send - failing with error=" + are);
                }

                throw are;
            }
            
            // Try to get user+password data from URL and fail with old error if not provided
            String userData = url.getUserInfo();
            if(userData == null) {
                if(logger.isDebugEnabled()) {
                    logger.debug("No user data for the authentication response - failing with error=" + are);
                }

                throw are;
            }

            // Now deal with User credentials - write an appropriate authentication response and
            // retry send the original message
            authenticateUser(userData, aRequestMessage, _connectionWrapper);
            // Recursion with allowResend false stops after this second attempt.
            sendImpl(url, aRequestMessage, false);
        }

    }
    
    
    
    private void authenticateUser(String userData, CCMessage requestMessage, HttpURLConnectionWrapper connectionWrapper)
    throws TransportException {
        // A fresh processor per challenge, so realm, nonce and type from an earlier 401 never
        // carry over.
        HttpAuthenticationProcessor authnHandler = new HttpAuthenticationProcessor();
        
        // Look in unauthorised response headers for security/authorisation
        // challenge so we know how to respond with authenticated headers
        authnHandler.readAuthnChallengeDetails(connectionWrapper.getResponseHeaders());
        // Write an appropriate authentication response, add it to the
        // message's transport headers, and try again
        CCMessageHeaders newHeaders = authnHandler.prepareAuthnResponse(userData, requestMessage.getHeaders());
        // For Basic, userData "user:pass" becomes the header "Authorization: Basic " followed by
        // the Base64 of those bytes; a challenge type other than Basic or Digest raises
        // TransportException instead.
        requestMessage.setHeaders(newHeaders);
    }
    
    protected void messageToRequest(CCMessage aMessage, HttpURLConnectionWrapper wrapper)
    throws TransportException, IOException {
        if(logger.isDebugEnabled()) {
            logger.debug("SENDING MESSAGE\n===============\n" + aMessage.getRootPartText());
        }
        
        //cookies are handled inside httptransport, but these are set in the passed in headers
        cookieHandler.setCookies(aMessage.getHeaders(), wrapper.getUrl());

        // Cookies are set before the writer is chosen and run, so the Cookie and Cookie2 headers
        // are already in the message headers when writeFrom executes.
        MessageWriter contentWriter = getWriter(aMessage, wrapper);

        contentWriter.writeFrom(aMessage);
    }

    protected void responseToMessage(CCMessage aMessage, HttpURLConnectionWrapper aWrapper)
    throws TransportException, IOException {
        CCMessageHeaders headers = aWrapper.getResponseHeaders();
        // The request headers are replaced by the response headers before cookies are read from
        // them.
        aMessage.setHeaders(headers);
        
        //cookies are handled inside httptransport, but these are set in the headers
        cookieHandler.handleCookies(aMessage.getHeaders(), aWrapper.getUrl());
        
        // The reader is chosen from the response content type, so the headers must be set before
        // this call.
        MessageContentReader contentReader = getContentReader(headers, aWrapper);
        //throws transport exception if such a reader can not be created.
        contentReader.readContentTo(aMessage);
        
        if(logger.isDebugEnabled()) {
            logger.debug("MESSAGE RECEIVED\n===============\n" + aMessage.getRootPartText());
        }
    }

    protected MessageWriter getWriter(CCMessage message, HttpURLConnectionWrapper aWrapper)
    throws TransportException {
        MessageWriter result = null;

        // The match is exact and case-sensitive, so "application/dime; x=y" or "Application/DIME"
        // falls through to the text or MIME writers.
        if("application/dime".equals(message.getHeaders().getHeader("content-type"))) {
            result = new DIMEMessageWriter(aWrapper, aWrapper);
        } else if(message.getAttachmentCount() == 0) {
            // Messages without attachments are written as UTF-8 text.
            result = new TextMessageWriter(aWrapper, "UTF-8", aWrapper);
        } else {
            result = new MIMEMessageWriter(aWrapper, aWrapper);
            if(message.getAttachmentCount() > 0){
                // A message with attachments asks the server to close the connection after the
                // MIME request.
                message.getHeaders().setHeader("connection", "close");
            }
        }

        if (result == null) {
            String _contentType = message.getHeaders().getHeader("content-type");
            throw new TransportException(resources.msg("httptransport.error.writernotfound", _contentType));
        }
        
        return result;
    }

    protected MessageContentReader getContentReader(CCMessageHeaders aHeaders,
                                                    HttpURLConnectionWrapper aWrapper)
    throws TransportException, IOException {
        String contentType = aHeaders.getHeader("content-type");
        // A reply without a content type cannot be read and is rejected as a bad response.
        if(contentType == null) {
            throw new BadResponseException(resources.msg("httptransport.error.missing.contentype"));
        }
        
        // Matching is done on the lowercased type, so "Text/XML; charset=UTF-8" still selects the
        // text reader; the encoding is also taken from this lowercased value.
        String lcType = contentType.toLowerCase();

        MessageContentReader result = null;

        if(lcType.startsWith("text/xml")) {
            // -1 is passed when the reply has no content-length header.
            int _contentLength = -1;
            String _contentLengthStr = aHeaders.getHeader("content-length");
            if(_contentLengthStr != null) {
                try {
                    // A value such as "12a" fails to parse and is reported as BadResponseException
                    // carrying the raw header.
                    _contentLength = Integer.parseInt(_contentLengthStr);
                } catch(Exception e) {
                    throw new BadResponseException("content-length=" + _contentLengthStr, e);
                }
            }
            // UTF-8 is handed to HttpUtils as the default encoding.
            String _encoding = HttpUtils.getContentTypeCharEncoding(lcType, "UTF-8");
            result = new TextContentReader(aWrapper.getResponseStream(), _contentLength, _encoding);
        } else if(lcType.startsWith("multipart/related")) {
            result = new MIMEContentReader(aWrapper.getResponseStream(), aHeaders);
        } else if(lcType.startsWith("application/dime")) {
            result = new DIMEContentReader(aWrapper.getResponseStream(), aHeaders);
        }

        if(result == null) {
            // Any other type, for example "application/json", has no reader and ends the call with
            // TransportException.
            throw new TransportException(resources.msg("httptransport.error.unsupported.contentype", contentType));
        }
        
        return result;
    }

    /**
     * This defines the outcome of the send operation.
     * By default only the status 200 is
     * considered successful - but this may be overriden
     * @return array of successful HTTP [return code] values
     */
    protected int[] getSuccessStatuses() {
        // The shared static array is returned directly, so overrides or callers must not change
        // its contents.
        return defaultSucessStatusList;
    }

    /**
     * The HTTP statuses that mean authentication is required
     * (401 only).
     * @return array of HTTP [return code] values requiring authentication
     */
    private int[] getAuthrequiredStatuses() {
        // Also a shared static array; it is private, so subclasses cannot change which statuses
        // start the authentication retry.
        return httpAuthRequiredStatusList;
    }
    
    static Class httpTransportClass;

    /**
     * A missing class is reported as NoClassDefFoundError, which stops static initialization of
     * the class.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
