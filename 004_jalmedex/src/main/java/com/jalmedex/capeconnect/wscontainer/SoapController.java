package com.jalmedex.capeconnect.wscontainer;

import com.jalmedex.capeconnect.application.ApplicationContext;
import com.jalmedex.capeconnect.application.config.ApplicationDescriptor;
import com.jalmedex.capeconnect.application.config.InterceptorConfigs;
import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageProcessor;
import com.jalmedex.capeconnect.soap.SoapMessageProcessor;
import com.jalmedex.capeconnect.soap.SoapParserWriter;
import com.jalmedex.capeconnect.soap.impl.MandatoryHeaderChecker;
import com.jalmedex.capeconnect.soap.saaj.CCSoapMessageContext;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.xml.utils.XmlUtils;

import java.util.ArrayList;

import javax.xml.rpc.handler.Handler;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPMessage;

/**
 * Runs a SOAP message through the global interceptors, then the application interceptors, then the
 * call processor, and back out in reverse order. Failures become fault replies.
 */
public class SoapController implements CCMessageProcessor {
	//=================================================================================
	// Logger and I18N
	//=================================================================================

	private static final Logger logger = 
		LogControl.getLogger(SoapController.class);

	private static final I18NHelper resources = 
		I18NHelper.getInstance(SoapController.class);

	//=================================================================================
	// Private fields
	//=================================================================================

	private ApplicationContext appContext;
	private SoapParserWriter soapParserWriter;
	private SoapMessageProcessor callProcessor;
	private MandatoryHeaderChecker mandatoryHeaderChecker;
	private static final Handler[] NO_INTERCEPTORS = new Handler[0];
	private Handler[] interceptors = NO_INTERCEPTORS;
	
	/**
	 * Used as the faultactor of the hard-coded last-resort fault in handleError.
	 */
	private static final String SOAP_ACTOR = "capeconnect:wscontainer";

	//=================================================================================
	// Constructors 
	//=================================================================================

	public SoapController(ApplicationContext theContext, SoapParserWriter parserWriter, SoapMessageProcessor theCallProcessor, Handler[] theGlobalInterceptors) {
		soapParserWriter = parserWriter;
		appContext = theContext;
		callProcessor = theCallProcessor;
		
		ApplicationDescriptor _descriptor = appContext.getApplicationDescr();
		InterceptorConfigs _interceptors = _descriptor.getInterceptors();
		InterceptorLoader _applicationInterceptorLoader = new InterceptorLoader(_interceptors, theContext.getClassLoader());

		Handler[] _applicationInterceptors = _applicationInterceptorLoader.getSoapInterceptors();
		
		// Global interceptors go first, so they see requests before application interceptors and
		// responses after them. A null or empty global array adds nothing. The application array
		// must be non-null.
		ArrayList _list = new ArrayList();
		if (theGlobalInterceptors != null && theGlobalInterceptors.length > 0) {
			for (int i = 0; i < theGlobalInterceptors.length; i++)
				_list.add(theGlobalInterceptors[i]);
		}
		if (_applicationInterceptors.length > 0) {
			for (int i = 0; i < _applicationInterceptors.length; i++)
				_list.add( _applicationInterceptors[i] );
		}
		
		interceptors = new Handler[_list.size()];
		_list.toArray(interceptors);
		

		// The checker receives the combined list, so it must be built after the list is complete.
		mandatoryHeaderChecker = new MandatoryHeaderChecker(interceptors);
	}

	/** 
	 * Main method, runs a soap message through the interceptors and the call processor.
	 * Returns the reply message context.
	 */
	public SOAPMessageContext processSoapMessage( SOAPMessageContext aSoapCtx ) throws Exception {
		
		// After the request loop, i is the number of interceptors whose handleRequest returned,
		// counting one that returned false. The response and fault loops walk back from i-1 down
		// to 0.
		int i = 0; // used to track the exceptions.

		try {
			SOAPMessage _soapMessage = aSoapCtx.getMessage();

			//we want to check this regardless and not at the encoding/decoding layer.
			//otherwise it would not work for services that don't define a schema/wsdl.
			mandatoryHeaderChecker.checkMandatoryHeaders(_soapMessage);
			
			boolean _continue = true;
			// handle the requests
			for (i = 0; i < interceptors.length; i++) {
				_continue = interceptors[i].handleRequest(aSoapCtx);
				
				if (!_continue) {
					// The interceptor that stopped the chain is counted, so it still gets
					// handleResponse. For example, with 3 interceptors and the second returning
					// false, i becomes 2 and responses go to indices 1 and then 0.
					i++;
					break; // breaks out of the loop to avoid incrementing i if the last interceptor doesn't pass
				}
			}

			// if continue was true send it to be processed.
			if (_continue) {
				// Reached only if every interceptor returned true. Otherwise the unchanged context
				// goes straight back through the response phase.
				aSoapCtx = callProcessor.processSoapCall(aSoapCtx);
			}

			// handle the responses in reverse order
			while( --i >= 0 && aSoapCtx != null) {
				_continue = interceptors[i].handleResponse(aSoapCtx);
				if (!_continue) break; // stop going into interceptors if they return false.
			}
			return aSoapCtx;
		}
		catch (Exception e) {
									
			//set the _msg_exc_ property - this information will be used in handleFault.
			aSoapCtx.setProperty("_msg_exc_", e);

			//call the codecs handleFault method to get a proper reply
			SOAPMessageContext _result = callProcessor.encodeError(aSoapCtx, e);

			// if there are at least 1 interceptors, error goes through handlers, 
			// otherwise we rethrow the exception
			if (interceptors.length > 0) {
				//handle the error
				while(--i >= 0) {
					// If handleRequest throws at index k, i stays k, so the throwing interceptor
					// gets no handleFault. An exception from the call processor leaves i at the
					// full length, so every interceptor gets it. An exception from the header
					// check leaves i at 0, so none do. Each call is guarded so that one failing
					// handler does not stop the rest, but a false return ends the chain.
					try {
						boolean _continue = interceptors[i].handleFault(_result);
						if (!_continue) break;
					}
					catch(Exception ex2) {
						logger.error(resources.msg("soapcontroller.error.handlefault.interceptor", interceptors[i].getClass(), ex2.getMessage()), ex2);
					}
				}
				
				//don't rethrow the error (we want to send result as reply).

				return _result;
				
			}
			else {
				// With no interceptors the exception propagates, and process() turns it into a
				// fault reply through handleError.
				throw e;	
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.jalmedex.capeconnect.message.CCMessageProcessor#process(com.jalmedex.capeconnect.message.CCMessage)
	 */
	public CCMessage process(CCMessage aRequest) {
		CCMessage replyMsg = null;
	
		try {
			SOAPMessageContext soapContext = null;
			soapContext = soapParserWriter.messageToSoap(aRequest);

			soapContext = processSoapMessage(soapContext);
			
			// A null context or message means there is nothing to send, and null is returned.
			if (soapContext != null && soapContext.getMessage() != null) {
				CCMessage response = aRequest.createResponseMessage();
				soapParserWriter.soapToMessage(soapContext, response);
				replyMsg = response;
			}
		}
		catch (Exception error) {
			// replyMsg is assigned only after soapToMessage succeeds, so it is always null here
			// and handleError creates a fresh response.
			replyMsg = handleError(aRequest, replyMsg, error);
		}
		return replyMsg;
	}

	/*
	 * (non-Javadoc)
	 * @see com.jalmedex.capeconnect.message.CCMessageProcessor#handleError(com.jalmedex.capeconnect.message.CCMessage, com.jalmedex.capeconnect.message.CCMessage, java.lang.Exception)
	 */
	public CCMessage handleError(CCMessage request, CCMessage response, Exception exception) {
		// The reply is flagged as a fault before encoding, so even the hard-coded fallback goes
		// out as a fault.
		CCMessage errorReply = (response != null ? response : request.createResponseMessage());
		errorReply.setFault(true);
		
		// If encoding or writing the fault fails, the reply falls back to a fixed SOAP 1.1 Server
		// fault. The error text is passed through XmlUtils.cleanString before it is embedded.
		try {
			SOAPMessageContext _context = new CCSoapMessageContext();
			_context.setProperty("_msg_req_", request);
			_context.setProperty("_msg_resp_", response);
			_context.setProperty("_msg_exc_", exception);
			SOAPMessageContext _response = callProcessor.encodeError(_context, exception);
			
			soapParserWriter.soapToMessage(_response, errorReply);
						
		}
		catch(Exception err) {
		// if all else fails, just do the last error message.
		errorReply.setRootPartText(new StringBuffer()
									.append("<?xml version=\"1.0\"?>")
									.append("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\">")
									.append("<SOAP-ENV:Body>")
									.append("<SOAP-ENV:Fault>")
									.append("<faultcode>SOAP-ENV:Server</faultcode>")
									.append("<faultstring>")
									.append(XmlUtils.cleanString("unexpected exception : " + err.getMessage()))
									.append("</faultstring>")
									.append("<faultactor>")
									.append(SOAP_ACTOR)
									.append("</faultactor>")
									.append("</SOAP-ENV:Fault>")
									.append("</SOAP-ENV:Body>")
									.append("</SOAP-ENV:Envelope>").toString());
		}                                                                                                           

		return errorReply;
	}
}
