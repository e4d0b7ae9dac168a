package com.jalmedex.capeconnect.router;

import com.jalmedex.capeconnect.router.config.DestinationConfig;
import com.jalmedex.capeconnect.router.destination.DestinationInterceptor;
import com.jalmedex.capeconnect.soap.logger.SoapLogger;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.net.InetAddress;

import javax.xml.rpc.handler.soap.SOAPMessageContext;

/** Trace the inbound requests and outgoing responses via a
 <b>SoapLogger</b> to/from the Service. This interceptor is added automatically if the
 ROUTING_TRACE_ENABLED_PROP property is set to true at startup.
 */
public class TraceLogDestinationInterceptor implements DestinationInterceptor {

	private static final Logger logger =
		LogControl.getLogger(TraceLogDestinationInterceptor.class);

	private static final I18NHelper resources =
		I18NHelper.getInstance(TraceLogDestinationInterceptor.class);

	// Record SOAP messages on the way in the way out
	private SoapLogger traceLogger = null;

    /** Creates an instance of a TraceLogDestinationInterceptor */
    public TraceLogDestinationInterceptor(SoapLogger traceLogger) {
		this.traceLogger = traceLogger;
    }

    public String getName() { return "Trace Log Destination Interceptor"; }

    /**
     * Traces the request with the id already stored on it; this method does not create one.
     */
    public SOAPMessageContext processInbound(SOAPMessageContext request, DestinationConfig config)
    throws RouterException {

		try {

		// Log the request to the destination
		String uuid = (String)request.getProperty(RouterConstants.ROUTER_MESSAGE_UUID_PROP);
		// Entry runs from this host to the destination endpoint.
		String from = InetAddress.getLocalHost().getHostName();
		traceLogger.traceSOAPMessage(uuid, request, from, config.getEndpoint());

		return request;

		} catch( Exception e ) { throw new RouterException(resources.msg("destination.trace.error",
			                config.getEndpoint()), e);
		}
	}

	public SOAPMessageContext processOutbound(SOAPMessageContext response, DestinationConfig config)
    throws RouterException {

		try {

		// Note empty requestor responses just return
		if( response.getMessage() == null ) return response;

		// Log the response from the destination
		String to = InetAddress.getLocalHost().getHostName();
		// getUUID stores the id on the response, where SOAPRouter reads it back for its own
		// response trace. The entry runs from the endpoint to this host.
		traceLogger.traceSOAPMessage( SOAPRouter.getUUID(response), response, config.getEndpoint(), to);

		return response;

		} catch( Exception e ) { throw new RouterException(resources.msg("destination.trace.error",
			                                   config.getEndpoint()), e);
		}
	}
}
