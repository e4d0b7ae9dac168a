package com.jalmedex.capeconnect.call;

import com.jalmedex.capeconnect.api.call.WSCallRequest;
import com.jalmedex.capeconnect.api.call.WSCallResponse;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.api.interceptor.CallInterceptor;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

/**
 * A sample implementation of a global call interceptor.
 * A CallInterceptor is a simple class that intercepts requests and responses
 * to and from the CapeConnect communication server.
 * <p/>
 * The ExampleCallInterceptor is useful for debugging and tracing purposes and
 * does the following:
 * <ul>
 * <li>Logs the request at time of interception. (method inbound) </li>
 * <li>Logs the response at time of interception. (method outbound)</li>
 * </ul>
 */
public class ExampleCallInterceptor implements CallInterceptor {
	private final static String MODULE = "ExampleCallInterceptor";

	/**
	 * GlobalCallInterceptorHook installs this class when debug logging is enabled on its test
	 * feature logger. It then calls it before and after the configured interceptor.
	 */
	private final static Logger logger = LogControl.getLogger( MODULE );

	/**
	 * Obtain the name of this interceptor.
	 * @return name the name of the component.
	 */
	public String getName() {
		// The hook includes this name in its debug and error log lines.
		return MODULE;
	}

	/**
	 * Intercept the inbound request. The ExampleCallInterceptor simply logs the request
	 * and returns the received request to continue processing.
	 *
	 * @param appName the name of the application being invoked.
	 * @param request the request received from the client.
	 * @return the request which will continue to be processed by the configured CallHandler/Processor.
	 * @throws CCException
	 */
	public Object inbound( String appName, WSCallRequest request ) throws CCException {
		// You can modify the request here as required.

		logger.info( "Call Interceptor " + getName() + " appName=" + appName + " inbound : " + request.toString() + " principal : " + request.getCallerPrincipal() );

		// The hook forwards a returned WSCallRequest to the next handler. A WSCallResponse skips
		// the handler, and a Throwable becomes an error response. Anything else, null included,
		// becomes an IllegalArgumentException response.
		return request; // you may substitute a different request to be processed instead
	}

	/**
	 * Intercept the outbound response. The ExampleCallInterceptor simply logs the response
	 * and returns the response to continue processing.
	 *
	 * @param appName the name of the application being invoked.
	 * @param request the original request sent to the configured CallHandler/Processor.
	 * @param reply the response from the configured CallHandler/Processor which will normally be sent back to the client.
	 * @return the response which will continue to be processed (by following interceptors)
	 * @throws CCException
	 */
	public WSCallResponse outbound( String appName, WSCallRequest request, WSCallResponse reply ) throws CCException {
		// you can modify the response here as required
		logger.info( "Call Interceptor " + getName() + " appName=" + appName + " outbound : " + reply.toString() );

		// Whatever is returned replaces the response handed to the next interceptor or sent back.
		return reply; // you may substitute a different response
	}
}
