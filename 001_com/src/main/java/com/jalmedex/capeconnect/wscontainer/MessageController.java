package com.jalmedex.capeconnect.wscontainer;

import com.jalmedex.capeconnect.application.ApplicationContext;
import com.jalmedex.capeconnect.application.config.ApplicationDescriptor;
import com.jalmedex.capeconnect.application.config.InterceptorConfigs;
import com.jalmedex.capeconnect.application.metadata.OperationInfo;
import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageInterceptor;
import com.jalmedex.capeconnect.message.CCMessageProcessor;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.util.ArrayList;

/**
 * This controller handles any 'Message' interceptors that
 * need to be executed, before it delegates control to the
 * next controller in the stage.
 * <p>
 *
 * @see SoapController
 */
public class MessageController implements CCMessageProcessor {

	private static final Logger logger = LogControl.getLogger(MessageController.class);
	private static final I18NHelper resources = I18NHelper.getInstance(MessageController.class);

	private ApplicationContext appContext;

	CCMessageProcessor nextStageProcessor;
	private static final CCMessageInterceptor[] NO_INTERCEPTORS = new CCMessageInterceptor[0];
	/**
	 * Defaults to an empty array, so the interceptor loops in process do nothing until the
	 * constructor replaces it.
	 */
	private CCMessageInterceptor[] interceptors = NO_INTERCEPTORS;

	/**
		* Constructor for message controller.
		*/
	public MessageController (ApplicationContext theContext,
							  CCMessageProcessor theNextStageProcessor,
							  CCMessageInterceptor[] theGlobalInterceptors
	) throws WSContainerException {
		appContext = theContext;
		nextStageProcessor = theNextStageProcessor;
		ApplicationDescriptor _descriptor = appContext.getApplicationDescr();
		InterceptorConfigs _interceptors = _descriptor.getInterceptors();
		InterceptorLoader _applicationInterceptorLoader = new InterceptorLoader(_interceptors, theContext.getClassLoader());

		CCMessageInterceptor[] _applicationInterceptors = _applicationInterceptorLoader.getMessageInterceptors();
		ArrayList _list = new ArrayList();
		// Global interceptors come first, then the application's own. Inbound calls run in that
		// order, and outbound and onError calls run in reverse. A null global array counts as
		// empty.
		if (theGlobalInterceptors != null && theGlobalInterceptors.length > 0) {
			for (int i = 0; i < theGlobalInterceptors.length; i++) {
				_list.add(theGlobalInterceptors[i]);
			}
		}
		if (_applicationInterceptors.length > 0) {
			for (int i = 0; i < _applicationInterceptors.length; i++) {
				_list.add(_applicationInterceptors[i]);
			}
		}
		interceptors = new CCMessageInterceptor[_list.size()];
		_list.toArray(interceptors);
	}

	/**
	 * Processes a message.
	 * <p>
	 * The incoming message is substituted by the outbound message to ensure correct rolling back of the interceptors.
	 * <p>
	 * @param requestMsg The message to process.
	 * @return The return message.
	 */
	public CCMessage process(CCMessage requestMsg) {
		CCMessage message = requestMsg;
		CCMessage reply = null;
		// i counts the interceptors whose inbound call ran. It decides which ones get outbound or
		// onError calls.
		int i = 0;
		try {
			for (; i < interceptors.length; i++) {
				message = interceptors[i].inbound(message);
				// the interceptor might have created a response message
				if (!message.isRequest()) {
					// The interceptor that produced a reply still gets its outbound call. Later
					// interceptors and the next stage are skipped.
					i++;
					break;
				}
			}
			if (message.isRequest()) {
				reply = nextStageProcessor.process(message);
			}
			else {
				reply = message;
			}
			
			// Make sure it is not a one way call
			OperationInfo opInfo = (OperationInfo)requestMsg.getCallContext().getProperty("_op_");
			// For a one-way operation, no interceptor gets an outbound call.
			if ((opInfo!= null) && (opInfo.isOneWay())) {
				i = 0;
			}
			
			// Outbound runs in reverse order and receives the original request. It stops early if
			// an interceptor returns null. Example: with 3 interceptors and none replying, i is 3,
			// so calls go to indexes 2, 1 and 0.
			for ( ;--i >= 0 && reply != null;) {
				reply = interceptors[i].outbound(requestMsg,reply);
			}
			return reply;
		}
		catch (Exception error) {
			// Handle the Error.
			reply = nextStageProcessor.handleError(message, reply, error);
			// onError starts at index i-1. An interceptor whose own inbound threw is skipped,
			// because i was not yet incremented. The same applies to the outbound interceptor that
			// threw.
			if (interceptors.length > 0) {
				while (--i >= 0) {
					try {
						interceptors[i].onError(message, reply, error);
					}
					catch (Exception ex) {
						// A failing onError is logged so the remaining interceptors are still
						// notified.
						logger.error(resources.msg("msgcontroller.error.onerror.interceptor", ex.getMessage()), ex);
					}
				}
			}
		}
		// Reached only after an exception. It returns whatever the next stage's handleError
		// produced.
		return reply;
	}

	public CCMessage handleError(CCMessage request, CCMessage response, Exception exception) {
		return nextStageProcessor.handleError(request, response, exception);
	}

}
