package com.jalmedex.capeconnect.call;

import com.jalmedex.capeconnect.api.call.CallHandler;
import com.jalmedex.capeconnect.api.call.CallHandlerRegistry;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * The HandlerRegistry is used to access the CallHandler to be used for a particular call type.
 * Each WSCallRequest has an associated call type which indicates the handler to be used to
 * process the request. Call types are matched case-insensitively.
 */
public class HandlerRegistry implements CallHandlerRegistry {

	private final static String MODULE = "HandlerRegistry";


	// debug flags
	private final static String F_VERBOSE="HandlerRegistry/verbose";
	private final static DebugFlag VERBOSE= DebugControl.getDebugFlag(F_VERBOSE);

	// loggers
	private final static Logger logger = LogControl.getLogger(MODULE);

	/**
	 * Static, so every HandlerRegistry instance shares one mapping. Keys are stored upper-cased.
	 */
	private final static Map handlers = new HashMap();


	/**
	 * Obtain the appropriate handler for the specified call type.
	 *
	 * @param compType the call type which identifies the required handler.
	 * @return the CallHandler which will process requests of this type, or null if none is registered.
	 */
	public CallHandler getHandler(String compType) {
		// Upper-casing on both put and get makes lookup case-insensitive: "soap" and "SOAP" find
		// the same handler. A null call type throws here.
		CallHandler handler = (CallHandler) handlers.get(compType.toUpperCase());

		if (handler == null) {
			logger.warning("No call handler found for component " + compType);
		}
		if (VERBOSE.isActive()) {
			logger.debug("Call handler for " + compType + " = " + handler);
		}
		return handler;
	}

	/**
	 * Set the handler for the specified call type and initialise it. This overwrites any existing
	 * handler mapping for the call type.
	 *
	 * @param compType the call type for which the handler is being registered.
	 * @param handler the CallHandler which can process all calls of this call type.
	 */
	public void setHandler(String compType, CallHandler handler) {
		// A previous handler for the same type is replaced without being shut down.
		handlers.put(compType.toUpperCase(), handler);
		// Runs after the mapping is stored, so if init throws, the handler stays registered.
		handler.init();
		if (VERBOSE.isActive()) {
			logger.debug("Set call handler for " + compType + " = " + handler);
		}
	}
}
