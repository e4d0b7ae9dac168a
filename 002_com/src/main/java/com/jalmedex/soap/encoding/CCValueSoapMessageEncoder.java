package com.jalmedex.soap.encoding;

import com.jalmedex.capeconnect.api.call.WSCallRequest;
import com.jalmedex.capeconnect.api.call.WSCallResponse;
import com.jalmedex.capeconnect.api.exception.BadRequestException;
import com.jalmedex.capeconnect.api.exception.BadResponseException;
import com.jalmedex.capeconnect.api.exception.CCErrorCode;
import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCErrorCodeMapper;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.api.exception.CCFaultException;
import com.jalmedex.capeconnect.api.message.CCFault;
import com.jalmedex.capeconnect.api.message.CCFaultDetail;
import com.jalmedex.capeconnect.api.message.CCMessage;
import com.jalmedex.capeconnect.api.message.CCMessageContext;
import com.jalmedex.capeconnect.api.message.CCMessageDecoder;
import com.jalmedex.capeconnect.api.message.CCMessageEncoder;
import com.jalmedex.capeconnect.api.uri.WSCallUri;
import com.jalmedex.capeconnect.api.uri.WSURI;
import com.jalmedex.capeconnect.appmanager.data.ServerDetails;
import com.jalmedex.capeconnect.cccall.CCCallRequestImpl;
import com.jalmedex.capeconnect.cccall.CCCallResponseImpl;
import com.jalmedex.capeconnect.ccmessage.CCExceptionBasedFault;
import com.jalmedex.capeconnect.ccmessage.CCFaultDetailImpl;
import com.jalmedex.capeconnect.ccmessage.CCFaultImpl;
import com.jalmedex.capeconnect.ccmessage.CCMessageFactory;
import com.jalmedex.capeconnect.ccmessage.CCMessageImpl;
import com.jalmedex.capeconnect.uri.CCCallUriImpl;
import com.jalmedex.capeconnect.wsmanager.WebServiceManager;
import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.CCValueFactory;
import com.jalmedex.ccvalue.CCValueResolver;
import com.jalmedex.ccvalue.CompoundValue;
import com.jalmedex.ccvalue.xml.formatter.CCValueXmlFormatter;
import com.jalmedex.ccvalue.xml.parser.CCValueSAXParser;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.invocation.AnyValue;
import com.jalmedex.invocation.InvocationRequest;
import com.jalmedex.invocation.InvocationResponse;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.perf.timers.Timer;
import com.jalmedex.perf.timers.TimerManager;
import com.jalmedex.xml.NamespaceContext;
import com.jalmedex.xml.Namespaces;
import com.jalmedex.xml.schema.types.SchemaTypeRegistry;
import com.jalmedex.xml.utils.XmlUtils;

import java.security.Principal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xml.sax.InputSource;

/**
 * Encode & decode SOAP-based {@link CCMessage } objects
 */
public class CCValueSoapMessageEncoder
    implements CCMessageEncoder, CCMessageDecoder
{
    protected static final String MODULE = "capeconnect.soap-encoding.CCValueSoapMessageEncoder";
    protected static final Logger logger = LogControl.getLogger(MODULE);

    protected static final DebugFlag TIMING = DebugControl.getDebugFlag(
	"timers/" +  MODULE);


    /**
     * Default response suffix for methods
     */
    protected static final String DEFAULT_RESPONSE_SUFFIX = "Response";
    protected static final int DEFAULT_RESPONSE_SUFFIX_LEN =
	DEFAULT_RESPONSE_SUFFIX.length();

    /**
     * Default WSCallURI when none specified
     */
    public final static WSCallUri DEFAULT_URI;
    static
    {
	try {
	    DEFAULT_URI =
		new CCCallUriImpl("capeconnect:noapp:nointf#nomethod");
	} catch (Exception ex) {
	    // A failure here makes the class unusable, since the static initializer cannot complete.
	    throw new InternalError(
		"failed to get DEFAULT_URI: " + ex.getMessage());
	}
    }


    public final static String URI_SOAPENC =
	"http://schemas.xmlsoap.org/soap/encoding/";

    public final static String CC_URI_TAG = "CCNS";
    public final static String CC_NS_ATTRIBUTE =
	"http://www.jalmedex.com/attributes/";

    public final static String ACTOR_DISPATCH =
	"capeconnect:dispatch:dispatcher";

    private static final String XML_PREAMBLE = "<?xml version=\"1.0\"?>\n";
    private static final int XML_PREAMBLE_LEN = XML_PREAMBLE.length();


    /**
     * Name for return value in a response when mapping to {@link AnyValue}
     * or {@link InvocationResponse} objects
     */
    public final static String RETURN_VALUE_NAME = "return";

    /**
     * Name for fault return value in a response when mapping
     * to {@link AnyValue} or {@link InvocationResponse} objects
     */
    public final static String RETURN_VALUE_FAULT_NAME = "Fault";

    /**
     * Default WSCallURI to use when an error occurs decoding a request URI
     */
    public final static WSCallUri DEFAULT_ERROR_URI; // same as DEFAULT_URI
    /**
     * Create uri for generating error messages
     */
    static {
	// This is the same object as DEFAULT_URI.
	DEFAULT_ERROR_URI = DEFAULT_URI;
    }

    public final static String DEFAULT_ERROR_ENCODING =
	"http://schemas.xmlsoap.org/soap/encoding/";



    protected static WebServiceManager wsManager = null;
    protected static CCErrorCodeMapper errorMapper;

    static {
	errorMapper = new CCSoapErrorCodeMapper();
    }

    protected final static SecurityCredentialEncoder credentialEncoder =
	new SecurityCredentialEncoder();

    /**
     * Suffix appended to the method name to build the response element name
     */
    protected final static String METHOD_NAME_SUFFIX = "Response";

    /**
     * Default properties for encoding
     */
    private static final Map defaultProperties;
    static {
        Map tmpMap = new HashMap();
        tmpMap.put("use", "encoded");
        tmpMap.put("style", "rpc");
        tmpMap.put("format", "soap");
        tmpMap.put("protocol", "http");
        tmpMap.put("encoding", "SOAP-ENC");
        tmpMap.put("elementform", "unqualified");
        // The defaults are unmodifiable, so getProperty fallbacks cannot be changed at run time.
        defaultProperties = Collections.unmodifiableMap(tmpMap);
    }

    /**
     * schema version register used for decoding of SOAP requests
     */
    protected final static SchemaTypeRegistry schemaVersionRegistry =
	SchemaTypeRegistry.getInstance();

    // make some parameter names
    // these should be found at the other end anyway, but its safer
    private static final String[] paramNames;
    static {
	// "p0" to "p49" are prebuilt. Higher indexes build the same "p"+i form on demand, so names
	// match either way.
	paramNames = new String[50];
	for (int i = 0; i < paramNames.length; i++) {
	    paramNames[i] = "p" + i;
	}
    }



    //------------------------------------------------------------
    //
    // METHODS declared by interface  CCMessageDecoder...
    //

    /**
     * Decode request in SOAP message
     */
    public WSCallRequest decodeRequest(
	CCMessage request
    ) throws CCException
    {
	boolean isDebugEnabled = logger.isDebugEnabled();

	WSCallRequest result = null;
	CompoundValue envelope = null; // for logging
	String state = "parsing message";
	try {
	    CCValueResolver resolver = createDecodeResolver(request);

	    InputSource src = new InputSource(request.getMessageReader());
	    CCValueSAXParser parser = new CCValueSAXParser();
	    CCValue message = parser.parse(src, resolver);
	    // This runs on every request decode so that a schema version from an earlier message does
	    // not carry over. A null version resets the registry to its default.
	    setupSchemaVersion(parser.getSchemaXsdVersion());

	    state = "getting Envelope";

	    // should already be CompoundValue output from 'Envelope' schema
	    envelope = (CompoundValue)message;
	    if (envelope == null) {
		// bad soap envelope
		throw new CCException(
		    CCErrorCodeManager.ERROR_INVALID_MESSAGE_FORMAT,
		    "Missing envelope");
	    }

	    state = "getting Header and Body";

	    // check for header and body
	    CompoundValue header = null;
	    CompoundValue body = null;

	    Iterator iter = envelope.memberIterator();
	    // Only the first member, or the second when the first is a Header, is looked at. A Body
	    // placed anywhere else is never found, and the null check below rejects the envelope.
	    String name = iter.hasNext() ? (String)iter.next() : null;

	    if ("Header".equals(name)) {
		header = (CompoundValue)envelope.getMemberRepresentation(name);
		// the member after the header should be "Body"
		name = iter.hasNext() ? (String)iter.next() : null;
	    }

	    // If the member here is neither Header nor Body, body stays null.
	    if ("Body".equals(name)) {
		body = (CompoundValue)envelope.getMemberRepresentation(name);
	    }

	    if (body == null) {
		// invalid SOAP envelope
		throw new CCException(
		    CCErrorCodeManager.ERROR_INVALID_MESSAGE_FORMAT,
		    "Header and Body must appear first in envelope");
	    }


	    if (isDebugEnabled) {
		logger.debug("HEADER: " + header + ", BODY: " + body);
	    }

	    state = "getting method";

	    CCValue method = extractMethodFromBody(body);
	    if (method == null) {
		throw new CCValueException("Body does not contain method");
	    }
	    state = "getting method name and namespace";

	    if (isDebugEnabled) {
		logger.debug("SOAP-Decoder: method extracted: " + method);
	    }


	    // extract method name and namespace
	    String methodNS = method.getNamespaceUri();
	    String methodName = method.getName();

	    state = "getting encoding style";

	    // extract the encodingUri from the method-element of the body.
	    String encodingUri =  method.getEncodingUri();
	    // A method element with no encodingStyle is treated as SOAP encoded.
	    if (encodingUri == null) {
		encodingUri = URI_SOAPENC;
	    }

	    state = "getting soapAction";

	    // get the value of the soapAction
	    WSURI soapAction = request.getTargetURI();

	    if (isDebugEnabled) {
		logger.debug("SOAP-Decoder: soapAcion=" + soapAction);
	    }



	    state = "resolving service from qualified method name";

	    // resolve a WSCallUri object from the target uri string,
	    // the method name and the method namespace
	    String uriString;
	    // A missing SOAP action passes a null URI string, leaving resolution to the method name
	    // and namespace.
	    if (soapAction == null) {
		uriString = null;
	    } else {
		uriString = soapAction.getUriString();
	    }
	    WebServiceManager wsManager = getWebServiceManager();
	    if (isDebugEnabled) {
		logger.debug(
		    "SOAP-Decoder: calling getWSCallURI( uriString=" + uriString
		    + ", " + "methodName=" + methodName + ", "
		    + "methodNS=" + methodNS);
	    }
	    WSCallUri callUri = wsManager.getWSCallUri(
		uriString, methodName, methodNS);

	    state = "creating Web Service request";

	    // now build the WSCallRequest
	    result = new CCCallRequestImpl(callUri, encodingUri, 0);

	    // determine the call type
	    state = "resolving server details";
	    ServerDetails serverDetails =
		wsManager.getAppManager().getServerForApp(
		    result.getApplicationName(), result.getInterfaceName());
	    // CORBA is chosen only for the "corba_naming_provider" server type. A missing server entry
	    // or any other type gives EJB.
	    if (serverDetails != null
		&& serverDetails.getType().equals("corba_naming_provider"))
	    {
		result.setCallType("CORBA");
	    } else {
		result.setCallType("EJB");
	    }

	    // These globals are what setTargetNamespaceForCall falls back on when no call URI is
	    // given, which is the case for every encodeResponse. A response therefore takes its schema
	    // namespace from the last request decoded here.
	    CCSoapConstants.setApplicationName( result.getApplicationName());
	    String targetSchemaNS = wsManager.getTargetNamespaceForCall(callUri);
	    CCSoapConstants.setSchemaNamespace(targetSchemaNS);

	    state = "extracting method arguments";

	    // build the parameters from the method
	    if (method.getTypeIndex() == 1) {
		CompoundValue methodCV = (CompoundValue)method;

		iter = methodCV.memberIterator();
		while (iter.hasNext()) {
		    CCValue param =
			methodCV.getMemberRepresentation((String)iter.next());
		    ((InvocationRequest)result).addParameter(param);
		}
	    }


	    if (header != null) {
		state = "adding headers";
		// add the  headers
		iter = header.memberIterator();
		while (iter.hasNext()) {
		    result.addHeader(
			header.getMemberRepresentation((String)iter.next()));
		}
	    }

	    Principal caller = request.getCallerPrincipal();
	    if (caller != null) {
		result.setCallerPrincipal(caller);
	    }

	    result.setSessionID(request.getSessionID());

	} catch (CCException cce) {
	    logger.error("decoding request, state='" + state + "'", cce);
	    if (isDebugEnabled) {
		logger.debug("envelope = " + envelope);
	    }
	    throw cce;
	} catch (Exception e) {
	    logger.error("decoding request, state='" + state + "'", e);
	    if (isDebugEnabled) {
		logger.debug("envelope = " + envelope);
	    }
	    throw new IllegalArgumentException(e.getMessage());
	}

	return result;
    }

    /**
     * Decode response in SOAP message using default properties
     */
    public WSCallResponse decodeResponse(
	CCMessage response
    ) throws CCException
    {
	return decodeResponse(response, null);
    }


    /**
     * Decode response in SOAP message using specified properties.
     * Options are:
     * <ul>
     * <li>use = "literal" or "encoded" - use is literal or SOAP encoded
     * <li>style = "rpc" or "document" - style is RPC or document 
     * </ul>
     */
    public WSCallResponse decodeResponse(
	CCMessage response,
	Map properties
    ) throws CCException
    {
	boolean isDebugEnabled = logger.isDebugEnabled();


	WSCallResponse result = null;
	CompoundValue envelope = null; // for logging
	String state = "parsing message";
	try {
	    CCValueResolver resolver = createDecodeResolver(response);

	    InputSource src = new InputSource(response.getMessageReader());
	    CCValueSAXParser parser = new CCValueSAXParser();
	    CCValue message = parser.parse(src, resolver);

	    state = "getting Envelope";

	    // should already be CompoundValue output from 'Envelope' schema
	    envelope = (CompoundValue)message;
	    if (envelope == null) {
		// bad soap envelope
		throw new BadResponseException("No message envelope");
	    }

	    state = "getting Body";
	    CompoundValue body =
		(CompoundValue)envelope.getMemberRepresentation("Body");

	    if (isDebugEnabled) {
		logger.debug("BODY: " + body);
	    }



	    // extract the method from the body

	    state = "getting method";
	    // A null properties map falls back to the default style "rpc". In document style the whole
	    // Body stands in for the method element.
	    boolean isRpc = "rpc".equals(getProperty(properties, "style"));
	    CCValue method = isRpc ? extractMethodFromBody(body) : body;
	    if (method == null) {
		throw new BadResponseException("No method in message body");
	    }

	    result = new CCCallResponseImpl(null);
	    
	    // When the method is not of type index 1, the response carries no return value, out
	    // parameters or fault.
	    if (method.getTypeIndex() == 1) {


		// look for a SOAP fault in the body
		CCValue fault = (CCValue)safeGetMember(
		    body, RETURN_VALUE_FAULT_NAME, null);
		if (fault != null
		    && "http://schemas.xmlsoap.org/soap/envelope/".equals(fault.getNamespaceUri()))
		{
		    state = "extracting Fault";

		    ((InvocationResponse)result).setThrowable(
			extractExceptionFromFault((CompoundValue)fault));
		} else {

		    state = "extracting method return value";

		    CompoundValue methodCV = (CompoundValue)method;
		    Iterator iter = methodCV.memberIterator();
		    // The first member is the return value and the rest become out parameters numbered
		    // from 0. For members return, a, b this gives return value = return, out 0 = a, out 1
		    // = b.
		    if (iter.hasNext()) { // should always have return value
			CCValue arg =
			    methodCV.getMemberRepresentation((String)iter.next());
			((AnyValue)result).setObjectValue(arg);
		    }

		    int i = 0;
		    state = "extracting method return parameters";
		    while (iter.hasNext()) {
			CCValue arg =
			    methodCV.getMemberRepresentation((String)iter.next());
			result.setOutParameter(i++, arg);
		    }
		}
	    }

	} catch (Exception e) {
	    logger.error("decoding response, state='" + state + "'", e);
	    if (isDebugEnabled) {
		logger.debug("envelope = " + envelope);
	    }
	    throw new IllegalArgumentException(e.getMessage());
	}

	return result;
    }




    //------------------------------------------------------------
    //
    // METHODS declared by interface  CCMessageEncoder...
    //

    /**
     * Encode SOAP response with default properties
     */
    public CCMessage encodeResponse(
	WSCallResponse response,
	CCMessage requestMsg
    ) throws CCException
    {
	return encodeResponse(response, requestMsg, defaultProperties);
    }

    /**
     *
     * @param response the Response object to be encoded.
     * @param requestMsg the Request Message, may be null.
     * @param properties a map of properties controlling the message encoding.
     *
     */
    public CCMessage encodeResponse(
	WSCallResponse response,
	CCMessage requestMsg,
	Map properties 
    ) throws CCException
    {
	boolean isDebugEnabled = logger.isDebugEnabled();


	Timer timer =
	    TimerManager.start("DefaultSoapMessageEncoder.encodeResponse", TIMING);

	CCMessage result = null;
	try {
	    if (response == null) {
		throw new BadResponseException(
		    "unable to determine URI - no response to encode");
	    }

	    // create result message
	    if (requestMsg != null) {
		// A reply is built from the request when there is one. Otherwise protocol and format come
		// from the properties, defaulting to http and soap.
		result = CCMessageFactory.createReplyMessage(requestMsg);
	    } else {
		String protocol = getProperty(properties, "protocol");
		String contentType = getProperty(properties, "format");
		CCMessageContext context =
		    CCMessageFactory.createDefaultContext();
		result = new CCMessageImpl(context, protocol, contentType);
	    }

	    CompoundValue envelope = CCValueFactory.getCompoundValue();
	    ((CCValue)envelope).setName("Envelope");
	    ((CCValue)envelope).setNamespaceUri("http://schemas.xmlsoap.org/soap/envelope/");

	    CompoundValue body = CCValueFactory.getCompoundValue();
	    ((CCValue)body).setName("Body");
	    ((CCValue)body).setNamespaceUri("http://schemas.xmlsoap.org/soap/envelope/");

	    envelope.setMemberRepresentation(body);

	    boolean isRpc = "rpc".equals(getProperty(properties, "style"));
	    boolean isEncoded = "encoded".equals(getProperty(properties, "use"));

	    boolean includeJavaType = CCSoapConstants.getIncludeJavaTypeInfo();
	    Namespaces namespaces = createStandardNamespaces(includeJavaType);

	    boolean isSoapEncoded = false;
	    // With no explicit style, the "encoding" property (default "SOAP-ENC") is set on the Body
	    // and always treated as SOAP encoding. An explicit URI counts as SOAP encoding only if it
	    // equals URI_SOAPENC. Any other URI is declared under the "enc" prefix.
	    if (isEncoded) {
		// set the encoding style
		String encodingStyleURI = response.getEncodingStyle();
		if (encodingStyleURI == null) {
		    // getProperty uses defaultProperties when not in map
		    encodingStyleURI = getProperty(properties, "encoding");

		    // special case for this
		    isSoapEncoded = true;
		}
		((CCValue)body).setEncodingUri(encodingStyleURI);

		if (isSoapEncoded
		    || URI_SOAPENC.equals(encodingStyleURI))
		{
		    isSoapEncoded = true;
		} else {
		    // add custom encoding
		    namespaces.addNamespacePrefix("enc", encodingStyleURI);
		}
	    }

	    // On error the Fault goes straight into the Body with no method wrapper, and neither the
	    // return value nor the out parameters are encoded.
	    if (((InvocationResponse)response).errorOccurred()) {
		Throwable ex = ((InvocationResponse)response).getThrowable();
		CCFault ccfault = new CCExceptionBasedFault(
		    getFaultCode(ex), 1, ACTOR_DISPATCH, ex);
		CCValue fault = CCValueFactory.getCCValue(RETURN_VALUE_FAULT_NAME, ccfault);
		fault.setNamespaceUri("http://schemas.xmlsoap.org/soap/envelope/");
		body.addMemberRepresentation(fault);
		result.setErrorOccurred(true);

	    } else {

		CompoundValue method = body;
		if (isRpc) {
		    // get the callUri and the method
		    // NB we should never really have a null URI here
		    WSCallUri uri = response.getUri();
		    // Without a URI on the response, the "targeturi" property is used, and failing that
		    // DEFAULT_URI.
		    if (uri == null) {
			String uriString = getProperty(properties, "targeturi");
			uri = (uriString == null)
			    ? DEFAULT_URI
			    : new CCCallUriImpl(uriString);
		    }

		    String targetObjectURI = uri.getResponseNamespaceUri();
		    String methodName = uri.getMethodName();

		    // now we build a new CompoundValue to pass to the soap-rpc-method
		    method = CCValueFactory.getCompoundValue();
		    ((CCValue)method).setName(methodName + METHOD_NAME_SUFFIX);
		    ((CCValue)method).setNamespaceUri(targetObjectURI);
		    // The root="1" attribute marks this element as the one extractMethodFromBody selects
		    // on decode.
		    if (isSoapEncoded) {
			((CCValue)method).setAttribute(URI_SOAPENC + ":root", "1");
		    }
		    body.setMemberRepresentation(method);
		}


		// -------------------------------------------------

		// now encode the return value from the response
		Timer returnTimer = TimerManager.start("encodeResponse:return", TIMING);

		Object returnObject = getReturnObject(response);

		if (isDebugEnabled) {
		    logger.debug("returnObject=" + returnObject);
		}

		// Plain Java return objects are wrapped by the factory. A null return adds no element at
		// all.
		if (returnObject != null
		    && !(returnObject instanceof CCValue))
		{
		    returnObject = CCValueFactory.getCCValue(returnObject);
		}

		CCValue returnValue = (CCValue)returnObject;
		if (returnValue != null) {
		    // A name already set on the value is kept. Only unnamed return values get "return",
		    // and the name is written onto the response's own value.
		    if (returnValue.getName() == null) {
			// set the default return parameter name
			returnValue.setName(RETURN_VALUE_NAME);
		    }
		    method.setMemberRepresentation(returnValue);
		}
		TimerManager.stop(returnTimer);

		// -------------------------------------------------

		// now encode any return parameters
		Timer argTimer = TimerManager.start("encodeRequest:args", TIMING);

		int count = response.getOutParameterCount();

		if (isDebugEnabled) {
		    logger.debug("outParameterCount=" + count);
		}

		// A null out parameter is skipped but still uses up its index. With a null at index 1, the
		// next value is still named "p2", not "p1".
		if (count > 0) {
		    for (int i = 0; i < count; i++) {

			CCValue argValue = response.getOutParameter(i);
			if (argValue != null) {
			    String name = argValue.getName();
			    if (name == null) {
				// fault in the parameter name if not set
				if (i < paramNames.length) {
				    argValue.setName(paramNames[i]);
				} else {
				    // argument array too big?
				    argValue.setName("p"+i);
				}
			    }
			    method.setMemberRepresentation(argValue);
			}
			if (isDebugEnabled) {
			    logger.debug("added parameter, now have " + i);
			}
		    }
		}
		TimerManager.stop(argTimer);
	    }

	    boolean elementFormQualified =
		"qualified".equals(getProperty(properties, "elementform"));
	    CCValueXmlFormatter formatter = new CCValueXmlFormatter();
	    // A null call URI means the namespace comes from "targetns" or else from the global schema
	    // namespace set during request decoding.
	    setTargetNamespaceForCall(null, formatter, properties);
	    formatter.setIncludeJavaTypeInfo(includeJavaType);
	    formatter.setUseSoapEncEncoding(isEncoded);
	    formatter.setElementFormQualified(elementFormQualified);

	    String text = formatter.format(envelope, namespaces);

	    StringBuffer buf = new StringBuffer(XML_PREAMBLE_LEN + text.length());
	    buf.append(XML_PREAMBLE).append(text);

	    result.setMessageText(buf.toString());

	    // Any external references make this throw after the message text has been set, so no
	    // message is returned.
	    createMessageParts(formatter.getExternalReferences(), result);

	} catch (CCValueException cve) {
	    throw new IllegalArgumentException(cve.getMessage());
	} finally {
	    if (timer != null) {
		TimerManager.stop(timer);
	    }
	}
	return result;
    }

    /**
     * Encode SOAP request using default properties
     */
    public CCMessage encodeRequest(
	WSCallRequest request,
	String protocol,
	String contentType
    ) throws CCException
    {
	return encodeRequest(request, protocol, contentType, null);
    }

    /**
     * Encode SOAP request using user-specified properties.
     * @param request the Request object to be encoded.
     * @param protocol the optional protocol for the request.
     * @param contentType the optional contentType for the request.
     * @param properties a map of properties controlling the message encoding.
     *
     */
    public CCMessage encodeRequest(
	WSCallRequest request,
	String protocol,
	String contentType,
	Map properties
    )
	throws CCException
    {
	Timer timer =
	    TimerManager.start("DefaultSoapMessageEncoder.encodeRequest", TIMING);
	CCMessage result = null;

	try {
	    if (request == null) {
		throw new BadRequestException(
		    "unable to determine URI - no request to encode");
	    }

	    // Null protocol or content type falls back to the properties, then to the defaults.
	    if (protocol == null) {
		protocol = getProperty(properties, "protocol");
	    }
	    if (contentType == null) {
		contentType = getProperty(properties, "format");
	    }
	    result = new CCMessageImpl(
		CCMessageFactory.createDefaultContext(), protocol, contentType);

	    WSURI uri = request.getURI();
	    if (uri == null) {
		throw new BadRequestException("URI must be supplied");
	    }
	    result.setTargetURI(uri);

	    boolean includeJavaType = CCSoapConstants.getIncludeJavaTypeInfo();
	    Namespaces namespaces = createStandardNamespaces(includeJavaType);

	    CompoundValue envelope = CCValueFactory.getCompoundValue();
	    ((CCValue)envelope).setName("Envelope");
	    ((CCValue)envelope).setNamespaceUri("http://schemas.xmlsoap.org/soap/envelope/");

	    CCValue securityHeader = null;
	    Principal caller = request.getCallerPrincipal();
	    // The security header is added to the request's own header list before the header iterator
	    // is taken, so it ends up in the Header element below.
	    if (caller != null) {
		// add as security header
		securityHeader =
		    credentialEncoder.encodeSecurityPrincipal(caller, namespaces);
		if (securityHeader != null) {
		    request.addHeader(securityHeader);
		}
	    }

	    // add soap headers
	    Iterator headerIter = request.headerIterator();

	    // A Header element is written only when there is at least one header. decodeRequest
	    // accepts a Body as the first member.
	    if (headerIter.hasNext()) {
		CompoundValue header = CCValueFactory.getCompoundValue();
		((CCValue)header).setName("Header");
		((CCValue)header).setNamespaceUri("http://schemas.xmlsoap.org/soap/envelope/");
		while (headerIter.hasNext()) {
		    CCValue hdr = (CCValue)headerIter.next();
		    header.setMemberRepresentation(hdr);
		}
		envelope.setMemberRepresentation(header);	    
	    }

	    CompoundValue body = CCValueFactory.getCompoundValue();
	    ((CCValue)body).setName("Body");
	    ((CCValue)body).setNamespaceUri("http://schemas.xmlsoap.org/soap/envelope/");

	    // The Body goes in after any Header. decodeRequest only accepts Header then Body, or Body
	    // first, as the leading members.
	    envelope.setMemberRepresentation(body);

	    // -------------------------------------------------
	    Timer returnTimer = TimerManager.start("encodeRequest_args", TIMING);

	    // now handle the method and its arguments
	    boolean isRpc = "rpc".equals(getProperty(properties, "style"));
	    boolean isEncoded = "encoded".equals(getProperty(properties, "use"));

	    boolean isSoapEncoded = false;
	    // Same encoding rules as encodeResponse: a missing style falls back to the "encoding"
	    // property and is treated as SOAP encoding, and any other custom URI is bound to "enc".
	    if (isEncoded) {
		// set the encoding style
		String encodingStyleURI = request.getEncoding();
		if (encodingStyleURI == null) {
		    // getProperty uses defaultProperties when not in map
		    encodingStyleURI = getProperty(properties, "encoding");

		    // special case for this
		    isSoapEncoded = true;
		}
		((CCValue)body).setEncodingUri(encodingStyleURI);

		if (isSoapEncoded
		    || URI_SOAPENC.equals(encodingStyleURI))
		{
		    isSoapEncoded = true;
		} else {
		    // add custom encoding
		    namespaces.addNamespacePrefix("enc", encodingStyleURI);
		}
	    }

	    CompoundValue method = body;

	    if (isRpc) {

		String targetObjectURI = uri.getNamespaceUri();
		String methodName = uri.getMethodName();
		// Only RPC style needs a method name. In document style the parameters go straight into
		// the Body.
		if (methodName == null) {
		    // cannot do an RPC without the method
		    throw new BadRequestException(
			"no method name supplied in request");
		}

		// now we build a new CompoundValue to pass to the soap-rpc-method
		method = CCValueFactory.getCompoundValue();
		((CCValue)method).setName(methodName);
		((CCValue)method).setNamespaceUri(targetObjectURI);
		if (isSoapEncoded) {
		    ((CCValue)method).setAttribute(URI_SOAPENC + ":root", "1");
		}
		body.setMemberRepresentation(method);
	    }

	    // now add parameters
	    int argCount = ((InvocationRequest)request).getParameterCount();
	    for (int i = 0; i < argCount; i++) {
		CCValue arg = request.getParameter(i);
		// A null argument becomes a null-valued CCValue, so it keeps its position and gets its pN
		// name.
		if (arg == null) {
		    arg = CCValueFactory.getCCValue(null);
		}
		if (arg.getName() == null) {
		    // fault in the parameter name if not set
		    if (i < paramNames.length) {
			arg.setName(paramNames[i]);
		    } else {
			// argument array too big?
			arg.setName("p"+i);
		    }
		}
		method.setMemberRepresentation(arg);
	    }
	    TimerManager.stop(returnTimer);

	    if (caller != null) {
		// must set after creating the message
		result.setCallerPrincipal(caller);
	    }

	    boolean elementFormQualified =
		"qualified".equals(getProperty(properties, "elementform"));
	    CCValueXmlFormatter formatter = new CCValueXmlFormatter();
	    // Only a WSCallUri gets a call-specific target namespace. Other URIs fall back to
	    // "targetns".
	    setTargetNamespaceForCall(
		((uri instanceof WSCallUri) ? (WSCallUri)uri : null),
		formatter, properties);
	    formatter.setIncludeJavaTypeInfo(includeJavaType);
	    formatter.setUseSoapEncEncoding(isEncoded);
	    formatter.setElementFormQualified(elementFormQualified);
	    String text = formatter.format(envelope, namespaces);

	    StringBuffer buf = new StringBuffer(XML_PREAMBLE_LEN + text.length());
	    buf.append(XML_PREAMBLE).append(text);

	    result.setMessageText(buf.toString());
	    createMessageParts(formatter.getExternalReferences(), result);

	} catch (CCValueException cve) {
	    throw new IllegalArgumentException(cve.getMessage());
	} finally {
	    if (timer != null) {
		TimerManager.stop(timer);
	    }
	}
	return result;
    }


    /**
     *
     * @param request The request that caused the error.  May be null.
	 * 	If null then a fake SOAP request must be generated.
     * @param response The response generated so far.  May be null
	 * 	if an error occurred before the response was generated.
     * @param exception The error that occurred.
     */
    public CCMessage encodeError(
	CCMessage request,
	CCMessage response,
	Throwable exception
    ) throws CCException
    {
	WSCallResponse invResponse = null;

	// Decoding the response comes first. Any failure is only logged at debug level so that an
	// error message can still be produced.
	if (response != null) {
	    try {
		invResponse = decodeResponse(response);
	    } catch (Exception bre) {
		if (logger.isDebugEnabled()) {
		    logger.debug("Error decoding response to generate error",
			bre);
		}
	    }
	}

	if (invResponse == null) {

	    // failed to decode the response - have to have something
	    WSCallRequest invRequest = null;
	    if (request != null) {

		try {
		    invRequest = decodeRequest(request);
		} catch (Exception bre) {
		    if (logger.isDebugEnabled()) {
			logger.debug("Error decoding request to generate error",
			    bre);
		    }
		}
	    }

	    if (invRequest == null) {

		// failed to decode the request, create a default request
		WSURI uri = ((request == null)
		    ? ((response == null) ? null : response.getTargetURI())
		    : request.getTargetURI());

		invRequest = new CCCallRequestImpl(
		    ((uri == null) ? DEFAULT_ERROR_URI : uri),
		    DEFAULT_ERROR_ENCODING,
		    0
		);
	    }

	    invResponse = new CCCallResponseImpl(invRequest);
	    if (invResponse.getUri() == null) {
		// set default response uri to prevent hitting null values below
		invResponse.setUri(DEFAULT_ERROR_URI);
	    }
	}

	((InvocationResponse)invResponse).setThrowable(exception);

	CCMessage result;
	try {
	    // Default properties apply here, so the fault is written as rpc/encoded over http.
	    result = encodeResponse(invResponse, request);
	} catch (Exception ex) {
	    // unexpected problem encoding the response which
	    // contains the error, so build a minimal fault by hand
	    result = new CCMessageImpl(null, null, null);
            // This hand-built fault does not depend on the encoder. The exception message is
            // passed through XmlUtils.cleanString, and a null exception gives "unexpected
            // exception".
            result.setMessageText(
                "<?xml version=\"1.0\"?>"
                + "<SOAP-ENV:Envelope"
                + " xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<SOAP-ENV:Body>"
                + "<SOAP-ENV:Fault>"
                + "<faultcode>SOAP-ENV:Server</faultcode>"
                + "<faultstring>error: "
		+ XmlUtils.cleanString(
		    (exception == null)
			? "unexpected exception"
			: exception.getMessage()
		)
		+ "</faultstring>"
                + "<faultactor>" + ACTOR_DISPATCH + "</faultactor>"
                + "</SOAP-ENV:Fault>"
                + "</SOAP-ENV:Body>"
                + "</SOAP-ENV:Envelope>");
	}
	// Every path through this method marks the result as an error.
	result.setErrorOccurred(true);
	return result;
    }




    /**
     * Return defined fault code for a given Java exception.
     *
     */
    protected String getFaultCode(Throwable error) 
    {
	String result = null;
	// Exceptions other than CCException are mapped with a null error code.
	if (error instanceof CCException) {
	    CCException cce = (CCException)error;
	    CCErrorCode code = cce.getErrorCode();
	    result = (String)errorMapper.getMappedCode(code);

	    if (logger.isDebugEnabled()) {
		logger.debug("getFaultCode("
		    + code.getErrorCode() + "): " + result);
	    }
	} else {
	    result = (String)errorMapper.getMappedCode(null);
	}
	return result;
    }

    /**
     * Return faultstring for a given Java exception.
     *
     * Also provide a default string if no string is provided in 
     * the exception
     */
    protected String getFaultString(Throwable error) 
    {
	String faultString = error.getMessage();
	// An empty or whitespace-only message is replaced by the exception's class name.
	if (faultString == null
	    || faultString.trim().length() <= 0)
	{
	    faultString = error.getClass().getName();
	}
	return faultString;
    }

    /**
     * WebServiceManager helper method
     */
    protected WebServiceManager getWebServiceManager() 
    {
	// The manager is fetched on first use and shared through the static field by all encoders.
	if (wsManager == null) {
	    synchronized (this) {
		// set the webservices manager...
		wsManager = WebServiceManager.getInstance();
	    }
	}
	return wsManager;
    }

    /**
     * Get the return value for the response.
     */
    protected Object getReturnObject(WSCallResponse response)
    {
	return response.getReturnValue();
    }

    /**
     * Extract the method from the body: the first compound, array or
     * any member that has no root attribute or is marked as root.
     */
    protected CCValue extractMethodFromBody(CompoundValue body)
	throws CCValueException
    {
	CCValue result = null;

	Iterator iter = body.memberIterator();
	while (iter.hasNext()) {
	    String name = (String)iter.next();
	    CCValue possible = body.getMemberRepresentation(name);
	    // Members with other type indexes are skipped. A root attribute of "0" or "false", or any
	    // value other than "1" or "true", also skips the member.
	    if (possible.getTypeIndex() == 1
		|| possible.getTypeIndex() == 0
		|| possible.getTypeIndex() == 3) {
		// This is the same attribute key that the encoders set on the RPC method element, so the
		// method they write is picked up here.
		String root = possible.getAttribute(URI_SOAPENC + ":root");
		if (root == null
		    || "1".equals(root)
		    || "true".equals(root)
		) {
		    result = possible;
		    break;
		}
	    }
	}
	return result;
    }

    /**
     * Extract exception from a 'fault' value
     */
    protected Throwable extractExceptionFromFault(CompoundValue fault)
	throws CCException
    {
	// extract information from fault

	String code = (String)safeGetMember(
	    fault, "faultcode", String.class);
	String faultString = (String)safeGetMember(
	    fault, "faultstring", String.class);
	String actor = (String)safeGetMember(
	    fault, "faultactor", String.class);
	CCValue detailValue = (CCValue)safeGetMember(
	    fault, "detail", null);

	CCFaultDetail detail = null;
	// Detail is kept only when it is a compound value. Any other form is dropped.
	if (detailValue != null
	    && detailValue.getTypeIndex() == 1)
	{
	    detail = new CCFaultDetailImpl();
	    detail.setContent((CompoundValue)detailValue);
	}


	CCFault ccfault = 
	    new CCFaultImpl(code, CCFault.LOC_BODY, faultString, actor, null);
	if (detail != null) {
	    ccfault.addFaultDetail(detail);
	}

	return new CCFaultException(ccfault);
    }

    /**
     * Create the Resolver to be used to decode the message.
     * Messages with attachments are rejected here.
     */
    protected CCValueResolver createDecodeResolver(
	CCMessage message
    ) throws CCException
    {
	CCValueResolver result = null;
	// Any attached part is rejected. Otherwise the resolver is always null.
	if (message.getPartCount() > 0) {
	    throw new CCException(
		CCErrorCodeManager.ERROR_CONFIGURATION,
		"received MIME attachment but MIME not available");
	}
	return result;
    }

    /**
     * Create parts from the list of refs created on message encode.
     * Any references are rejected here.
     */
    protected void createMessageParts(List refs, CCMessage message)
	throws CCException
    {
	// A null or empty reference list passes.
	if (refs != null && refs.size() > 0) {
	    throw new CCException(
		CCErrorCodeManager.ERROR_INVALID_MESSAGE_CONTENT,
		"MIME support not available so cannot " +
		"process message attachments");
	}
    }

    /**
     * Safe member get helper method
     */
    protected Object safeGetMember(
	CompoundValue cv,
	String name,
	Class cls
    )
    {
	Object result = null;
	try {
	    CCValue value = cv.getMemberRepresentation(name);
	    // Any failure, whether a missing member, a failed conversion or a null compound, yields
	    // null, which callers read as "absent".
	    result = (cls == null) ? value : value.getValueAs(cls);
	} catch (Exception ex) {
	}
	return result;
    }

    /**
     * Set target namespace for the given call.
     *
     * @param callUri call uri for call, may be null (e.g. encoding error response)
     * @param formatter the formatter to be used to format the call
     * @param properties the properties bundle to be used, if an explicit
     * 		target namespace was provided on encode.
     */
    protected void setTargetNamespaceForCall(
	WSCallUri callUri,
	CCValueXmlFormatter formatter,
	Map properties
    ) {
	String schemaUri = null;
	if (callUri != null) {
	    WebServiceManager wsManager = getWebServiceManager();
	    schemaUri = wsManager.getTargetNamespaceForCall(callUri);
	}
	if (schemaUri == null && properties != null) {
	    schemaUri = (String)properties.get("targetns");
	}
	// The global namespace is used only when there is no call URI. If a call URI is given and
	// neither the manager nor "targetns" supplies one, the formatter gets null.
	if (schemaUri == null && callUri == null) {
	    // use global schema namespace
	    schemaUri = CCSoapConstants.getSchemaNamespace();
	}

	formatter.setTargetNamespace(schemaUri);
    }

    /**
     * Create 'standard' namespaces for an XML SOAP message.
     */
    protected Namespaces createStandardNamespaces(boolean doCCNS) 
    {
        Namespaces n = new NamespaceContext();

	return n;
    }

    /**
     * Set the current thread's schema register to a given version (if possible)
     * or reset it to the default.
     */
    protected void setupSchemaVersion(String schemaVersion)
    {
	if (schemaVersion != null) {
	    schemaVersionRegistry.setCurrentSchemaVersion(schemaVersion);
	} else {
	    schemaVersionRegistry.resetCurrentSchemaVersion();
	}
    }

    /**
     * Helper method to get property for key from the given properties bundle
     */
    protected static final String getProperty(Map props, String value)
    {
	// A null map or a missing key falls back to the defaults. Keys not in the defaults, such as
	// "targeturi" and "targetns", give null.
	Object result = ((props == null) ? null : props.get(value));
	if (result == null) {
	    result = defaultProperties.get(value);
	}
	return (String)result;
    }
}
