package com.jalmedex.capeconnect.call;

import com.jalmedex.capeconnect.api.call.CallDispatcher;
import com.jalmedex.capeconnect.api.call.CallHandler;
import com.jalmedex.capeconnect.api.call.CallHandlerRegistry;
import com.jalmedex.capeconnect.api.call.WSCallRequest;
import com.jalmedex.capeconnect.api.call.WSCallResponse;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.cccall.CCCallResponseImpl;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.invocation.InvocationRequest;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.perf.timers.Timer;
import com.jalmedex.perf.timers.TimerManager;

/**
 * The Dispatcher is responsible for dispatching a WSCallRequest to the appropriate
 * call handler for processing. This provides the CapeConnect service implementations with a
 * single interface for submitting requests, and then delegates the request to the appropriate
 * handler for the call type.
 * <p/>
 * The Dispatcher supports a pluggable handler registry, which is where the appropriate CallHandler
 * is looked up for each WSCallRequest.
 *
 * @see CallDispatcher
 * @see CallHandlerRegistry
 * @see CallHandler
 */
public class Dispatcher implements CallDispatcher {
	/**
	 * Used as the logger name and the debug flag name, and as the suffix of the timer flag name.
	 */
	private static final String MODULE = "call.Dispatcher";

	// Timers
	private final static String TIMERS = "timers/" + MODULE;
	private final static DebugFlag TIMING = DebugControl.getDebugFlag(TIMERS);

	// Debug flags
	public final static DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);

	private final static Logger logger = LogControl.getLogger(MODULE);

	/**
	 * Toggled only by init and shutdown; process does not check it.
	 */
	private boolean initialised = false;
	private CallHandlerRegistry handlerRegistry;

	// thread safe singleton instance
	private final static Dispatcher instance = new Dispatcher();

	// private constructor to enforce singleton pattern
	private Dispatcher() {
	}

	/**
	 * Obtain the default singleton instance of the Dispatcher.
	 *
	 * @return the singleton instance of the Dispatcher
	 */
	public static Dispatcher getInstance() {
		return instance;
	}

	/**
	 * Configure the handler registry that will be used in determining the handler to be used for each
	 * WSCallRequest.
	 *
	 * @param registry the handler registry to use.
	 */
	public void setHandlerRegistry(CallHandlerRegistry registry) {
		this.handlerRegistry = registry;
	}

	/**
	 * Obtain the handler registry that is currently being used to determine the handler to be use for
	 * each WSCallRequest.
	 *
	 * @return the handler registry in use.
	 */
	public CallHandlerRegistry getHandlerRegistry() {
		return handlerRegistry;
	}

	/**
	 * Perform any initialisation required. Repeated calls have no effect until shutdown.
	 */
	public void init() {
		if ( initialised ) return;

		initialiseProcessors();

		// Set only after initialiseProcessors returns, so if that throws, a later init call runs
		// it again.
		initialised = true;
	}

	/**
	 * Perform any shutdown required. Has no effect if not initialised.
	 */
	public void shutdown( boolean immediate ) {
		if ( ! initialised ) return;

            shutdownProcessors( immediate );

		// Cleared only after shutdownProcessors returns, so if that throws, the dispatcher still
		// counts as initialised.
		initialised = false;
	}

	/**
	 * Process the WSCall request.
	 *
	 * @param call  the WSCallRequest to be processed.
	 *
	 * @return the result of processing the WSCallRequest, or an error response if processing failed.
	 *
	 * @throws CCException declared by the CallDispatcher interface.
	 */
	public WSCallResponse process(WSCallRequest call) throws CCException {
		WSCallResponse result = null;
		// Non-null only when timing was active on entry, so the finally block stops only timers
		// that were started.
		Timer timer = null;
		if ( TIMING.isActive() ) {
			timer = TimerManager.start( "Dispatcher.process" );
		}
		try {
			String callType = call.getCallType();

			if ( DEBUG.isActive() ) {
				// Runs only with debug active, and the cast expects the request to also be an
				// InvocationRequest. Any failure here ends in the catch below.
				logger.debug( callType + " request for " + call.getInterfaceName() + "." + ((InvocationRequest)call).getMethodName() + " submitted" );
			}

			// Calls through the registry set by setHandlerRegistry. If that was never set, or no
			// handler is registered for the call type, the failure is caught below and becomes an
			// error response.
			CallHandler processor = handlerRegistry.getHandler( callType );
            
			result = processor.process(call);
		}
		catch ( Throwable error ) {
			// Catching Throwable means any failure, including Errors, is returned to the caller as
			// a response carrying the error and is never thrown.
			logger.error( "Internal error during call " + call, error );
			result = new CCCallResponseImpl( call, error );
		}
		finally {
			if ( timer != null ) {
				// In finally, so the timer stops on both normal and error paths.
				TimerManager.stop( timer );
			}
		}
		return result;
	}

	/**
	 * Hook for initialising the configured handlers; currently does nothing.
	 */
	private void initialiseProcessors() {
	}

	/**
	 * Hook for shutting down the configured handlers; currently does nothing.
	 */
	private void shutdownProcessors( boolean immediate ) {
	}
}
