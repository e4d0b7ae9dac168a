package com.jalmedex.capeconnect.interceptors;

import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageFactory;
import com.jalmedex.capeconnect.soap.SoapParserWriter;
import com.jalmedex.capeconnect.soap.impl.SoapParserWriterImpl;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.TypeUtils;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.handler.Handler;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.rpc.soap.SOAPFaultException;

/**
 * Handler that converts SOAP messages to CCMessages and logs them through a {@link MessageLoggingInterceptor}.
 * 
 */
public class SoapLoggerInterceptor implements Handler {

	private static final Logger logger = LogControl.getLogger(SoapLoggerInterceptor.class);

	private static final I18NHelper resources = I18NHelper.getInstance(SoapLoggerInterceptor.class);

	private static final QName[] NO_HEADERS = new QName[0];

	/**
	 * Property name for temporarily storing the request message in the call context
	 */
	private static final String PROP_REQ_MSG = "_sli_req_msg_";

	/**
	 * Property name for configuring the {@link MessageLoggingInterceptor} such that errors are always logged, but the trace is not logged.
	 */
	private static final String PROP_ONLY_LOG_ERROR = "only.log.errors";
	/**
	 * Property name that specifies whether the logged message should also print SOAP attachments.
	 */
	private static final String PROP_LOG_ATTACHMENTS = "log.attachments";

	/**
	 * Instance of the message logger interceptor that does all the fun stuff. This is created during the initialisation of this interceptor.
	 */
	private MessageLoggingInterceptor messageLogger;

	/**
	 * Default properties for the message logger interceptor
	 */
	private static final Map PROP_DEFAULTS = new HashMap();
	static {
		PROP_DEFAULTS.put("ccmessage.logger.error", "true");
		PROP_DEFAULTS.put("ccmessage.logger.trace", "true");
		PROP_DEFAULTS.put("ccmessage.logger.error.attachments", "false");
		PROP_DEFAULTS.put("ccmessage.logger.trace.attachments", "false");
	}

	private final SoapParserWriter parserWriter = new SoapParserWriterImpl();

	/**
	 * The interceptor initialisation is responsible for creating the message logger that will log the request and response messages. This "wrapper" around the logger is responsible for transforming the Soap
	 * XML to a CCMessage.
	 * 
	 * @param theHandlerInfo
	 * @see MessageLoggingInterceptor
	 */
	public synchronized void init(HandlerInfo theHandlerInfo) {
		if (theHandlerInfo == null) {
			throw new JAXRPCException(resources.msg("soaperrorlog-interceptor.error.init", this.getClass().getName()));
		}
		// start with the default values
		Map cfg = new HashMap(SoapLoggerInterceptor.PROP_DEFAULTS);
		// and then add in the details from the interceptors init params
		cfg.putAll(theHandlerInfo.getHandlerConfig());

		// Both shorthand options are removed so that only ccmessage.logger.* keys reach
		// MessageLoggingInterceptor. Errors-only overrides any configured trace setting.
		boolean errorsOnly = TypeUtils.getboolean(cfg.remove(PROP_ONLY_LOG_ERROR), false);
		if (errorsOnly) {
			cfg.put("ccmessage.logger.trace", "false");
		}
		// Attachments are always enabled for error logs, but for trace logs only while tracing is
		// still on. For example, only.log.errors=true with log.attachments=true gives trace=false
		// and error.attachments=true, and trace.attachments keeps its default false.
		boolean attachments = TypeUtils.getboolean(cfg.remove(PROP_LOG_ATTACHMENTS), false);
		if (attachments) {
			cfg.put("ccmessage.logger.error.attachments", "true");
			if (!errorsOnly) {
				cfg.put("ccmessage.logger.trace.attachments", "true");
			}
		}

		// Each call to init replaces any earlier logger with a new one.
		messageLogger = new MessageLoggingInterceptor();
		messageLogger.init(cfg);
	}

	public void destroy() {
		// release any resources and allocated memory here for your interceptor
	}

	/**
	 * The handleRequest method is invoked for request messages.
	 * 
	 * @param theMessageContext context information about the SOAP message.
	 * @return a boolean indicating whether further processing is required.
	 * @throws javax.xml.rpc.soap.SOAPFaultException
	 * @throws javax.xml.rpc.JAXRPCException
	 */
	public boolean handleRequest(MessageContext theMessageContext) throws SOAPFaultException, JAXRPCException {
		// The runtime must pass a MessageContext that is also a CallContext; otherwise this cast
		// throws ClassCastException outside the try block.
		CallContext callCtx = (CallContext) theMessageContext;
		CCMessage message = CCMessageFactory.getInstance().createRequestMessage(callCtx.getAppName());
		message.setCallContext(callCtx);
		try {
			this.parserWriter.soapToMessage((SOAPMessageContext) theMessageContext, message);
			// Stored only after a successful parse so that handleResponse can hand the original
			// request to outbound. If parsing fails, the property is never set and the response is
			// logged with a null request.
			callCtx.setProperty(PROP_REQ_MSG, message);
			messageLogger.inbound(message);
		} catch (Exception e) {
			// Failures are only logged. Returning true keeps the handler chain going, so a logging
			// problem never blocks a message.
			logger.warning("error writing log message", e);
		}
		return true;
	}

	/**
	 * The handleResponse method is invoked only for response messages.
	 * 
	 * @param theMessageContext context information about the SOAP message.
	 * @return a boolean indicating whether further processing is required.
	 */
	public boolean handleResponse(MessageContext theMessageContext) {
		SOAPMessageContext soapCtx = (SOAPMessageContext) theMessageContext;
		// A request-type message with no application name holds the response content for logging.
		CCMessage ccmsg = CCMessageFactory.getInstance().createRequestMessage(null); // we pass null as the app name
		ccmsg.setCallContext((CallContext) soapCtx);
		try {
			this.parserWriter.soapToMessage(soapCtx, ccmsg);
			messageLogger.outbound((CCMessage) soapCtx.getProperty(PROP_REQ_MSG), ccmsg);
		} catch (Exception e) {
			logger.warning("error writing log message", e);
		}
		return true;
	}

	/**
	 * The handleFault method is invoked for SOAP fault messages.
	 * 
	 * @param theMessageContext context information about the SOAP message.
	 * @return a boolean indicating whether further processing is required.
	 */
	public boolean handleFault(MessageContext theMessageContext) {
		// Faults are not logged by this handler, and processing always continues.
		return true;
	}

	/**
	 * This method returns an array containing the qualified names of the SOAP headers processed by this SOAP handler.
	 * 
	 * @return an array containing the qualified names of the SOAP headers processed by this SOAP handler.
	 */
	public QName[] getHeaders() {
		// If any header blocks are required by the SOAP Actor for the handler implementation, create a new array of QNames that holds the namespace and local name for each header block.
		return SoapLoggerInterceptor.NO_HEADERS;

	}

}
