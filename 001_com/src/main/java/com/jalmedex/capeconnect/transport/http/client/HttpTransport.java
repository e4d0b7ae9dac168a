/*
 * Sends a CCMessage to the URL of an HttpEndpoint and, for request/response calls, turns the HTTP
 * reply into a response CCMessage. Each attempt in sendWithRetry calls sendImpl. sendImpl opens a
 * fresh client from ConnectionWrapperFactory, writes the request with a writer chosen by content
 * type and attachments, and checks the status against the success list (200, 202, 204) and the
 * authentication list (401). It then builds the response from the reply headers and a body reader
 * chosen by content type. A 401 is answered once with credentials from the URL user info. The
 * config and the cookie handler are per instance, and the defaults are loaded from a properties
 * resource when the class initializes.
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
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;

/**
 * This class provides the HTTP client transport layer for CapeConnect, supporting both
 * request/response and one-way sends.
 */
public class HttpTransport implements ClientTransport {

    private static final I18NHelper resources = I18NHelper.getInstance(HttpTransport.class);
    private static final Logger logger = LogControl.getLogger(HttpTransport.class);

    /**
     * These statuses count as success. A 202 or 204 usually has no content type, so
     * responseToMessage returns a message with headers only.
     */
    private static final int[] defaultSucessStatusList = new int[]{200, 202, 204};
    /**
     * These statuses go to checkStatus as needing authentication, and sendImpl answers the
     * HttpAuthenticationRequiredException it catches.
     */
    private static final int[] httpAuthRequiredStatusList = new int[]{401};
    /**
     * There is one handler per transport, used by every send on this instance. The send paths are
     * not synchronized, so concurrent sends share it.
     */
    private CookieHandler cookieHandler = new CookieHandler();

    /**
     * This stays the empty map unless the static block below loads the properties resource.
     */
    private static Map defaultConfigData = Collections.EMPTY_MAP;

    static {
        try {
            // The resource name is resolved against this class's package. A null stream means the
            // resource is absent, and the defaults stay empty.
            InputStream iStream = HttpTransport.class.getResourceAsStream("HttpTransport.properties");
            if (iStream != null) {
                try {
                    Properties properties = new Properties();
                    properties.load(iStream);
                    defaultConfigData = properties;
                } finally {
                    // The stream is closed even when load throws.
                    iStream.close();
                }
            }
        } catch (Exception exc) {
            // A load failure is only logged, so the class still initializes with the empty
            // defaults.
            logger.error(resources.msg("httptransport.error.init.default", HttpTransport.class.getPackage() + "." + "HttpTransport.properties", exc.getMessage()), exc);
        }
    }

    /**
     * Field initializers run after the static block, so each instance starts from the loaded
     * defaults.
     */
    private HttpConfig httpConfig = new HttpConfig(defaultConfigData);

    public HttpTransport() {
        super();
    }


    /**
     * Passing null restores the defaults. Only this setter is synchronized; getConfigData and the
     * send paths read httpConfig without locking.
     */
    public synchronized void setConfigData(Map configData) {
        httpConfig.setProperties((configData == null) ? (defaultConfigData) : configData);
    }

    public Map getConfigData() {
        return httpConfig.getProperties();
    }

    public CCMessage sendAndReceive(Endpoint aTargetEndpoint, CCMessage aMessage) throws TransportException {
        return sendWithRetry(aTargetEndpoint, aMessage, false);
    }

    /**
     * A one-way send still goes through the same path, including the status check and response
     * parsing; the resulting message is just discarded.
     */
    public void send(Endpoint aTargetEndpoint, CCMessage aMessage) throws TransportException {
        sendWithRetry(aTargetEndpoint, aMessage, true);
    }


    public void dispose() {
    }


    protected CCMessage sendWithRetry(Endpoint aTargetEndpoint, CCMessage aMessage, boolean isOneWay) throws TransportException {
        CCMessage result = null;
        try {
            // The cast sits inside the try, so an endpoint that is not an HttpEndpoint ends up as
            // a TransportException from the outer catch.
            final URL _targetUrl = ((HttpEndpoint) aTargetEndpoint).getUrl();
            if (logger.isDebugEnabled()) {
                String _userInfo = _targetUrl.getUserInfo();
                logger.debug("In SENDAndReceive: posting request to URL=" +
                        hideUserInfo(_targetUrl.toExternalForm(), _userInfo) + " -" +
                        " urlAuthority=" + hideUserInfo(_targetUrl.getAuthority(), _userInfo) +
                        " urlUserInfo=" + ((_userInfo == null) ? null : "****"));
            }
            // The retries value counts extra attempts: a value of 2 gives at most 3 sends.
            int configRetries = httpConfig.getRetries();
            int retries = configRetries;
            // Trace with retries=2: the send fails, the loop sleeps and retries becomes 1; it
            // fails again, sleeps and retries becomes 0; the third failure finds retries==0 and
            // reaches throw e.
            while (retries >= 0) {
                try {
                    result = sendImpl(_targetUrl, aMessage, true, isOneWay);
                    break; // exit the retry loop as we had success - return to the caller
                } catch (Exception e) {
                    // Retries are logged only when some are configured and logging is enabled. The
                    // attempt number is configRetries - retries + 1, so the first failure with 2
                    // retries reports 1 of 3.
                    if (configRetries > 0 && httpConfig.getLogRetries()) {
                        // The last attempt uses the message that says no retry follows.
                        String key = (retries == 0) ? "httptransport.retriable.send.noretry" : "httptransport.retriable.send.retry";
                        logger.warning(resources.msg(key,
                                new Object[]{String.valueOf(httpConfig.getRetries() - retries + 1), String.valueOf(httpConfig.getRetries() + 1),
                                        hideUserInfo(_targetUrl.toExternalForm(), _targetUrl.getUserInfo()), e.getMessage(), String.valueOf(httpConfig.getRetryDelay())}));
                    }
                    if (retries > 0) {
                        try {
                            // An interrupt during the delay skips the decrement and continue, so
                            // the original exception is thrown with no further attempts.
                            Thread.sleep(httpConfig.getRetryDelay());
                            retries--;
                            continue;
                        } catch (InterruptedException ie) {
                            // ignore this exception - rethrow the original exception, which will bubble up to the caller
                        }
                    }
                    throw e;
                }
            }
        } catch (Exception e) {
            if (logger.isDebugEnabled()) {
                e.printStackTrace();
            }
            // Every failure, including a TransportException from sendImpl, is wrapped again here
            // with the endpoint URI.
            throw new TransportException(
                    resources.msg("httptransport.error.io", aTargetEndpoint.getUri(), e.getMessage()), e);
        }
        return result;
    }

    /**
     * Masks the user info (credentials) of a URL inside the given text so it can be logged.
     */
    private static String hideUserInfo(String text, String userInfo) {
        return (text == null || userInfo == null) ? text : text.replace(userInfo + "@", "****@");
    }

    protected CCMessage sendImpl(URL url, CCMessage aRequestMessage, boolean allowResend, boolean isOneWay) throws TransportException, IOException {
        // Every call, including the authenticated resend, gets its own client, and the finally
        // below closes it.
        final IHttpClient _connectionWrapper = ConnectionWrapperFactory.create(url, httpConfig);
        CCMessage _result = null;

        try {
            // The request is written before checkStatus. For HttpURLConnectionWrapper, checkStatus
            // reads the response code, which completes the exchange.
            messageToRequest(aRequestMessage, _connectionWrapper);

            if (logger.isDebugEnabled()) {
                logger.debug("reading response in SENDAndReceive");
            }
            // Any status outside the success list throws here, so no response message is built for
            // it.
            _connectionWrapper.checkStatus(getSuccessStatuses(), getAuthrequiredStatuses());

            // The response message is created from the request before its headers are replaced by
            // those of the reply.
            _result = aRequestMessage.createResponseMessage();
            responseToMessage(_result, _connectionWrapper);
            if (logger.isDebugEnabled()) {
                logger.debug("got response: " + _result);
            }
        } catch (HttpAuthenticationRequiredException are) {
            // allowResend is true only on the first call. The resend passes false, so a second 401
            // is thrown instead of looping.
            if (!allowResend) {
                // an error was returned from the server and cannot resent
                if (logger.isDebugEnabled()) {
                    logger.debug("Unable to retry send - failing with error=" + are);
                }
                throw are;
            }
            // Credentials come only from the URL user info.
            String userData = url.getUserInfo();
            if (userData == null) {
                // no credentials in the URL to answer the authentication challenge
                if (logger.isDebugEnabled()) {
                    logger.debug("No user data for the authentication response - failing with error=" + are);
                }
                throw are;
            }

            // This replaces the headers of the request message itself. Later retries in
            // sendWithRetry therefore send the authentication headers too.
            authenticateUser(userData, aRequestMessage, _connectionWrapper);

            // The resend opens a new client. This call's client is closed by the finally after the
            // recursive call returns.
            return sendImpl(url, aRequestMessage, false, isOneWay);
        } finally {
            // Close errors are swallowed so they cannot hide the result or the exception in
            // flight.
            if (_connectionWrapper != null) {
                try {
                    _connectionWrapper.close();
                } catch (Throwable t) {
                }
            }
        }

        return _result;
    }


    private void authenticateUser(String userData, CCMessage requestMessage, IHttpClient connectionWrapper) throws TransportException, IOException {
        final HttpAuthenticationProcessor authnHandler = new HttpAuthenticationProcessor();

        // The challenge is read from the 401 response headers while this connection is still open.
        authnHandler.readAuthnChallengeDetails(connectionWrapper.getResponseHeaders());

        // prepare authentication details for retrying connection
        final CCMessageHeaders newHeaders = authnHandler.prepareAuthnResponse(userData, requestMessage.getHeaders());
        requestMessage.setHeaders(newHeaders);
    }


    /**
     * Cookies are applied to the message headers before the writer emits them.
     */
    protected void messageToRequest(final CCMessage aMessage, final IHttpClient wrapper) throws TransportException, IOException {

        if (logger.isDebugEnabled()) {
            logger.debug("SENDING MESSAGE\n===============\n" + aMessage.getRootPartText());
        }

        // First process the headers for the message
        cookieHandler.setCookies(aMessage.getHeaders(), wrapper.getUrl());

        // now create appropriate MessageWriter and use it to write message content
        final MessageWriter contentWriter = getWriter(aMessage, wrapper);
        contentWriter.writeFrom(aMessage);
    }

    protected void responseToMessage(CCMessage aMessage, IHttpClient aWrapper) throws TransportException, IOException {
        final CCMessageHeaders headers = aWrapper.getResponseHeaders();
        aMessage.setHeaders(headers); // always set the headers - this ensures the message is clear of any headers from the request if it isn't otherwise
        // Cookies are handled before the content-type check, so replies without a body still
        // update them.
        cookieHandler.handleCookies(aMessage.getHeaders(), aWrapper.getUrl());
        if (headers == null || headers.getHeader("content-type") == null) {
            // A response without a content type, such as a 202 or 204 reply, carries no body to read.
            return;
        }
        // headers is known to be non-null here, and its content type is present.
        final MessageContentReader contentReader = getContentReader(headers, aWrapper);
        contentReader.readContentTo(aMessage);
        if (logger.isDebugEnabled()) {
            logger.debug("MESSAGE RECEIVED\n===============\n" + aMessage.getRootPartText());
        }
    }

    protected MessageWriter getWriter(CCMessage message, IHttpClient aHttpClient) throws TransportException {
        MessageWriter result = null;

        // DIME is checked first, so a DIME message uses the DIME writer even when it has
        // attachments. Otherwise a message with no attachments goes as UTF-8 text, and anything
        // else goes as MIME.
        if ("application/dime".equals(message.getHeaders().getHeader("content-type"))) {
            result = new DIMEMessageWriter(aHttpClient, aHttpClient); // set the headers
        } else if (message.getAttachmentCount() == 0)
        {
            result = new TextMessageWriter(aHttpClient, "UTF-8", aHttpClient);
        } else {
            result = new MIMEMessageWriter(aHttpClient, aHttpClient);
            if (message.getAttachmentCount() > 0) {
                // close the connection after sending a message with attachments
                message.getHeaders().setHeader("connection", "close");
            }
        }

        if (result == null) {
            String _contentType = message.getHeaders().getHeader("content-type");
            throw new TransportException(
                    resources.msg("httptransport.error.writernotfound", _contentType));
        }

        return result;
    }

    protected MessageContentReader getContentReader(CCMessageHeaders aHeaders, IHttpClient aWrapper) throws TransportException, IOException {
        // Content types are matched by prefix after lowercasing. For example, "Text/XML;
        // charset=ISO-8859-1" selects the text reader with encoding "iso-8859-1".
        String contentType = aHeaders.getHeader("content-type");
        if (contentType == null) {
            throw new BadResponseException(resources.msg("httptransport.error.missing.contentype"));
        }
        String lcType = contentType.toLowerCase();
        MessageContentReader result = null;
        if (lcType.startsWith("text/xml")) {
            // -1 marks a missing content-length. A non-numeric value fails as a
            // BadResponseException.
            int _contentLength = -1;
            String _contentLengthStr = aHeaders.getHeader("content-length");
            if (_contentLengthStr != null) {
                try {
                    _contentLength = Integer.parseInt(_contentLengthStr);
                } catch (Exception e) {
                    throw new BadResponseException("content-length=" + _contentLengthStr, e);
                }
            }
            // The charset is taken from the lowercased type, so the reader gets the encoding name
            // in lower case.
            String _encoding = HttpUtils.getContentTypeCharEncoding(lcType, "UTF-8"); // use the default encoding if not specified in the content type
            result = new TextContentReader(aWrapper.getResponseStream(), _contentLength, _encoding);
        } else if (lcType.startsWith("multipart/related")) {
            result = new MIMEContentReader(aWrapper.getResponseStream(), aHeaders);
        } else if (lcType.startsWith("application/dime")) {
            result = new DIMEContentReader(aWrapper.getResponseStream(), aHeaders);
        }
        // Any type outside the three prefixes, such as application/soap+xml, is rejected as
        // unsupported.
        if (result == null) {
            throw new TransportException(
                    resources.msg("httptransport.error.unsupported.contentype", contentType));
        }
        return result;
    }

    /**
     * The default successful status codes are 200, 202, and 204
     */
    protected int[] getSuccessStatuses() {
        // This returns the shared static array. Subclasses can override the method to accept other
        // statuses.
        return defaultSucessStatusList;
    }

    private int[] getAuthrequiredStatuses() {
        // The authentication statuses cannot be overridden, unlike the success list.
        return httpAuthRequiredStatusList;
    }

}
