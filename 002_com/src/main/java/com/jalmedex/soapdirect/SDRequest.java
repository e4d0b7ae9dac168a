package com.jalmedex.soapdirect;

import com.jalmedex.capeconnect.api.call.WSCallRequest;
import com.jalmedex.capeconnect.api.call.WSCallResponse;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.api.message.CCMessage;
import com.jalmedex.capeconnect.api.message.CCMessageDecoder;
import com.jalmedex.capeconnect.api.message.CCMessageEncoder;
import com.jalmedex.capeconnect.api.message.EncoderDecoderFactory;
import com.jalmedex.capeconnect.api.uri.WSURI;
import com.jalmedex.capeconnect.cccall.CCCallRequestImpl;
import com.jalmedex.capeconnect.uri.CCUriImpl;
import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueFactory;
import com.jalmedex.invocation.InvocationRequest;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.security.UserManager;
import com.jalmedex.soap.encoding.CCSoapConstants;
import com.jalmedex.soap.encoding.CCSoapErrorCodeMapper;

import java.security.Principal;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This class represents a SOAP request to be sent.
 * Each SDRequest instance can contain one and only one
 * managed value, but that value can contain any number of other values
 * (nested to any degree) in a compound hierarchy. SDRequest is 
 * intended to be used to encapsulate a SOAP body.
 * That is, it will be the payload of a SOAP message being sent to a 
 * server that uses document encoding. It can also be a method which is
 * being called on a server that uses RPC encoding.
 * <p>
 * The methods inherited from SDValueContainer simplify the process of 
 * loading and retrieving values from this compound.
 * <p> 
 * And invoke() method is provided to let user invoke(send) the created request and receive 
 * a SOAP reply.
 * <p>
 *
 */
public class SDRequest extends SDValueContainer
{
	private static final Logger logger = LogControl.getLogger("soapdirect");
	
	/**
	 ** The "document" SOAP encoding style.
	 */
	public static final String STYLE_DOCUMENT = "document";
	
	/**
	 ** The "rpc" SOAP encoding style, this one is the default encoding style
	 */
	public static final String STYLE_RPC = "rpc";

	/**
	 * Filled once in the static block and never changed afterwards. setStyle accepts only strings
	 * equal to STYLE_DOCUMENT or STYLE_RPC.
	 */
	private static final Set validStyles;
	
	/**
	 ** The "encoded" SOAP use type.
	 */
	public static final String USE_ENCODED = "encoded";

	/**
	 ** The "literal" SOAP use type.
	 */
	public static final String USE_LITERAL = "literal";
	
	private static final Set validUses;
	
 	
 	private static final String DEFAULT_ENCODING_URI =
 		"http://schemas.xmlsoap.org/soap/encoding/";

	protected WSCallRequest callRequest;

	/**
	 * Shared by every request built without an explicit transport. setDefaultTransportMechanism
	 * refuses keep-alive HTTP transports for this field.
	 */
	protected static  SDTransportMechanism defaultTransport = 
		new SDSOAPHTTPTransport();


	private SDTransportMechanism transport;
	private CCMessageEncoder encoder;
	private CCMessageDecoder decoder;
	private SDUri uri;
	private String schemaNamespace;
	/**
	 * These defaults (rpc, encoded) are sent as the "style" and "use" properties by invoke unless
	 * setStyle or setUse change them.
	 */
	private String style = STYLE_RPC;
	private String use = USE_ENCODED;
	
	/**
	 * This constructor is used to create a clone of the 
	 * request parameter.
	 * The result is an SDRequest identical to that of the 
	 * request parameter.
	 * <p>
	 * @param request SDRequest that is to be cloned.
	 */
	public SDRequest(SDRequest request)
	{
		// Shares the same callRequest and uri objects with the source, so parameters or headers
		// added later show up in both. Style, use, schema namespace and the encoder and decoder
		// are not copied and start from their defaults.
		super(request.getRepresentation());
		this.callRequest = request.callRequest;
		this.uri = request.uri;
		this.setTransportMechanism(request.getTransportMechanism());
	}	
	
	/**
	 ** Creates a new <code>SDRequest</code>.
	 ** <p>
	 ** @param targetURI the SOAPAction value
	 */

	public SDRequest(String targetURI)
	{
		// A null or empty SOAPAction gives an empty namespace and method name. A SOAPAction that
		// cannot be parsed throws IllegalArgumentException.
		this(new SDUri(targetURI));
	}
 
	
 	public SDRequest(SDUri targetURI)
 	{
 		this(targetURI, defaultTransport);
 	}

 	public SDRequest(SDUri targetURI, SDTransportMechanism aTransportMechanism)
	{
 		super(CCValueFactory.getCompoundValue());
 		this.uri = targetURI;
 		
 		WSURI tgtURI = new CCUriImpl(targetURI.getSoapAction(),
				targetURI.getNamespaceUri(), targetURI.getMethodName());		
		
  		this.callRequest = new CCCallRequestImpl(tgtURI, null, 0);
 		this.transport = aTransportMechanism;
	}

	static
	{
		Set tmpSet = new HashSet();
		tmpSet.add(STYLE_DOCUMENT);
		tmpSet.add(STYLE_RPC);
		validStyles = Collections.unmodifiableSet(tmpSet);
		Set tmpSet1 = new HashSet();
		tmpSet1.add(USE_ENCODED);
		tmpSet1.add(USE_LITERAL);
		validUses = Collections.unmodifiableSet(tmpSet1);
		
		// Runs once when the class is loaded, before any request from this class is encoded.
		CCSoapErrorCodeMapper.setAsClient();
	}

	
	/**
	 * This method allows the user to set the default/usual transport mechanism
	 * to be used by each request to send its message.
	 * @param A SDTransportMechanism instance
	 */
 	public static void setDefaultTransportMechanism(SDTransportMechanism aDefaultTransport)
 	{
		// Only SDSOAPHTTPTransport and its subclasses are checked; transports of any other type
		// are accepted as they are.
		if (aDefaultTransport instanceof SDSOAPHTTPTransport 
			&& ((SDSOAPHTTPTransport) aDefaultTransport).isKeepAlive()) {
			throw new IllegalArgumentException(
				"A stateful transport can't be used as the default transport mechanism");
		}
		
		defaultTransport = aDefaultTransport;
	}
	
	
	/**
	 * This method allows the user to retrieve the default/usual transport mechanism.
	 * @return the default transport mechanism in use.
	 */
	public static SDTransportMechanism getDefaultTransportMechanism()
	{
		return defaultTransport;
	}
	
	
	/**
	 * Allows for the the default transport mechanism to be changed, so a different SDTransportMechanism 
	 * instance can be used in turn by this particular request.
	 * @param A SDTransportMechanism instance
	 */
	public void setTransportMechanism(SDTransportMechanism transport)
	{
		this.transport = transport;
	}
	
	
	/**
	 * @return the transport mechanism set for this request.
	 */
	public SDTransportMechanism getTransportMechanism()
	{
		return this.transport;
	}
	
	/**
	 ** Returns the number of parameters in this request.
	 ** <p>
	 ** @return the number of parameters in this request
	 */
	public int getNumberOfParameters()
	{
		return getRepresentation().getMemberCount();
	}


	/**
	 ** Returns an <code>Iterator</code> that iterates over field names.
	 ** That is, names of parameters you may use as an argument to
	 ** {@link #getValue(String)}.
	 ** <p>
	 ** @return an <code>Iterator</code>
	 ** @see #getValue(String)
	 */
	public Iterator getParameterNames()
	{
		return getRepresentation().memberIterator();
	}


	public void setTargetSchemaNamespace(String targetSchemaNamespaceUri)
	{
		this.schemaNamespace = targetSchemaNamespaceUri;
	}

	public void setStyle(String style) 
	{
		// HashSet.contains(null) is false, so a null style is rejected here as well.
		if (!validStyles.contains(style)) {
			throw new IllegalArgumentException(
				"illegal style value, must be STYLE_DOCUMENT or STYLE_RPC");
		}
		
		this.style = style;
	}

	public void setUse(String use)
	{
		if (!validUses.contains(use)) {
			throw new IllegalArgumentException(
				"illegal use value, must be USE_ENCODED or USE_LITERAL");
		}
		
		this.use = use;
	}


	/**
	 ** Invokes this request.
	 ** <p>
	 ** @param serverURLstr the URL of the service to invoke
	 ** @return the server's response.
	 ** @exception SDTransportFailureException if an error occurs sending the SOAP request
	 ** @exception SDInvalidSOAPException if the SOAP returned cannot be interpreted
	 ** @see SDTransportMechanism
	 */
	public SDReply invoke(String serverURLstr)
		throws SDTransportFailureException, SDInvalidSOAPException 
	{
		// Checked before any encoding, so a null URL never reaches the transport.
		if (null == serverURLstr) {
			throw new IllegalArgumentException("Invalid server URL : null");
		}
		
		WSCallResponse wsReply = null;
		try {
			// The encoder and decoder are created on first use and then reused by later calls on
			// this request.
			if (null == encoder) {
				encoder = EncoderDecoderFactory.getEncoderForFormat("soap");
			}
			
			if (null == decoder) {
				decoder = EncoderDecoderFactory.getDecoderForFormat("soap");
			}
			
			// A null transport falls back to whatever default is current at call time, not to the
			// default at construction time.
			SDTransportMechanism sendTransport =
				(null == this.transport) ? defaultTransport : this.transport;
				
			// Set for the duration of encoding and decoding and reset to null in finally, so it
			// does not carry over into the next call.
			CCSoapConstants.setSchemaNamespace(schemaNamespace);
			// The caller identity is filled in only when no principal has been set; an explicit
			// setPrincipal takes precedence.
			if (getPrincipal() == null) {
				setPrincipal(UserManager.getCallerIdentity());
			}

			// The same map is passed to the decoder, so the reply is decoded with the style and
			// use of the request.
			Map props = new HashMap();
			props.put("style", this.style);
			props.put("use", this.use);
			props.put("encoding", DEFAULT_ENCODING_URI);
			props.put("format", "soap");
			CCMessage requestMsg = encoder.encodeRequest(callRequest, 
				sendTransport.getProtocol(),
				sendTransport.getType(),
				props);
			SDMessage replySDMsg = sendTransport.send(serverURLstr, uri, 
				new SDMessage(requestMsg));
			CCMessage replyMsg = replySDMsg.getCCMessage();

			wsReply = decoder.decodeResponse(replyMsg, props);
		} catch (CCException ccexc) {
			throw new SDInvalidSOAPException(ccexc.getMessage());
		} finally {
			CCSoapConstants.setSchemaNamespace(null);
		}
		// A SOAP fault comes back as an SDReply, not as an exception; it is logged only at debug
		// level.
		SDReply sdReply = new SDReply(wsReply);
		if(logger.isDebugEnabled() && sdReply.isFault())
		{
			logger.debug("Invoke returned fault: "+ sdReply.getFault());
		}
		return sdReply;
	}


	/**
	 ** Invokes this request asynchronously.
	 ** <p>
	 ** @param serverURLstr the URL of the service to invoke
	 ** @exception SDTransportFailureException if an error occurs sending the SOAP request
	 ** @exception SDInvalidSOAPException if the request cannot be encoded
	 ** @see SDTransportMechanism
	 */
	public void asynchInvoke(String serverURLstr)
		throws SDTransportFailureException, SDInvalidSOAPException 
	{
		try {
			if (null == encoder) {
				encoder = EncoderDecoderFactory.getEncoderForFormat("soap");
			}
			
			if (null == decoder) {
				decoder = EncoderDecoderFactory.getDecoderForFormat("soap");
			}
			
			CCSoapConstants.setSchemaNamespace(schemaNamespace);
			
			if (getPrincipal() == null) {
				setPrincipal( UserManager.getCallerIdentity() );
			}

			// Unlike invoke, this uses this.transport with no fallback to the default and passes
			// no style or use properties. SDSOAPHTTPTransport throws UnsupportedOperationException
			// from asynchSend.
			CCMessage requestMsg = encoder.encodeRequest(callRequest, 
				transport.getProtocol(),
				transport.getType());
			transport.asynchSend(serverURLstr, uri, new SDMessage(requestMsg));
		} catch (CCException ccexc) {
			throw new SDInvalidSOAPException(ccexc.getMessage());
		} finally {
			CCSoapConstants.setSchemaNamespace(null);
		} 
	} 
	

	public void setPrincipal(Principal caller)
 	{
 		this.callRequest.setCallerPrincipal( caller );
	}
	
	public Principal getPrincipal()
	{
		return callRequest.getCallerPrincipal();
	}
	
	public void setHeaderValue( SDHeaderValue headerValue)
	{
		callRequest.addHeader( headerValue.getCCValue());
	}
	
	/**
	 * @return String format of the SOAP Request
	 */
	public String toString()
	{
		String requestStr = null;
		// This method encodes without sending. Any failure becomes the returned text instead of an
		// exception.
		if (null == encoder) {
			encoder = EncoderDecoderFactory.getEncoderForFormat("soap");
		}
		try
		{
			CCMessage requestMsg = 
				encoder.encodeRequest(callRequest, 
					transport.getProtocol(), 
					transport.getType());
			requestStr = requestMsg.getMessageText();
		}
		catch(Exception e)
		{
			requestStr = "Couldn't get request in String format: "+e;
		}
		return requestStr;
	}
	
  	/**
  	 * Keeps the value container and the call request parameters in step. This throws
  	 * ClassCastException if callRequest is not an InvocationRequest.
  	 */
  	protected void add(CCValue value)
  	{
  		super.add(value);
 		((InvocationRequest) callRequest).addParameter(value);
 	}
	
}
