package com.jalmedex.capeconnect.message.transport.http;

import com.jalmedex.capeconnect.api.exception.BadRequestException;
import com.jalmedex.capeconnect.api.exception.BadResponseException;
import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.api.message.CCMessage;
import com.jalmedex.capeconnect.api.message.CCMessageContext;
import com.jalmedex.capeconnect.api.message.transport.CCTransport;
import com.jalmedex.capeconnect.api.message.transport.HeaderReaderWriter;
import com.jalmedex.capeconnect.api.message.transport.ICCConnection;
import com.jalmedex.capeconnect.api.message.transport.IIStreamProvider;
import com.jalmedex.capeconnect.api.message.transport.IOStreamProvider;
import com.jalmedex.capeconnect.api.message.transport.MessageContentReader;
import com.jalmedex.capeconnect.api.message.transport.MessageContentWriter;
import com.jalmedex.capeconnect.ccmessage.CCMessageImpl;
import com.jalmedex.capeconnect.message.transport.Header;
import com.jalmedex.capeconnect.message.transport.ReadLineBufferedInputStream;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.net.ssl.SSLSocket;

/**
* HTTP Transport for the CapeConnect Message API.
*/
public class HttpTransport implements CCTransport {

  /**
   * Logger category for this transport; subclasses share it through the protected field.
   */
  public static final String MODULE = "capeconnect.msg-transport.HttpTransport";
  protected static final Logger logger = LogControl.getLogger(MODULE);

  /**
   * Only 200 counts as success unless a subclass overrides getValidStatuses.
   */
  private static final int[] defaultStatusList = { HttpURLConnection.HTTP_OK };
  /**
   * A 401 is the only status that triggers the single authenticated resend in
   * doSendAndReadResponse.
   */
  private static final int[] httpAuthRequiredStatusList = { HttpURLConnection.HTTP_UNAUTHORIZED };
  private static String[] emptyStringArray = new String[0];



  // generally useful constants

  public static final String HEADER_CONTENTLENGTH = "content-length";
  /**
   * Header names are stored lowercase in the message context, so lookups use these lowercase keys.
   */
  public static final String HEADER_CONTENTTYPE = "content-type";

  public static final String DEFAULT_CHAR_ENCODING = "UTF-8";
  public static final String CONTENTTYPE_XML = "text/xml";
  public static final String CONTENTTYPE_MULTIPART = "multipart/related";

  /**
   * CR LF pair that ends a header block.
   */
  protected static final byte[] BYTES_HEADER_END = new byte[] { 13, 10 };

  private static MessageTransportContext transportContext =
      MessageTransportContext.getInstance();

  /**
   * Both stay null when the optional MIME classes cannot be loaded; multipart content then fails
   * with an unsupported content type error when used, not when this class loads.
   */
  private static Constructor mimeReaderConstructor;
  private static Constructor mimeWriterConstructor;

  static final Map headerNameMap;

  private HttpURLConnection testonly_urlConnection;

  private String webContext = "/";

  public String getWebContext() {
    return webContext;
  }

  public void setWebContext(String aWebContext) {
    webContext = aWebContext == null ? "/" : aWebContext;
  }

  static {
    // attempt to load mime reader/writer

    try {
      // Throwable is caught so that a missing class or a linkage error leaves MIME support off
      // without breaking static initialisation of the transport.
      Class cls = Class
          .forName("com.jalmedex.capeconnect.mime.transport.HttpMimeContentReader");

      mimeReaderConstructor = cls.getConstructor(new Class[] { IIStreamProvider.class });
    } catch (Throwable e) {
      mimeReaderConstructor = null;
    }

    try {
      Class cls = Class
          .forName("com.jalmedex.capeconnect.mime.transport.HttpMimeContentWriter");

      mimeWriterConstructor = cls
          .getConstructor(new Class[] { IOStreamProvider.class });
    } catch (Throwable e) {
      mimeWriterConstructor = null;
    }


    // Maps lowercase header names to their usual wire spelling; fixHeaderName returns any unlisted
    // name as given.
    headerNameMap = new HashMap();
    headerNameMap.put("content-length", "Content-Length");
    headerNameMap.put("content-type", "Content-Type");
    headerNameMap.put("soapaction", "SOAPAction");
    headerNameMap.put("content-id", "Content-Id");
    headerNameMap.put("mime-version", "MIME-Version");
    headerNameMap.put("content-transfer-encoding", "Content-Transfer-Encoding");
    headerNameMap.put("content-description", "Content-Description");
    headerNameMap.put("www-authenticate", "WWW-Authenticate");
    headerNameMap.put("authorization", "Authorization");
  }

  // -------------------------------------------------------
  // Client side transport location/sending
  // -------------------------------------------------------

  public CCMessage send(URL aTargetUrl, CCMessage aMessage) throws IOException,
      CCException {

    HttpURLConnection urlConnection = createConnection(aTargetUrl);

    if (logger.isDebugEnabled()) {
      // user info may carry a password, so only its presence is logged
      logger.debug("In SEND: posting request to URL=" + urlForLog(aTargetUrl) + " -"
          + " urlHost=" + aTargetUrl.getHost() + " urlPort=" + aTargetUrl.getPort() + " urlUserInfo="
          + (aTargetUrl.getUserInfo() != null ? "****" : null));
    }

    // true allows one retry if the server answers 401 and the URL carries user info.
    return doSendAndReadResponse(aTargetUrl, urlConnection, aTargetUrl.getProtocol(),
        aMessage, true);
  }

  /**
  * Create connection to the specified URL
  * 
  * @param aTargetUrl target URL
  * @throws IOException propagated from the URL.openConnection
  */
  protected HttpURLConnection createConnection(URL aTargetUrl) throws IOException {
    HttpURLConnection urlConnection = (HttpURLConnection) aTargetUrl.openConnection();
    // Holds the last created connection; the resend after a 401 replaces it.
    testonly_urlConnection = urlConnection;

    urlConnection.setDoInput(true);
    // Output must be enabled before getOutputStream is called to post the message body.
    urlConnection.setDoOutput(true);
    urlConnection.setUseCaches(false);

    if (logger.isDebugEnabled()) {
      logger.debug("Created connection for URL=" + urlForLog(aTargetUrl) + " -"
          + " allowUserInteraction=" + urlConnection.getAllowUserInteraction()
          + " followRedirects=" + urlConnection.getInstanceFollowRedirects()
          + " usingProxy=" + urlConnection.usingProxy());
    }

    return urlConnection;
  }

  /**
  * After the connection is created, we can attempt to either read the response for
  * the current message, or else attempt to read if authentication was required. The
  * latter will be handled iff 'allowResend' is true.
  */
  protected CCMessage doSendAndReadResponse(URL aTargetUrl,
      final HttpURLConnection urlConnection, String aProtocol, CCMessage aMessage,
      boolean allowResend) throws IOException, CCException {

    // write message, then read response

    HttpURLConnectionHeaderRW headerRW = new HttpURLConnectionHeaderRW(urlConnection);

    // The message is fully written before checkStatus asks for the response code, because the
    // output stream cannot be written once the response has been requested.
    writeMessage(new IOStreamProvider() {
      public OutputStream getOutputStream() throws IOException {
        return urlConnection.getOutputStream();
      }
    }, aMessage, headerRW);

    if (logger.isDebugEnabled()) {
      logger.debug("reading response in SEND");
    }

    CCMessage result = null;

    try {
      // Throws for anything outside getValidStatuses, so the body below is read only for an
      // accepted status.
      final int _status = checkStatus(urlConnection);

      transportContext.setServerResponseCode(_status);

      result = new CCMessageImpl(null, aProtocol, aMessage.getFormatName());

      readMessage(new IIStreamProvider() {
        public InputStream getInputStream() throws IOException {
          // The error stream is used only when a subclass accepts statuses other than 200.
          if (_status == HttpURLConnection.HTTP_OK)
            return urlConnection.getInputStream();
          else
            return urlConnection.getErrorStream();
        }
      }, result, headerRW, false);

      if (logger.isDebugEnabled()) {
        logger.debug("got response: " + result);
      }

      return result;
    } catch (HttpAuthenticationRequiredException are) {
      if (logger.isDebugEnabled()) {
        logger.debug("got response: " + are);
      }

      // The resend passes false, so a second 401 is thrown to the caller instead of looping.
      if (allowResend == false) {
        if (logger.isDebugEnabled()) {
          logger.debug("Unable to retry send - failing with error=" + are);
        }

        throw are;
      }

      String userData = aTargetUrl.getUserInfo();

      // Credentials come only from the URL user info; without them the 401 is rethrown.
      if (userData == null) {
        if (logger.isDebugEnabled()) {
          logger.debug("No user data for the authentication response - failing with error="
              + are);
        }

        throw are;
      }

      HttpAuthenticationProcessor authnHandler = new HttpAuthenticationProcessor();

      authnHandler.readAuthnChallengeDetails(headerRW);

      CCMessageContext newHeaders = authnHandler.prepareAuthnResponse(userData, aMessage
          .getContext());

      // The message context is replaced by one carrying the authentication response headers, and
      // the caller's message keeps it after return.
      aMessage.setContext(newHeaders);

      // A fresh connection is needed because the first one has already carried a request and its
      // response.
      HttpURLConnection newUrlConnection = this.createConnection(aTargetUrl);

      // now resend, but from now on we can't handle 'authentication
      // required' responses

      return doSendAndReadResponse(aTargetUrl, newUrlConnection, aProtocol, aMessage,
          false);
    } catch (IOException ioe) {
      if (logger.isDebugEnabled()) {
        logger.debug("got response: " + ioe, ioe);
      }

      throw ioe;
    }
  }

  public void asynchSend(ICCConnection aConnection, URL targetUrl, CCMessage message) {
    throw new UnsupportedOperationException("Only synchronous send is supported in"
        + getClass().getName());
  }

  // -------------------------------------------------------
  // Server side message read support
  // -------------------------------------------------------

  /**
  * Read an HTTP POST request from the socket into the message and set its routing
  * properties from the request path. Returns true if keep-alive was requested.
  */
  public boolean readRequest(Socket aSocket, final CCMessage message)
      throws IOException, CCException {

    // An SSLSocket marks the request as https.
    boolean _isSecure = (aSocket instanceof SSLSocket);

    message.setProtocol(_isSecure ? "https" : "http");


    // This wrapper is closed in the finally block; the socket itself is not closed here, so it can
    // be reused under keep-alive.
    final ReadLineBufferedInputStream _lineStream = ReadLineBufferedInputStream
        .getNocloseInstance(aSocket.getInputStream());

    try {
      // skip over any blank lines in the input
    String line = readFirstNonBlankLine(_lineStream);
    // Anything but a POST request line is rejected before headers are read.
    if (! line.startsWith("POST")) {
        throw new BadRequestException("invalid request: only support POST for HTTP");
    }

      // Headers and body are read from the same buffered stream that gave the request line, so no
      // bytes are lost between them.
      readMessage(new IIStreamProvider() {
      public InputStream getInputStream() throws IOException {
          return _lineStream;
      }
      }, message, new HttpStreamHeaderReaderWriter(_lineStream, null), true);

      CCMessageContext _context = message.getContext();
      // The path after webContext drives routing; no query string is used here, so null is passed.
      String _pathInfo = HttpStreamHeaderReaderWriter.getPathInfoFromPostLine(line,
          webContext);

      setRoutingProperties(_context, _pathInfo, null);

      String appName = (String) _context.get("cc.app.name");

      message.setTargetAppName(appName);
    } finally {
      _lineStream.close();
    }

    // Decided from the Connection header of the request just read.
    return KeepAlive.isRequested(message);
  }

  public void sendResponse(CCMessage aResponseMessage, CCMessage aRequestMessage,
      final Socket aSocket) throws IOException, CCException {

    // The response advertises keep-alive only when the request asked for it, with the socket
    // timeout as the advertised timeout.
    if (KeepAlive.isRequested(aRequestMessage)) {
      // see if keepalive was requested, and if it was then also find
      // out what the timeout is on the socket. propagate that timeout
      // into the response message
      KeepAlive.setInResponse(aResponseMessage, aSocket.getSoTimeout());
    }

    final OutputStream _ostream = aSocket.getOutputStream();

    this.writeMessage(new IOStreamProvider() {
      public OutputStream getOutputStream() throws IOException {
        return _ostream;
      }
    }, aResponseMessage, new HttpStreamHeaderReaderWriter(null, _ostream));
  }

  // -------------------------------------------------------
  // Client/server support
  // -------------------------------------------------------

  public static String getCharEncoding(String aContentTypeValue) {
    // Reference comparison: only the constant itself, as substituted by writeMessage, takes this
    // shortcut; any other string is parsed with the same UTF-8 default.
    if (aContentTypeValue == CONTENTTYPE_XML) {
      return DEFAULT_CHAR_ENCODING;
    }

    return Header.getContentTypeCharEncoding(aContentTypeValue, DEFAULT_CHAR_ENCODING);
  }


  public void writeMessage(IOStreamProvider aOstreamProvider, CCMessage message,
      HeaderReaderWriter headerRW) throws IOException, CCException {
    // abort if no payload
    String msg = message.getMessageText();

    // Null or empty text is refused before any header is written.
    if (msg == null || msg.length() == 0) {
      throw new IOException("invalid empty message");
    }

    CCMessageContext headers = message.getContext();

    String contentType = (String) headers.get(HEADER_CONTENTTYPE);

    if (contentType == null) {
      // A missing content type is treated as XML.
      contentType = CONTENTTYPE_XML;
    }

    // build headers then verify the payload
    stepBeforeWritingHeaders(headers, message);

    // The writer is chosen by part count, not by contentType; contentType is only passed on to the
    // writer.
    MessageContentWriter contentWriter = getContentWriter(contentType, aOstreamProvider,
        message);

    contentWriter.write(message, contentType, headerRW);
  }

  public void readMessage(IIStreamProvider aStreamProvider, CCMessage message,
      HeaderReaderWriter headerRW, boolean isRequest) throws IOException, CCException {

    // Only server-side reads clear the shared transport context; a client response read must keep
    // the status set just before in doSendAndReadResponse.
    if (isRequest) {
      transportContext.clear();
      transportContext.setClientRequestProtocol(message.getProtocol());
    }

    CCMessageContext headers = headerRW.getMessageContext();

    // Context is attached before stepProcessHeaders so hooks see it on the message.
    message.setContext(headers);

    if (logger.isDebugEnabled()) {
      for (Iterator i = headers.nameIterator(); i.hasNext();) {
        String _name = (String) i.next();
        logger.debug("CCMessage context:" + _name + "=" + headers.get(_name));
      }
    }

    stepProcessHeaders(headers, message);

    // get content type
    String contentType = (String) headers.get(HEADER_CONTENTTYPE);

    // Checked after the hook, so a subclass may supply the content type in stepProcessHeaders.
    if (contentType == null) {
      throw new BadRequestException("no content-type header");
    }

    try {
      MessageContentReader contentReader = getContentReader(contentType, aStreamProvider);
      contentReader.readContent(message, contentType);
    } catch (CCException e) {
      throw e;
    } catch (Exception me) {
      throw new IllegalArgumentException("Error parsing message: " + me);
    }

    if (logger.isDebugEnabled()) {
      logger.debug("MESSAGE RECEIVED\n===============\n" + message.getMessageText());
    }
  }

  // -------------------------------------------------------
  // Internal Routines
  // -------------------------------------------------------

  protected int[] getValidStatuses() {
    // Subclasses override to accept more statuses; a null list means no status is a success.
    return defaultStatusList;
  }

  protected void stepBeforeWritingHeaders(CCMessageContext headers, CCMessage message)
      throws IOException {
  }

  protected MessageContentReader getContentReader(String contentType, IIStreamProvider in)
      throws CCException {
    MessageContentReader result = null;
    // Case-insensitive prefix match, so parameters such as charset after the type are allowed.
    String lcType = contentType.toLowerCase();

    if (lcType.startsWith(CONTENTTYPE_XML)) {
      result = new HttpXmlContentReader(in);
    } else if (lcType.startsWith(CONTENTTYPE_MULTIPART)) {
      try {
        // With no MIME support the constructor is null; the resulting exception is swallowed and
        // ends in the unsupported content type error below.
        result = (MessageContentReader) mimeReaderConstructor.newInstance(new Object[] { in });
      } catch (Exception e) {
      }
    }

    if (result == null) {
      throw new CCException(CCErrorCodeManager.ERROR_INVALID_MESSAGE_CONTENT,
          "unsupported content type '" + contentType + "'");
    }

    return result;
  }

  protected MessageContentWriter getContentWriter(String contentType, IOStreamProvider out,
      CCMessage message) throws CCException {
    MessageContentWriter result = null;

    // With no parts the message is sent as plain XML whatever the content type says.
    if (message.getPartCount() == 0) {
      result = new HttpXmlContentWriter(out);
    } else {
      try {
        result = (MessageContentWriter) mimeWriterConstructor
            .newInstance(new Object[] { out });
      } catch (Exception e) {
        logger
            .warning("attempt to pass mime content when mime support is not installed: "
                + e.getMessage());
      }
    }

    if (result == null) {
      throw new CCException(CCErrorCodeManager.ERROR_INVALID_MESSAGE_CONTENT,
          "unsupported content type '" + contentType + "'");
    }

    return result;
  }

  private int checkStatus(HttpURLConnection aHttpURLConnection)
      throws BadResponseException, IOException {

    // -1 marks an unknown code, the same value getResponseCode returns when it cannot read a code
    // from the response.
    int status = -1;

    try {
      status = aHttpURLConnection.getResponseCode();
    } catch (IOException ioe) {
      // workaround #1 - redundantly call the method again

      if (logger.isDebugEnabled()) {
        logger.debug("workaround #1 for response code", ioe);
      }

      // A second IOException propagates to the caller.
      status = aHttpURLConnection.getResponseCode();
    }

    // If the response code is still unknown, parse it out of the
    // status line of the response.

    if (status == -1) {
      // force the input stream to be returned
      aHttpURLConnection.getInputStream();

      // extract actual status code 401 etc from the response line
      String resp = aHttpURLConnection.getHeaderField(0);

      try {
        // find space then skip continuous white spaces
        int ind = resp.indexOf(' ');

        // For "HTTP/1.1 401 Unauthorized" the first space is at index 8, the loop stops at 9 and
        // substring(9, 12) gives "401". A missing line or missing space throws here and is only
        // logged, leaving status at -1.
        while (resp.charAt(ind) == ' ') {
          ++ind;
        }

        status = Integer.parseInt(resp.substring(ind, ind + 3));
      } catch (Exception e) {
        if (logger.isDebugEnabled()) {
          logger.debug("workaround #2 for response code", e);
        }
      }
    }

    // last sanity check

    if (status < 0) {
      // Reached when neither getResponseCode nor the status line gave a code.
      throw new BadResponseException("error from returned status: "
          + aHttpURLConnection.getResponseMessage());
    }

    boolean ok = isSuccessResponseCode(status);

    if (ok == false) {
      // 401 gets its own exception type so doSendAndReadResponse can retry with credentials.
      if (isAuthenticationRequiredResponseCode(status)) {
        throw new HttpAuthenticationRequiredException(status, aHttpURLConnection
            .getResponseMessage());
      }

      // Only 404 adds the URL to the message.
      if (status == HttpURLConnection.HTTP_NOT_FOUND) {
        throw new BadResponseException("error from returned HTTP status: " + status
            + " " + aHttpURLConnection.getResponseMessage() + " URL="
            + aHttpURLConnection.getURL());
      }

      throw new BadResponseException("error from returned HTTP status: " + status + " "
          + aHttpURLConnection.getResponseMessage());
    }

    return status;
  }

  private boolean isSuccessResponseCode(int status) {
    int[] validList = getValidStatuses();

    if (validList != null) {
      for (int i = 0; i < validList.length; i++) {
        if (validList[i] == status) {
          return true;
        }
      }

      return false;
    }

    return false;
  }

  private static String urlForLog(URL aUrl) {
    // user info is left out of the logged form
    return aUrl.getProtocol() + "://" + aUrl.getHost()
        + (aUrl.getPort() != -1 ? ":" + aUrl.getPort() : "") + aUrl.getFile();
  }

  private boolean isAuthenticationRequiredResponseCode(int status) {
    int[] statusList = httpAuthRequiredStatusList;

    for (int i = 0; i < statusList.length; i++) {
      if (statusList[i] == status) {
        return true;
      }
    }

    return false;
  }

  private String readFirstNonBlankLine(ReadLineBufferedInputStream aStream)
      throws IOException {
    // skip over any blank lines in the input
    String _result;

    while (true) {
      _result = aStream.readLine();

      // Stream ended before any request line arrived.
      if (_result == null) {
        throw new IOException("socket input stream closed");
      }

      // Lines holding only whitespace are skipped as well as empty ones.
      if (_result.trim().equals("") == false) {
        break;
      }
    }

    return _result;
  }

  public static final String fixHeaderName(String name) {
    // Exact match first, then lowercase, so "SOAPACTION" gives "SOAPAction"; unknown names come
    // back unchanged.
    String result = (String) headerNameMap.get(name);

    if (result == null) {
      // try lowercase
      String lc = name.toLowerCase();

      result = (String) headerNameMap.get(lc);

      if (result == null)
        result = name;
    }

    return result;
  }

  protected void stepProcessHeaders(CCMessageContext headers, CCMessage message)
      throws CCException {
    // hook for subclasses - do nothing
  }

  /**
  * Utility routine to set routing properties on the message
  */
  static public void setRoutingProperties(CCMessageContext map, String pathInfo,
      String queryString) {
    String appName = null;
    String[] pathParms = emptyStringArray;

    // Example: "/app/op/x" gives appName "app" and extra path info {"op", "x"}; "/app" gives an
    // empty array. Leading and doubled slashes produce no empty tokens.
    if (pathInfo != null && pathInfo.length() > 0) {
      // break the path into tokens, using the slash ('/') separator
      StringTokenizer st = new StringTokenizer(pathInfo, "/");

      int tokenCount = st.countTokens();

      if (tokenCount > 0) {
        appName = st.nextToken();
        // These are servlet names, not applications, so the app name is cleared; the remaining
        // tokens still become extra path info.
        if ("SOAPServlet".equals(appName) || "CCSOAPServlet".equals(appName)) {
          if (logger.isDebugEnabled())
            logger.warning("Ignoring appName=[" + appName
                + "] because it looks like the CCServlet name");
          appName = null;
        }

        int len = tokenCount - 1;
        if (len != 0) {
          pathParms = new String[len];
          for (int i = 0; i < len; i++) {
            pathParms[i] = st.nextToken();
          }
        } else {
          pathParms = emptyStringArray;
        }
      }
    }

    // All three keys are always set, to null or empty values when pathInfo is null or empty, so
    // earlier values in the context are overwritten.
    map.set("cc.full.path.info", pathInfo);
    map.set("cc.app.name", appName);
    map.set("cc.extra.path.info", pathParms);
  }

  // -------------------------------------------------------
  // Internal support class
  // -------------------------------------------------------

  public static class KeepAlive {

    /**
     * Context keys are lowercase, so these must be lowercase to match headers read from the wire.
     */
    public static final String HEADER_CONNECTION = "Connection".toLowerCase(); // must be lowercase
    public static final String HEADER_KEEPALIVE = "Keep-Alive".toLowerCase(); // must be lowercase

    /**
    * Utility routine to say that keep alive is enabled, and is to be used for the
    * request and response to the provided message.
    * 
    * @param aMessage message to turn keepalive on for
    */
    public static void setInRequest(CCMessage aMessage) {
      CCMessageContext context = aMessage.getContext();

      // The value is the lowercase token "keep-alive", which isRequested searches for.
      context.set(HEADER_CONNECTION, HEADER_KEEPALIVE);
    }

    /**
    * Utility routine to say that keep alive is enabled, and is to be used for the
    * provided message request, using the specified socket timeout. This should be
    * invoked against response messages.
    * 
    * @param aMessage message to turn keepalive on for
    * @param aTimeoutMillis timeout to use for the socket
    */
    public static void setInResponse(CCMessage aMessage, int aTimeoutMillis) {
      CCMessageContext context = aMessage.getContext();

      context.set(HEADER_CONNECTION, HEADER_KEEPALIVE);
      // Seconds, truncated: 30000 ms gives "timeout=30", 500 ms gives "timeout=0".
      context.set(HEADER_KEEPALIVE, "timeout=" + (aTimeoutMillis / 1000));
    }

    /**
    * True if the CCMessage has requested keep alive on the response. Should be called
    * on request messages at the server side.
    * 
    * @param aMessage message to check
    * @return boolean true if keepAlive has been requested
    */
    public static boolean isRequested(CCMessage aMessage) {
      CCMessageContext context = aMessage.getContext();
      String _headerConnectionValue = (String) context.get(HEADER_CONNECTION);

      if (_headerConnectionValue == null) {
        return false;
      }

      // Case-insensitive substring match, so "Keep-Alive, Upgrade" also counts.
      return _headerConnectionValue.toLowerCase().indexOf(HEADER_KEEPALIVE) != -1;
    }

    /**
    * True if the CCMessage contains response keepAlive parameters.
    * 
    * @param aMessage message to check
    * @return boolean true if keepAlive is set in the response
    */
    public static boolean isInResponse(CCMessage aMessage) {
      CCMessageContext context = aMessage.getContext();
      String _headerKAValue = (String) context.get(HEADER_KEEPALIVE);

      if (_headerKAValue == null) {
        return false;
      }

      // Presence alone counts; the value is not parsed.
      return true;
    }
  }

}
