package com.jalmedex.capeconnect.router;

import com.jalmedex.capeconnect.application.ServerApplicationContext;
import com.jalmedex.capeconnect.application.config.ApplicationDescriptor;
import com.jalmedex.capeconnect.router.destination.DestinationInterceptor;
import com.jalmedex.capeconnect.router.handler.RoutingHandler;
import com.jalmedex.capeconnect.router.route.RouteManager;
import com.jalmedex.capeconnect.router.wsr.Path_t;
import com.jalmedex.capeconnect.soap.SoapDecoderEncoder;
import com.jalmedex.capeconnect.soap.SoapMessageProcessor;
import com.jalmedex.capeconnect.soap.SoapParserWriter;
import com.jalmedex.capeconnect.soap.logger.SoapLogControl;
import com.jalmedex.capeconnect.soap.logger.SoapLogger;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.exception.SOAPExceptionImpl;
import com.jalmedex.utils.uid.UUIDGenerator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPException;

/**
 * This class is responsble for setting up and handling the routing framework.
 */
public class SOAPRouter implements SoapMessageProcessor {

    private static final Logger logger =
		LogControl.getLogger(SOAPRouter.class);

    private static final I18NHelper resources =
		I18NHelper.getInstance(SOAPRouter.class);

	private ServerApplicationContext appContext = null;
	private SoapParserWriter soapParserWriter = null;
	private SoapDecoderEncoder soapDecoderEncoder = null;

	private String appName = null;
	private RouteManager routeManager = null;
	private RoutingHandler[] routingHandlers = null;
	
	// Record SOAP messages on the way in the way out
	private SoapLogger traceLogger = null;

    /**
     * Creates an instance of a SOAPRouter
     */
    public SOAPRouter(ServerApplicationContext theContext,
                      SoapParserWriter soapParserWriter,
                      SoapDecoderEncoder soapDecoderEncoder)
	throws RouterConfigurationException {

		this.appContext = theContext;
		this.soapParserWriter = soapParserWriter;
		this.soapDecoderEncoder = soapDecoderEncoder;
		this.appName = appContext.getApplicationName();

        // Every failure below, including a missing property or a handler class that fails to load,
        // leaves as RouterConfigurationException.
        try {
			Map initParams = appContext.getApplicationDescr().getInitParams();
			String homeDir = appContext.getModuleRegistry().getHomeDir();

			// For publishing the trace logs
			String logDir = new StringBuffer()
			  .append( homeDir )
			  .append( File.separator ).append( "pub" )
			  .append( File.separator ).append( "webservices" )
			  .append( File.separator ).append( this.appName ).toString();
	
			// Get the location home for the application
			String wsHomeDir = new StringBuffer()
			  .append( homeDir )
			  .append( File.separator ).append( "webservices" )
			  .append( File.separator ).append( this.appName ).toString();

  			// Get the location of templates home for the router
			String cfHomeDir = new StringBuffer()
			  .append( homeDir )
			  .append( File.separator )
			  .append( RouterConstants.ROUTER_TEMPLATES_DIR ).toString();

			String routerURLsPropVal   = (String)initParams.get(RouterConstants.ROUTER_HANDLER_URLS_PROP);
			String routerTablePropVal  = (String)initParams.get(RouterConstants.ROUTER_TABLE_PROP);
			String handlersPropVal     = (String)initParams.get(RouterConstants.ROUTING_HANDLERS_PROP);

			// Sanity check that properties have been defined
			checkPropertyNotNull(RouterConstants.ROUTER_TABLE_PROP, routerTablePropVal);
			// Blank values are rejected here, so the URL list parsed below is never null.
			checkPropertyNotNull(RouterConstants.ROUTER_HANDLER_URLS_PROP, routerURLsPropVal);
			checkPropertyNotNull(RouterConstants.ROUTING_HANDLERS_PROP, handlersPropVal);

			// Pick up the list of router URLs (From the properties)
			String[] routerURLs = getCommaSeparatedStringValues(routerURLsPropVal);

			// Get the route table file
			File routeTableFile = new File(new StringBuffer()
				.append(wsHomeDir).append(File.separator)
				.append(routerTablePropVal).toString());

			// Get the templates for the destinations and providers
			File destinationsTemplateFile = new File(new StringBuffer()
				.append(cfHomeDir).append(File.separator)
				.append("router_destinations_template.xml").toString());
			File providersTemplateFile = new File(new StringBuffer()
				.append(cfHomeDir).append(File.separator)
				.append("router_providers_template.xml").toString());

			logger.info(new StringBuffer().append(this.appName)
			  .append( " route table            : ")
			  .append(routeTableFile.getAbsolutePath()).toString());
			logger.info(new StringBuffer().append(this.appName)
			  .append( " destinations template  : ")
			  .append(destinationsTemplateFile.getAbsolutePath()).toString());
			logger.info(new StringBuffer().append(this.appName)
			  .append( " providers template     : ")
			  .append(providersTemplateFile.getAbsolutePath()).toString());

			// Load all the routing handlers
			StringTokenizer st = new StringTokenizer(handlersPropVal, ",");
			// Tokens are neither trimmed nor kept when empty: "a,,b" loads two handlers, while "a,
			// b" tries to load " b". Property order is the order handlers are tried per message.
			this.routingHandlers = new RoutingHandler[st.countTokens()];
			for(int i=0; i<this.routingHandlers.length; i++) {
				String handlerClassName = st.nextToken();
				logger.info("loading routing handler : " + handlerClassName);
				// Each handler needs a public no-argument constructor and is loaded through the
				// application's class loader.
				this.routingHandlers[i] = (RoutingHandler)appContext.getClassLoader()
					.loadClass(handlerClassName).newInstance();
			}

			// Create the route manager from the files
			this.routeManager = new RouteManager(
				routeTableFile, destinationsTemplateFile, providersTemplateFile,
				this.soapParserWriter, this.routingHandlers, routerURLs);

			// Configure all the handlers
			for(int i=0; i<this.routingHandlers.length; i++) {
				logger.info("configuring routing handler : " + this.routingHandlers[i].getClass().getName());
				this.routingHandlers[i].setRouterURLs(routerURLs);
				this.routingHandlers[i].setApplicationContext(appContext);
				this.routingHandlers[i].setRouteManager(this.routeManager);
				this.routingHandlers[i].setSoapDecoderEncoder(this.soapDecoderEncoder);
				this.routingHandlers[i].init();
			}

			String enableTrace = (String) initParams.get(RouterConstants.ROUTING_TRACE_ENABLED_PROP);
			String enableTraceAttach = (String) initParams.get(RouterConstants.ROUTING_TRACE_ATTACHMENTS_ENABLED_PROP);
			String traceLogDir = new StringBuffer()
			  .append( logDir ).append(File.separator)
			  .append( RouterConstants.ROUTER_TRACE_LOG_FILE ).toString();
			// Boolean.valueOf is true only for "true", ignoring case; an absent property gives
			// false.
			this.traceLogger = getLogger( Boolean.valueOf(enableTrace), Boolean.valueOf(enableTraceAttach),
										traceLogDir, 1);

			//Diagnostic messages for the trace logs
			logger.info(new StringBuffer().append(this.appName)
			  .append( " trace log enabled      : ")
			  .append(this.traceLogger.isTraceLoggingEnabled()).toString() );
			logger.info(new StringBuffer().append(this.appName)
			  .append( " trace log attachments  : ")
			  .append(this.traceLogger.isTraceAttachmentsEnabled()).toString() );

			// Only full trace logging adds the interceptor; attachments alone give a real logger
			// but no router or destination tracing.
			if (this.traceLogger.isTraceLoggingEnabled()) {

				// Add the destination interceptor for trace logging between service and router
				DestinationInterceptor traceLogInterceptor =
					   new TraceLogDestinationInterceptor( this.traceLogger );
				this.routeManager.addDestinationInterceptor( traceLogInterceptor );
			}

        } catch (Exception e) {
			String msg = resources.msg("error.soaprouter.setup", this.getClass().getName());
            // The message is logged only at debug level, but always travels in the exception.
            if (logger.isDebugEnabled()) {
				logger.error(msg);
			}
            throw new RouterConfigurationException(msg, e);
        }
    }

    public void dispose() {
		this.routeManager.dispose();
    }

    public SOAPMessageContext processSoapCall( SOAPMessageContext soapContext )
    throws SOAPException {

		try {
			for(int i=0; i<this.routingHandlers.length; i++) {
				// The first handler that accepts the message handles it; later handlers are not
				// asked.
				if (this.routingHandlers[i].canHandleMessage(soapContext)) {

					// Do (optional) trace logging at the router here
					if (this.traceLogger.isTraceLoggingEnabled()) {
						String from = (String)soapContext.getProperty("_h_");
						String to = InetAddress.getLocalHost().getHostName();

						// Log to trace request to the router
						traceLogger.traceSOAPMessage( getUUID(soapContext), soapContext, from, to);

						// Pass off the message to the internal routing
						SOAPMessageContext response = this.routingHandlers[i].processSoapCall(soapContext);

						// Log the response to the router
						if( response.getMessage() != null ) {
							// The id is read from the response, not generated, so it matches
							// whatever was stored there during routing.
							String uuid = (String)response.getProperty(RouterConstants.ROUTER_MESSAGE_UUID_PROP);
							traceLogger.traceSOAPMessage( uuid, response, to, from);
						}
						return response;
					}
					return this.routingHandlers[i].processSoapCall(soapContext);
				}
			}
			ApplicationDescriptor appDesc = appContext.getApplicationDescr();
			throw new SOAPException(resources.msg("no.handler.support",
					appDesc.getInitParams().get(RouterConstants.ROUTING_HANDLERS_PROP)));
		} catch( SOAPException se ) {
		  throw se;
		} catch( Exception e ) {
			logger.error("error processing soap call", e);
			throw new SOAPExceptionImpl(e.getMessage(), e);
		}
    }

	public SOAPMessageContext encodeError(SOAPMessageContext requestMsgContext, Exception exception) throws SOAPException {
		SOAPMessageContext soapErrorMsg = soapDecoderEncoder.errorToSoap(requestMsgContext,exception);
		return soapErrorMsg;
	}

    /**
     * Whitespace-only counts as missing. The plain Exception is wrapped by the constructor.
     */
    private void checkPropertyNotNull(String propertyName, String propertyValue) throws Exception {
		if((propertyValue==null) || (propertyValue.trim().equals(""))) {
			String msg = resources.msg("missing.required.property", propertyName);
			logger.error(msg);
			throw new Exception(msg);
		}
    }

    /**
     * Blank input gives null. Tokens are not trimmed and empty ones are dropped: "u1,,u2" gives
     * {"u1", "u2"}.
     */
    private String[] getCommaSeparatedStringValues(String value) {
		if((value==null)||(value.trim().equals(""))) {
			return null;
		} else {
			StringTokenizer st = new StringTokenizer(value, ",");
			String[] valuesArr = new String[st.countTokens()];
			for(int i=0; i<valuesArr.length; i++) {
				valuesArr[i] = st.nextToken();
			}
			return valuesArr;
		}
    }

	/** Returns the message id taken from the WSR path on the context (WSR_PATH_PROP),
	 or a new UUID if there is no path. The id is stored on the soap MessageContext
	 for other processors to later use */
	static String getUUID ( SOAPMessageContext context ) {

		String uuid = null;
		Path_t path = (Path_t) context.getProperty(RouterConstants.WSROUTING_HANDLER_PATH_PROP);

		// If already present originator, then use the same id
		if( path != null ) {
			// Reusing the path id keeps one id for the message across every hop on its path. Any
			// id already stored on the context is overwritten below.
			uuid = path.getId();
		} else {
			uuid = UUIDGenerator.getDefaultInstance().newUUID().toString();
		}
		// Store the id on the context object
		context.setProperty(RouterConstants.ROUTER_MESSAGE_UUID_PROP, uuid);

		return uuid;
	}

	/**
	 * Both flags false gives the shared no-op logger, so callers never need a null check. Either
	 * flag true gives a real logger for that file with debug on.
	 */
	private SoapLogger getLogger(boolean logging, boolean attachments, String file, int type) {
		SoapLogger logger = NUL_LOGGER;
		if(logging || attachments) {
			logger = SoapLogControl.getLogger(file, type);
			logger.setDebugEnabled(true);
			logger.setTraceLoggingEnabled(logging);
			logger.setTraceAttachmentsEnabled(attachments);
		}
		return logger;
	}

	/** An instance of a NULL SOAP Logger
	 * <p> 
	 * A NULL Logger allows quick terminating before and costly logging operations
	 * 
	 */
	private static class NulSoapLogger implements SoapLogger {

		/* SoapLogger methods */

		/** Returns <b>false</b>. */
		public boolean isTraceLoggingEnabled () { return false; }
		/** Does nothing. */
		public void setTraceLoggingEnabled (boolean isEnabled) {}
		/** Returns <b>false</b>. */
		public boolean isErrorLoggingEnabled () { return false; }
		/** Does nothing. */
		public void setErrorLoggingEnabled (boolean isEnabled) {}
		/** Does nothing. */
		public void setDebugEnabled (boolean isEnabled) {}
		/** Returns <b>false</b>. */
		public boolean isTraceAttachmentsEnabled () { return false; }
		/** Does nothing. */
		public void setTraceAttachmentsEnabled (boolean isEnabled) {}
		/** Returns <b>false</b>. */
		public boolean isErrorAttachmentsEnabled () { return false; }
		/** Does nothing. */
		public void setErrorAttachmentsEnabled (boolean isEnabled) {}
		/** Does nothing. */
		public void traceSOAPMessage ( String msgId, SOAPMessageContext msgContext, String from, String to)
			throws SOAPException, FileNotFoundException, IOException {};
		/** Does nothing. */
		public void logError ( String msgId, SOAPMessageContext requestMsgContext,
			SOAPMessageContext responseMsgContext)
			throws SOAPException, FileNotFoundException, IOException {};
	}
	/** Singleton NULL Logger that never logs anything, for early conditional comparison termination */
	private static final SoapLogger NUL_LOGGER = new NulSoapLogger();
}
