package com.jalmedex.capeconnect.wscontainer;

import com.jalmedex.capeconnect.application.ServerApplicationContext;
import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageInterceptor;
import com.jalmedex.capeconnect.message.CCMessageProcessor;
import com.jalmedex.capeconnect.soap.SoapDecoderEncoder;
import com.jalmedex.capeconnect.soap.SoapMessageProcessor;
import com.jalmedex.capeconnect.soap.SoapParserWriter;
import com.jalmedex.capeconnect.soap.impl.SoapDecoderEncoderImpl;
import com.jalmedex.capeconnect.soap.impl.SoapParserWriterImpl;
import com.jalmedex.capeconnect.wscall.WSCallInterceptor;
import com.jalmedex.capeconnect.wscall.WSCallProcessor;

import javax.xml.rpc.handler.Handler;

/**
 * Encapsulates the chain of controllers required to 
 * provide the service execution functionality 
 * of the {@link WSContainer}.
 */

public class ExecutionController extends AbstractCallChainController {

	/**
	 * Head of the processor chain; processMessage delegates to it. It stays null until init has
	 * run, so processMessage must not be called before init.
	 */
	protected CCMessageProcessor firstController;
	
	/**
	 * Initializes the controller.
	 */
	public void init(ServerApplicationContext theContext, CCMessageInterceptor[] messageInterceptors, Handler[] soapInterceptors, WSCallInterceptor[] callInterceptors) throws WSContainerException { 
		// super.init stores the context and interceptor arrays, then calls init(), which builds
		// the chain from them.
		super.init(theContext, messageInterceptors, soapInterceptors, callInterceptors);
	}

	public void init() throws Exception {
		createProcessor();
	}
	
	protected void createProcessor() throws WSContainerException {
		// Create the chain of responsibility processor objects, and also record
		// each controller object created in the controller list.
		WSCallProcessor callProcessor = createCallProcessor();
		// The chain is built from the back: each processor takes its successor in its constructor.
		// The call processor is therefore created first and the message controller last.
		SoapMessageProcessor soapCallController = createSoapCallProcessor(callProcessor);
		CCMessageProcessor soapController = createSoapProcessor(soapCallController);
		firstController = createMessageController(soapController);
		// Entries are recorded front to back (message, SOAP, SOAP call, call), the reverse of
		// construction order.
		addChainEntry(firstController);
		addChainEntry(soapController);
		addChainEntry(soapCallController);
		addChainEntry(callProcessor);
	}

	/**
	 * The create* factories are protected so a subclass can replace a single stage while keeping
	 * the rest of the chain.
	 */
	protected CCMessageProcessor createMessageController(CCMessageProcessor soapController) throws WSContainerException {
		return new MessageController(getServerApplicationContext(), soapController, getMessageInterceptors());
	}
	protected CCMessageProcessor createSoapProcessor(SoapMessageProcessor soapCallController) throws WSContainerException {
		SoapParserWriter soapParserWriter = new SoapParserWriterImpl();
		return new SoapController(getServerApplicationContext(), soapParserWriter, soapCallController, getSoapInterceptors());
	}
	protected SoapMessageProcessor createSoapCallProcessor(WSCallProcessor callProcessor) throws WSContainerException {
		SoapDecoderEncoder soapDecoderEncoder = new SoapDecoderEncoderImpl(getServerApplicationContext());
		return new SoapCallController(getServerApplicationContext(), callProcessor, soapDecoderEncoder);
	}
	protected WSCallProcessor createCallProcessor() throws WSContainerException {
		ServerApplicationContext appContext = getServerApplicationContext();
		WSCallProcessor result = new CallController(appContext, getCallInterceptors());
		// Check if we need a one-way controller
		boolean oneWayControllerRequired = OneWayController.isOneWayControllerRequired(appContext);
		// When a one-way controller is needed, it wraps the call controller. The wrapper, not the
		// CallController, then becomes the last chain entry.
		if (oneWayControllerRequired) {
			result = new OneWayController(appContext, result);
		}
		return result;
	}
	

	/**
	 * Processes the message container through each controller
	 * in the chain, until either a controller consumes the
	 * message, or until there are no more controllers, or until
	 * an error was encountered.  Before invoking the next
	 * controller in the chain, each controller must remove the
	 * information that was read or used at that controller, 
	 * and must then add information to the message that will
	 * be needed by subsequent controllers in the chain.
	 * 
	 * @param request The next service request message 
	 * to process.
	 * @return The service response message from the first controller
	 * in the chain.
	 */
	public CCMessage processMessage(CCMessage request) { 
		return firstController.process(request);
	}
	
}
