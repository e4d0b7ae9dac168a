/*
 * Unchecked BPEL exception built on NestingRuntimeException; BpelLiteralContainer.set throws it to
 * reject every assignment to a literal part.
 */
package com.jalmedex.capeconnect.bpel;

import com.jalmedex.utils.exception.NestingRuntimeException;

public class BpelRuntimeException extends NestingRuntimeException {

	public BpelRuntimeException() {
		super();
	}

	public BpelRuntimeException(String message) {
        super(message);
	}

	public BpelRuntimeException(String message, Exception e) {
		super(message, e);
	}

	public BpelRuntimeException(String message, Throwable e) {
		super(message, e);
	}
}
