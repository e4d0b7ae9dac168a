package com.jalmedex.capeconnect.call;

import com.jalmedex.capeconnect.api.call.CallHandler;
import com.jalmedex.capeconnect.api.call.WSCallRequest;
import com.jalmedex.capeconnect.api.call.WSCallResponse;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.api.interceptor.CallInterceptor;
import com.jalmedex.capeconnect.cccall.CCCallResponseImpl;
import com.jalmedex.invocation.InvocationRequest;
import com.jalmedex.invocation.InvocationResponse;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.system.framework.plugin.PluginLoader;
import com.orbware.config.Config;

/**
 * Implements a hook in the system to allow a single global call interceptor
 * to be invoked before and after a call.
 * The call interceptor control class is specified using the system configuration
 * key {@link #CONFIG_KEY}.
 *
 * @see com.jalmedex.capeconnect.api.interceptor.CallInterceptor
 */
public class GlobalCallInterceptorHook implements CallHandler {
	private final static String MODULE = "GlobalCallInterceptorHook";

	/**
	 * The config key which specifies which call interceptor controller to use
	 */
	public final static String CONFIG_KEY = "capeconnect/ccx/soapserver/call-interceptor-control";

	private final static Logger logger = LogControl.getLogger( MODULE );

	private CallHandler nextHandler;
	// controller is static so it can be shared between multiple instances of
	// this hook.
	private static volatile CallInterceptor interceptorControl;
	/**
	 * Holds the configured class name; null when the config key is absent.
	 */
	private static String interceptorControlClassname;

	// only set if in test mode
	private CallInterceptor testInterceptor;

	// For testing and debugging purposes, the ExampleCallInterceptor is installed
	// when debug logging is enabled for this feature's logger.
	private final static String TEST_FEATURE = "feature.test-call-interceptor";
	/**
	 * Its debug level is read on every call, so switching this logger's debug on or off enables or
	 * disables the example interceptor at run time.
	 */
	private final static Logger autoTestLogger = LogControl.getLogger( TEST_FEATURE );

	/**
	 * The first construction reads the config. If no class is configured or loading fails, the
	 * shared controller stays null and each later construction reads the config again.
	 */
	public GlobalCallInterceptorHook( CallHandler nextHandler ) {
		this.nextHandler = nextHandler;

		// load controller if we're the first one to be created
		if ( interceptorControl == null ) readInterceptorControlConfig();
	}

	/**
	 * Retrieve the call interceptor controller class from the system config.
	 * It's important to be synchronized between threads since this is initialized lazily
	 */
	private static synchronized void readInterceptorControlConfig() {
		// check to see if another thread beat us to it
		if ( interceptorControl == null ) {
			Config cfg = Config.getSystemConfig( 2 );
			// A missing key yields null, leaving no controller, so requests go straight to the
			// next handler.
			interceptorControlClassname = cfg.getString( CONFIG_KEY, null );

			if ( interceptorControlClassname != null ) {
				interceptorControl = loadInterceptorControl( interceptorControlClassname );
			}
		}
	}

	/**
	 * Return the type of the handler.
	 */
	public String getHandlerType() {
		return MODULE;
	}

	public void init() throws RuntimeException {
	}

	public void shutdown( boolean force ) {
	}

	/**
	 * Process a request, passing it through the configured interceptors
	 * before and after delegating to the next handler.
	 *
	 * @param request the request to be processed by this handler.
	 * @return the result of processing the request.
	 */
	public WSCallResponse process( WSCallRequest request ) throws CCException {
		boolean autoTest = autoTestLogger.isDebugEnabled();
		if ( autoTest && testInterceptor == null ) {
			testInterceptor = loadInterceptorControl( ExampleCallInterceptor.class.getName() );
		}

		String appName = request.getApplicationName();

		Object requestOrResponse;
		WSCallResponse response = null;

		// Copied once so the inbound and outbound steps use the same controller even if the shared
		// field changes during the call.
		CallInterceptor controller = interceptorControl;

		try {
			// The value returned here is always overwritten below, by the controller's result or
			// by the original request. The test interceptor can observe the request but not
			// replace it.
			if ( autoTest ) {
				// call test interceptor first
				requestOrResponse = callInboundInterceptor( testInterceptor, appName, request );
			}

			if ( controller != null ) {
				// now call interceptor controller if we have one
				requestOrResponse = callInboundInterceptor( controller, appName, request );
			} else {
				requestOrResponse = request;
			}

			// Dispatches on the inbound result: a Throwable becomes an error response, and a
			// response short-circuits the next handler. A request is forwarded.
			if ( requestOrResponse instanceof Throwable ) {
				Throwable error = (Throwable) requestOrResponse;
				response = createResponse( request, error );
			} else if ( requestOrResponse instanceof WSCallResponse ) {
				response = (WSCallResponse) requestOrResponse;
			} else if ( requestOrResponse instanceof WSCallRequest ) {
				response = nextHandler.process( (WSCallRequest) requestOrResponse );
			} else {
				// interceptor has returned something unexpected
				Throwable error = new IllegalArgumentException(
						"Wrong type of return object from interceptor " + controller
								+ " expected WSCallRequest, WSCallResponse or Throwable"
								+ " received " + (requestOrResponse == null ? "null" : requestOrResponse.getClass().getName()) );
				response = createResponse( request, error );
			}

			// outbound interceptors are called in reverse order of the inbound ones
			if ( controller != null ) {
				// The controller's outbound runs before the test interceptor's, the reverse of
				// inbound order.
				response = callOutboundInterceptor( controller, appName, request, response );
			}

			if ( autoTest ) {
				// call test interceptor last
				response = callOutboundInterceptor( testInterceptor, appName, request, response );
			}
		} catch ( Throwable error ) {
			// shouldn't get this unless there's an unexpected error in the call interceptors
			logger.error( "Uncaught exception from interceptor", error );
			// Always builds an error response, so a failure in an outbound interceptor
			// replaces any earlier response.
			response = createResponse( request, error );
		}

		return response;
	}

	/**
	 * Prefers the response object the request creates itself. It falls back to CCCallResponseImpl
	 * when the request is null or its response is not a WSCallResponse.
	 */
	private WSCallResponse createResponse( WSCallRequest request, Throwable error ) {
		WSCallResponse response = null;

		// request may be null
		if ( request != null ) {
			Object responseObj = ((InvocationRequest) request).createResponse();
			if ( responseObj instanceof WSCallResponse ) {
				response = (WSCallResponse) responseObj;

				if ( error != null ) {
					((InvocationResponse) response).setThrowable( error );
				}
			}
		}

		if ( response == null ) {
			response = new CCCallResponseImpl( request, error );
		}

		return response;
	}

	private Object callInboundInterceptor( CallInterceptor controller, String appName, WSCallRequest request ) throws CCException {
		boolean debugActive = logger.isDebugEnabled();
		if ( debugActive ) {
			logger.debug( "Calling interceptor: " + controller.getName() + " appName=" + appName + " (inbound)" + " with request=\n"
					+ request.toString() );
		}

		Object requestObj = controller.inbound( appName, request );

		// a null return is not valid; it is logged and left for the caller to reject
		if ( requestObj == null ) {
			logger.error( "Null object returned from interceptor " + controller );
		} else if ( debugActive ) {
			logger.debug( "interceptor: " + controller.getName() + " appName=" + appName + " (inbound)" + " returned request=\n"
					+ requestObj.toString() );
		}
		return requestObj;
	}

	private WSCallResponse callOutboundInterceptor( CallInterceptor controller, String appName, WSCallRequest request
			, WSCallResponse response ) throws CCException {
		boolean debugActive = logger.isDebugEnabled();
		if ( debugActive ) {
			logger.debug( "Calling interceptor: " + controller.getName() + " appName=" + appName + " (outbound)" + " with response=\n"
					+ response.toString() );
		}

		response = controller.outbound( appName, request, response );

		if ( debugActive ) {
			logger.debug( "interceptor: " + controller.getName() + " appName=" + appName + " (outbound)" + " returned response=\n"
					+ response.toString() );
		}
		return response;
	}

	/**
	 * Returns null when the plugin cannot be loaded, which callers treat as having no interceptor.
	 */
	private static CallInterceptor loadInterceptorControl( String className ) {
		PluginLoader pluginLoader = new PluginLoader( CallInterceptor.class, "call interceptor contoller" );

		CallInterceptor controller = (CallInterceptor) pluginLoader.loadPlugin( className );
		if ( controller == null ) {
			logger.warning( "Skipping interceptor controller : " + className + " - ignoring entry" );
		}
		return controller;
	}

	/**
	 * test method only, set test interceptor after startup
	 * <p/>
	 * NB this is not thread safe
	 */
	void testonly_setTestInterceptor( CallInterceptor interceptor ) {
		this.testInterceptor = interceptor;
	}
}
