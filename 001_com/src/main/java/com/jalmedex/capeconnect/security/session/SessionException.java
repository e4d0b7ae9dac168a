package com.jalmedex.capeconnect.security.session;

import com.jalmedex.utils.exception.NestingException;

/**
 * Exception raised by the session manager and its session stores.
 */
public class SessionException extends NestingException {

	/**
	 * Construct with no message
	 */
	public SessionException() {
		super();
	}

	/**
	 * Construct with message
	 */
	public SessionException(String msg) {
		super(msg);
	}

	/**
	 * Construct with a message and exception
	 */
	public SessionException(String msg, Throwable error) {
		super(msg, error);
	}
}
