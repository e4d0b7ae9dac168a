/*
 * Decodes an incoming SOAP message context into a call request, hands it to the next call
 * processor and encodes the response back into a SOAP context. One-way requests return null
 * instead of a reply. encodeError uses the same decoder/encoder to turn an exception into a SOAP
 * reply. The application context passed to the constructor is not stored.
 */
package com.jalmedex.capeconnect.wscontainer;

import com.jalmedex.capeconnect.application.ServerApplicationContext;
import com.jalmedex.capeconnect.soap.SoapDecoderEncoder;
import com.jalmedex.capeconnect.soap.SoapMessageProcessor;
import com.jalmedex.capeconnect.wscall.WSCallProcessor;
import com.jalmedex.capeconnect.wscall.WSCallRequest;
import com.jalmedex.capeconnect.wscall.WSCallResponse;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.exception.SOAPExceptionImpl;

import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPException;

/** Auxiliary controller to handle SOAP message calls: decodes the SOAP message
 *  into a call, dispatches it and encodes the response.
 */
public class SoapCallController implements SoapMessageProcessor {

	//=================================================================================
	// Logger and I18N
	//=================================================================================

	private static final Logger logger = 
		LogControl.getLogger(SoapCallController.class);

	private static final I18NHelper resources = 
		I18NHelper.getInstance(SoapCallController.class);

    private SoapDecoderEncoder soapDecoderEncoder;

    WSCallProcessor callProcessor;
    
	public SoapCallController(ServerApplicationContext theContext, WSCallProcessor nextProcessor, SoapDecoderEncoder theSoapDecoderEncoder) {
		callProcessor = nextProcessor;
		soapDecoderEncoder = theSoapDecoderEncoder;
	}

	/** @see com.jalmedex.capeconnect.soap.SoapMessageProcessor#processSoapCall(javax.xml.rpc.handler.soap.SOAPMessageContext) */
	public SOAPMessageContext processSoapCall(SOAPMessageContext soapContext) throws SOAPException {
		
		try {
			// Turn this into a generic call

			WSCallRequest request = null;
			// The decoder's result is cast to WSCallRequest. Any other type fails with
			// ClassCastException, which the generic catch below wraps in SOAPExceptionImpl.
			request = (WSCallRequest) soapDecoderEncoder.soapToCall(soapContext, true);

			// dispatch the call
			
			WSCallResponse response = (WSCallResponse) callProcessor.processCall(request);
			
			// create a response
			SOAPMessageContext _result = null;
			// One-way requests are still dispatched above, but get no reply context: _result stays
			// null.
			if (!request.isOneWay() ) {
				_result = soapDecoderEncoder.callToSoap(response);
			}

			return _result;
		}
        catch (SOAPException e) {
                // SOAP exceptions from decoding, dispatch or encoding pass through unchanged; only
                // other exceptions are wrapped.
                throw e;
        }
        catch (Exception e) {
        		// The failure is logged only when debug logging is on, although at error level;
        		// the wrapped exception is rethrown either way.
        		if (logger.isDebugEnabled()) {
                    logger.error(resources.msg("soapcontroller.error.processing", e.getLocalizedMessage()), e);
        		}
                throw new SOAPExceptionImpl(e);
        }
	}

	public SOAPMessageContext encodeError(SOAPMessageContext requestMsgContext, Exception exception) throws SOAPException {
		return soapDecoderEncoder.errorToSoap(requestMsgContext, exception);
	}
}
