package com.jalmedex.orcas.rpc.soap.dynamic;

import com.jalmedex.capeconnect.api.call.WSCallRequest;
import com.jalmedex.capeconnect.api.call.WSCallResponse;
import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.api.exception.InvalidUriException;
import com.jalmedex.capeconnect.api.message.CCMessage;
import com.jalmedex.capeconnect.api.message.CCMessageDecoder;
import com.jalmedex.capeconnect.api.message.CCMessageEncoder;
import com.jalmedex.capeconnect.api.message.EncoderDecoderFactory;
import com.jalmedex.capeconnect.api.uri.WSURI;
import com.jalmedex.capeconnect.cccall.CCCallRequestImpl;
import com.jalmedex.capeconnect.ccmessage.CCMessageImpl;
import com.jalmedex.capeconnect.uri.CCUriImpl;
import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.invocation.AnyValue;
import com.jalmedex.invocation.InvocationRequest;
import com.jalmedex.invocation.InvocationResponse;
import com.jalmedex.logger.Log;

/**
 * Turns invocation requests into SOAP messages addressed to the proxy servant, and unwraps SOAP
 * replies back into invocation responses. One encoder and one decoder are shared by every instance
 * and thread.
 */
public class HttpSoapEncoder {
    static final private DebugFlag DEBUG = DebugControl.getDebugFlag(
            "common/rpc/soap/encoder");

    // use http protocol
    private static final String PROTOCOL = "HTTP";

    // use text/xml SOAP
    public static final String CONTENT_TYPE = "text/xml";

    // proxy uri - all requests are wrapped in a call to the proxy
    // servant at this uri
    private static final String proxyUriString =
            "capeconnect:cccallbean:CCCallBean#invoke";
    private static final WSURI proxyUri;

    // create once - they're stateless
    static private final CCMessageEncoder encoder =
            EncoderDecoderFactory.getEncoderForFormat("soap");
    static private final CCMessageDecoder decoder =
            EncoderDecoderFactory.getDecoderForFormat("soap");

    static {
       // A malformed proxy URI fails class initialisation with InternalError, so no
       // HttpSoapEncoder can be used at all.
       try {
           proxyUri = new CCUriImpl(proxyUriString);
       }
       catch (InvalidUriException iue) {
            throw new InternalError(
                    "Bad proxy uri "+proxyUriString+" : "+iue);
       }
    }

    /**
     * Rewrites the request in place: a leading "_bean_" (6 characters) is cut from the signature
     * and the name, so "_bean_find()" becomes "find()". Failures other than CCException are logged
     * and rethrown as CCException with ERROR_MARSHALL.
     */
    public CCMessage encodeRequest(InvocationRequest request)
            throws CCException {
        CCMessage msg;
        try {
            if (DEBUG.getDebugLevel()>5)
                Log.debug("HttpSoapEncoder.encodeRequest : "+request);

            // strip the _bean_ prefix from the method name and signature
            String methodSignature = request.getMethodSignature();
            if( methodSignature !=null && 
                    methodSignature.startsWith("_bean_") ) {
                methodSignature = methodSignature.substring(6);
                request.setMethodSignature( methodSignature );
            }
                    
            // Unlike the signature, the name is not null-checked; a null name ends as an
            // ERROR_MARSHALL CCException.
            String methodName = request.getMethodName();
            if( methodName.startsWith("_bean_") ) {
                methodName = methodName.substring(6);
                request.setMethodName( methodName );
            }

            WSCallRequest requestCarrier = createProxyRequest(request);

            // encode request in proxy message
            msg = encoder.encodeRequest(requestCarrier, PROTOCOL,
                    CONTENT_TYPE);
            if( DEBUG.getDebugLevel()>5 ) {
                Log.debug("HttpSoapEncoder","Encoded request=\n"+
                        msg.getMessageText());
            }
        } catch (CCException e) {
            // Rethrown unchanged so its own error code is kept instead of ERROR_MARSHALL.
            throw e;
        } catch (Exception e) {
            Log.exception(e, "encoding request", true);
            throw new CCException(CCErrorCodeManager.ERROR_MARSHALL,
                    "error encoding request : "+e);
        }

        return msg;
    }

    protected WSCallRequest createProxyRequest(
            InvocationRequest request) {

        // create call request using proxy uri (so it'll be properly
        // processed at the other end, in the proxy)
        WSCallRequest requestCarrier =
                new CCCallRequestImpl(proxyUri, null, 1);
        // the downcast routes addParameter through the InvocationRequest
        // interface; this relies on the carrier also being an
        // InvocationRequest, otherwise the cast fails at runtime
        ((InvocationRequest) requestCarrier).addParameter(request);

        return requestCarrier;
    }

    /**
     * A CCException passes through with its code; any other exception becomes
     * ERROR_INVALID_MESSAGE_FORMAT with the cause attached.
     */
    public InvocationResponse decodeResponse(String soapResponse,
                                             WSURI targetUri)
            throws CCException
    {
        int debugLevel = DEBUG.getDebugLevel();
        if( debugLevel>5) {
            Log.debug("HttpSoapEncoder.decodeResponse : urlConn"+
                    soapResponse+" targetUri="+targetUri);
        }

        WSCallResponse callResponse;
        InvocationResponse response;
        try {
            // decode proxy response
            CCMessage msg = new CCMessageImpl(null, PROTOCOL, CONTENT_TYPE,
                    targetUri, soapResponse);
            callResponse = decoder.decodeResponse(msg);

            // extract response from proxy message
            CCValue responseCarrier = callResponse.getReturnValue();

            if( debugLevel>5) {
                Log.debug("call response is " + callResponse);
                Log.debug("call response contains " + responseCarrier);
            }

            if( responseCarrier != null ) {
                // the carrier wraps its own value objects, so extract
                // the right object type
                response = (InvocationResponse)responseCarrier.
                        getValueAs(com.jalmedex.invocation.call.CallResponse.class);
                if( debugLevel>5) {
                    Log.debug("EJB invocation response = "+response);
                }

                // AnyValue has no idea what CCValue is so it needs
                // some help to convert a little bit
                Object value = ((AnyValue)response).getObjectValue();
                if( value instanceof CCValue ) {
                    ((AnyValue)response).setObjectValue(
                            ((CCValue)value).getValue());
                }
            } else {
                // Without a return value the call response itself must be an InvocationResponse;
                // if not, the ClassCastException becomes ERROR_INVALID_MESSAGE_FORMAT.
                response = (InvocationResponse)callResponse;
            }
        } catch (CCException e) {
            throw e;
        } catch (Exception e) {
            Log.exception(e, "decoding response", true);
            throw new CCException(
                    CCErrorCodeManager.ERROR_INVALID_MESSAGE_FORMAT,
                    "error decoding response : "+e.getMessage(), e);
        }
        return response;
    }
}
