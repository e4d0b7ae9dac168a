/*
 * Dispatches GET and POST requests to application operations. handle splits the context path into
 * an application name and an operation location, looks up the application in the container given
 * by setTransportHandler, and finds a matching operation. It then marks the request handled and
 * passes it to handleOperation. That method picks an argument reader from readerMap, reads the
 * arguments into a map and fills the current call context. It builds a WSCallRequest whose
 * parameters processArguments converts, and invokes the application's adapter. handleResponse then
 * writes the first return value as the response body, and failures become an HTML error body.
 */
package com.jalmedex.capeconnect.http.impl.transport;

import com.jalmedex.activation.DataHandlerFactory;
import com.jalmedex.capeconnect.application.ApplicationContext;
import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.application.CallContextFactory;
import com.jalmedex.capeconnect.application.ServerApplicationContext;
import com.jalmedex.capeconnect.application.TargetException;
import com.jalmedex.capeconnect.application.metadata.ArgumentInfo;
import com.jalmedex.capeconnect.application.metadata.InputOutputInfo;
import com.jalmedex.capeconnect.attachments.mime.wsdl.MimeAttachmentInfo;
import com.jalmedex.capeconnect.attachments.types.DataHandlerTypeConverter;
import com.jalmedex.capeconnect.http.metadata.HttpBindingInfo;
import com.jalmedex.capeconnect.http.metadata.HttpInputInfo;
import com.jalmedex.capeconnect.http.metadata.HttpMethod;
import com.jalmedex.capeconnect.http.metadata.HttpOperationInfo;
import com.jalmedex.capeconnect.http.transport.HttpArgumentReader;
import com.jalmedex.capeconnect.transport.EndpointFactory;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.TransportHandler;
import com.jalmedex.capeconnect.transport.TransportRequestHandler;
import com.jalmedex.capeconnect.transport.http.server.HttpRequestResponse;
import com.jalmedex.capeconnect.wscall.WSCallException;
import com.jalmedex.capeconnect.wscall.WSCallRequest;
import com.jalmedex.capeconnect.wscall.WSCallResponse;
import com.jalmedex.capeconnect.wscall.impl.WSCallRequestImpl;
import com.jalmedex.capeconnect.wscontainer.IWSContainer;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.serialization.CCDeserializer;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.SerializationUtils;
import com.jalmedex.serialization.xml.impl.LimitedXmlReader;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.utils.io.IOUtils;
import com.jalmedex.xml.utils.XmlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.security.Principal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.xml.namespace.QName;
import javax.xml.rpc.Service;
import javax.xml.rpc.encoding.DeserializerFactory;
import javax.xml.rpc.encoding.TypeMapping;

/** When HTTP requests are received from a transport, they are handed off to this class.
 * This class checks if it can handle a request and if it can, does so.
 * <br><br>
 * Input types can be specified as arguments on HTTP operations. If these parameters
 * are not of java Standard object types (ie. bool, short, int string... etc.), an
 * xml will be created and passed to a deserialize factory.
 */
public class HttpRequestHandler implements TransportRequestHandler {
  private static final Logger logger = LogControl.getLogger(HttpRequestHandler.class);
	private static final I18NHelper resources = I18NHelper.getInstance(HttpRequestHandler.class);

  /**
   * Keys have the form "METHOD,content-type" with a lowercase content type, since the lookup in
   * handleOperation lowercases the request's type before matching. The reader instances are
   * static, so every request shares them.
   */
  private static final Map readerMap = new HashMap();
  static {
    readerMap.put("POST"+","+"application/x-www-form-urlencoded", new FormUrlEncodedReader());
    readerMap.put("POST"+","+"multipart/form-data", new FormDataReader());
    readerMap.put("GET"+","+"urlencoded", new UrlEncodedReader());
    readerMap.put("GET"+","+"urlreplacement", new UrlReplacementReader());
  }
  
  // required to lookup operations
  private IWSContainer container;

  /**
   * Only requests that resolve to a known application and operation are marked handled; every
   * early return leaves the request untouched.
   */
  public void handle(String httpMethod,
                     String httpQuery,
                     String contextPath,
                     HttpRequestResponse requestResponse) throws TransportException
  {
    // only deal with 'get' or 'post's
    if(!"GET".equals(httpMethod) && !"POST".equals(httpMethod)) {
      return;
    }
    HttpMethod verb = HttpMethod.fromString(httpMethod);

    // check request contains valid context path
    // This goes
    // - '/'
    int start;
    // A null or empty context path cannot name an application, so the request is ignored.
    if(StringUtils.isNullOrEmpty(contextPath, true)) {
      return;
    }
    if(contextPath.charAt(0) == '/') {
      start = 1;
    } else {
      start = 0;
    }
    // - application name
    int end = contextPath.indexOf('/', start);
    // For example, "/shop/orders/list" gives start 1 and end 5, so the application is "shop" and
    // the location is "orders/list". "/shop" (no second slash) and "/shop/" (nothing after it) are
    // both ignored.
    if(end < 0 || end == contextPath.length() - 1) {
      return;
    }
    // - operation location
    String location = contextPath.substring(end + 1);

    // get the application, lookup op, if no op, return out.
    String appName = contextPath.substring(start, end);
    ServerApplicationContext appCtx = container.getServerApplicationContext(appName);
    if(appCtx == null) {
      return;
    }
    HttpOperationInfo op = findOperation(appCtx, verb, location);
    if(op == null) {
      return;
    }
    // The request is marked handled before the call, so an exception thrown later still produces
    // the error response below.
    requestResponse.setHandled(true);
    
    try {
      handleOperation(op, appCtx, httpMethod, location, httpQuery, requestResponse);
    } catch (Exception e) {
      CallContext ctx = CallContextFactory.getCurrentContext();
      // The status comes from the call context property "_http_error_code_", or 400 if it is
      // unset. The message is passed through XmlUtils.cleanString before being embedded in HTML,
      // and a failure to write this body is ignored.
      requestResponse.setStatus(TypeUtils.getint(ctx.getProperty("_http_error_code_"), 400));
      requestResponse.setContentType("text/html");
      try {
        requestResponse.getOutputStream().write(("<html><br>ERROR<br>"+XmlUtils.cleanString(e.getMessage())+"</html>").getBytes());
      } catch (IOException ioe) {
      }
    }
  }

  /**
   * The contextPath parameter receives the operation location computed in handle, not the full
   * request path.
   */
  private void handleOperation(HttpOperationInfo op,
                               ServerApplicationContext appCtx,
                               String httpMethod,
                               String contextPath,
                               String httpQuery,
                               HttpRequestResponse requestResponse)
                               throws TransportException {

    // 1) find the argument reader
    String contentType = getContentType((HttpInputInfo)op.getInput(), httpMethod, requestResponse);
    // For example, a POST with "Application/X-WWW-Form-Urlencoded; charset=UTF-8" is cut to
    // "Application/X-WWW-Form-Urlencoded" by getContentType and then lowercased. That gives the
    // key "POST,application/x-www-form-urlencoded" and selects FormUrlEncodedReader. A combination
    // with no registered reader fails the request.
    HttpArgumentReader argReader = (HttpArgumentReader) readerMap.get(new StringBuffer().append(httpMethod).append(',').append(contentType.toLowerCase()).toString());
    if(argReader == null) {
      throw new TransportException("invalid HTTP "+httpMethod+" content '"+contentType+"' for operation '"+op.getName()+"'");
    }
    
    // 2) read in arguments
    Map argValues = argReader.readArguments(httpMethod, httpQuery, contextPath, requestResponse, op);
    
    // 3) make call context for request.
    CallContext callCtx = CallContextFactory.getCurrentContext();
    // These entries put the application context, the operation, an endpoint built from the request
    // URL and the remote host into the current call context, so later stages of the same call can
    // reach them.
    callCtx.setProperty("_a_c_", appCtx);
    callCtx.setProperty("_op_", op);
    callCtx.setProperty("_r_e", EndpointFactory.create(requestResponse.getRequestURL()));
    callCtx.setProperty("_h_", requestResponse.getRemoteHost());
    callCtx.setSessionID(requestResponse.getSessionId());
    Principal _principal = requestResponse.getUserPrincipal();
    if(_principal != null) {
      callCtx.setCallerPrincipal(_principal);
    }
    
    // 4) make web service request
    WSCallRequest request = new WSCallRequestImpl(appCtx.getApplicationName(), (op.getOutput() == null), callCtx);
    request.setInterfaceName(op.getBindingInfo().getInterfaceName());
    request.setMethodInfo(op.getMethodInfo());
    ArgumentInfo[] args = op.getInput().getArgs();
    // Parameters are added in the order of the operation's declared input arguments, not the order
    // they arrived in the request.
    processArguments(appCtx, args, argValues, request);

    // 5) call adapter.
    Thread currentThread = Thread.currentThread();
    ClassLoader oldClassLoader = currentThread.getContextClassLoader();
    try {
      // The adapter call and handleResponse both run with the application's class loader as
      // context loader. The finally block restores the previous loader even when an exception
      // escapes. Only TargetException is answered here, defaulting to 500; other exceptions reach
      // the catch in handle, which defaults to 400.
      currentThread.setContextClassLoader(appCtx.getClassLoader());
      WSCallResponse response = appCtx.getAdapter().invoke(request);
      handleResponse(op, response, requestResponse);
    } catch (TargetException e) {
      requestResponse.setStatus(TypeUtils.getint(callCtx.getProperty("_http_error_code_"), HttpURLConnection.HTTP_INTERNAL_ERROR));
      try {
        requestResponse.getOutputStream().write(("<html>Server Error<br><br>"+XmlUtils.cleanString(e.getMessage())+"</html>").getBytes());
      } catch (IOException ex) {
      }
    } finally {
      currentThread.setContextClassLoader(oldClassLoader);
    }

    // 6) write arguments to response
    // done in handleResponse...
  }

  /**
   * Each declared argument is taken from the map by its part name; an argument with no value is
   * added as a null parameter. String values whose XML type has a registered deserializer factory
   * are deserialized through SimpleTypeXmlReader, and the raw string is kept if deserialization
   * throws.
   */
  private void processArguments(ServerApplicationContext appCtx,
                                ArgumentInfo[] args,
                                Map argMap,
                                WSCallRequest request) throws TransportException {
    // We are passesd a map of all the arguments for the given operation.
    // For each argument in the operation, we want to look up the value passed
    // in. If the type of the value is different from the expected object then
    // it is assumed to be a simple type that has been encoded from an xml string
    // and further effort is made to de-serialize into its object representation.
    if(args.length > 0) {
      // The values are copied so that removing them does not change the reader's map. Because of
      // the removal, a second argument with the same part name receives null.
      Map argValues = new HashMap(argMap);
      Service service = appCtx.getService();
      // All deserializers come from the type mapping registered under the empty key.
      TypeMapping typeMapping = service.getTypeMappingRegistry().getTypeMapping("");
      SimpleTypeXmlReader xmlReader = new SimpleTypeXmlReader(typeMapping);
      for(int i=0; i<args.length; i++) {
        Object value = argValues.remove(args[i].getPartName());
        if(value != null && value instanceof String) {
          // Try to deserialize...
          QName xsiType = args[i].getXmlType();
          DeserializerFactory deserializerFactory = typeMapping.getDeserializer(null, xsiType);
          if(deserializerFactory != null) {
            // De-serialize !
            xmlReader.value = (String)value;
            CCDeserializer deserializer = (CCDeserializer)deserializerFactory.getDeserializerAs("cc-dom-mech");
            try {
              value = deserializer.deserialize(null, null, xmlReader);
            } catch (SerializationException ignored) {
            }
          }
        }
        try {
          request.addParameter(value);
        } catch (WSCallException e) {
          // A parameter the request refuses is reported by its part name.
          throw new TransportException(resources.msg("httphandler.add.argument", args[i].getPartName()));
        }
      }
    }
  }

  /**
   * The checks run in order. An error result sets the error status (default 400) and prints the
   * throwable's message. No result parameters, or no declared output arguments, set the OK status
   * (default 200) with an empty body. Otherwise only the first returned value becomes the body.
   */
  private void handleResponse(HttpOperationInfo op,
                              WSCallResponse response,
                              HttpRequestResponse requestResponse) {
    
    CallContext ctx = CallContextFactory.getCurrentContext();
    if(response != null && response.errorOccurred()) {
      requestResponse.setStatus(TypeUtils.getint(ctx.getProperty("_http_error_code_"), 400));

      if(response.getThrowable() != null) {
        try {
          new PrintStream(requestResponse.getOutputStream()).print("<br>ERROR: "+XmlUtils.cleanString(response.getThrowable().getMessage()));
        } catch (IOException e) {
        }
      }
      return;
    }
    if(response == null || response.getParameterCount() == 0) {
      requestResponse.setStatus(TypeUtils.getint(ctx.getProperty("_http_ok_code_"), HttpURLConnection.HTTP_OK));
      return;
    }
    
    InputOutputInfo output = op.getOutput();
    if(output == null || output.getArgs().length == 0) {
      requestResponse.setStatus(TypeUtils.getint(ctx.getProperty("_http_ok_code_"), HttpURLConnection.HTTP_OK));
      return;
    }
    
    ArgumentInfo[] outArgs = output.getArgs();
    
    // The first return value is turned into a DataHandler and copied to the response
    InputStream is = null;
    try {
      String contentType = null;
      Object ret = response.getParameter(0);
      // A null first value ends the method without setting any status.
      if(ret == null) {
        return;
      }
      
      DataHandler dh = null;
      if(ret instanceof DataHandler) {
        dh = (DataHandler)ret;
      } else if(ret instanceof DataSource) {
        dh = DataHandlerFactory.createDataHandler((DataSource)ret);
      } else {
        // The first output argument's declared content types are tried in turn until one produces
        // a DataHandler. The last type tried stays in contentType and becomes the response
        // Content-Type. A returned DataHandler or DataSource leaves contentType null, so that
        // handler's own type is used.
        ArgumentInfo argInfo = outArgs[0];
        DataHandlerTypeConverter converter = (DataHandlerTypeConverter)TypeUtils.getTypeConverter(DataHandler.class);
        MimeAttachmentInfo info = (MimeAttachmentInfo)(argInfo.getAttachmentInfo());
        for(Iterator iter = info.getContentTypes(); dh == null && iter.hasNext(); ) {
          contentType = (String)iter.next();
          // XML content types are serialized through the service's type mappings
          if(contentType.startsWith("text/xml") || contentType.startsWith("application/xml")) {
            // For XML types, serialization through the service's type mappings is tried first. If
            // that throws, the same type is still offered to the converter below.
            try {
              ApplicationContext appCtx = response.getCallContext().getApplicationContext();
              Service service = appCtx.getService();
              dh = SerializationUtils.serializeToXmlDataHandler(service.getTypeMappingRegistry(), ret);
              break;
            } catch (SerializationException ignored) {
            }
          }
          try {
            dh = converter.convert(ret, contentType);
          } catch (Exception ignored) {
          }
        }
      }
      // No declared content type could convert the value, so the error status (default 500) is set
      // and the value's class is logged.
      if(dh == null) {
        // write error
        requestResponse.setStatus(TypeUtils.getint(ctx.getProperty("_http_error_code_"), HttpURLConnection.HTTP_INTERNAL_ERROR));
        logger.error(resources.msg("httphandler.convert.dh", ret.getClass().getName()));
        return;
      }
      requestResponse.setContentType(contentType != null ? contentType : dh.getContentType());
      // The handler's stream is copied in 4192-byte chunks; it is closed in the finally block
      // whether or not the copy succeeds.
      IOUtils.readWriteStreams(is = dh.getInputStream(), requestResponse.getOutputStream(), 4192);
    } catch (Exception e) {
      // Any failure while converting or copying sets the error status (default 500) and is logged
      // instead of rethrown, so the caller does not see it.
      requestResponse.setStatus(TypeUtils.getint(ctx.getProperty("_http_error_code_"), HttpURLConnection.HTTP_INTERNAL_ERROR));
      logger.error(resources.msg("httphandler.error.write.response", e.getMessage()));
    } finally {
      IOUtils.closeInputStream(is);
    }
  }
  
  public void setProperties(Map properties) {
    // No properties default !
  }

  /**
   * This must run before handle, which uses the container to look up applications; the transport
   * handler's implementation object is cast to IWSContainer.
   */
  public void setTransportHandler(TransportHandler handler) {
    container = (IWSContainer)handler.getImplementation();
  }
  
  /**
   * Scans the list stored under "http.operations" and returns the first operation whose binding
   * verb is the same HttpMethod object and whose input accepts the location. The list order breaks
   * ties, and the result is null if the property is missing or nothing matches.
   */
  private HttpOperationInfo findOperation(ServerApplicationContext appCtx, HttpMethod httpMethod, String location) {
    HttpOperationInfo result = null;
    
    List httpOps = (List)appCtx.getProperty("http.operations");
    if(httpOps != null) {
      for(int i=0; i<httpOps.size(); i++) {
        HttpOperationInfo opInfo = (HttpOperationInfo)httpOps.get(i);
        HttpBindingInfo binding = (HttpBindingInfo)opInfo.getBindingInfo();
        if(httpMethod == binding.getVerb()) {
          HttpInputInfo input = (HttpInputInfo)opInfo.getInput();
          if(input.canHandleLocation(location)) {
            result = opInfo;
            break;
          }
        }
      }
    }
    return result;
  }

  private String getContentType(HttpInputInfo input, String httpMethod,
                                HttpRequestResponse requestResponse) throws TransportException {
    String contentType;
    if("POST".equals(httpMethod)) {
      // For example, "multipart/form-data; boundary=xyz" is reduced to "multipart/form-data". A
      // POST without the header is rejected.
      contentType = requestResponse.getHeader("content-type");
      if(contentType == null) {
        throw new TransportException("missing content-type header for POST");
      }
      int index = contentType.indexOf(';');
      if(index > -1) {
        contentType = contentType.substring(0, index);
      }
      contentType = contentType.trim();
    } else {
      // GET requests have no body type, so the operation's first declared input content type is
      // used, such as "urlencoded". An empty set makes next() throw NoSuchElementException, which
      // handle turns into the error page.
      contentType = (String)input.getContentTypes().iterator().next();
    }
    return contentType;
  }
  
  /**
   * Presents one plain string to a deserializer: readString returns the value set by
   * processArguments. getXsiType returns xsiType, which processArguments never assigns, so it is
   * null.
   */
  private static class SimpleTypeXmlReader extends LimitedXmlReader {
    String value;
    QName xsiType;
    
    public SimpleTypeXmlReader(TypeMapping typeMapping) {
      super(typeMapping);
    }

    public String readString() throws SerializationException {
      return value;
    }

    public QName getXsiType() throws SerializationException {
      return xsiType;
    }
  }
}
