/*
 * Exception that the SOAPRouter constructor throws when router setup fails, wrapping the original
 * cause with a localized setup-error message.
 */
package com.jalmedex.capeconnect.router;

import com.jalmedex.utils.exception.NestingException;

public class RouterConfigurationException extends NestingException {

	// Optional constructors
	public RouterConfigurationException() {}
	public RouterConfigurationException(String msg) { super(msg); }
	public RouterConfigurationException(String msg, Throwable t) { super(msg, t); }

}
