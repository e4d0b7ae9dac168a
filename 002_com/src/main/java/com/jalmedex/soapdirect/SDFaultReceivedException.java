package com.jalmedex.soapdirect;

/**
 * Thrown by the SD framework when a fault has been returned, and invoker
 * then attempts to extract a object value from that reply.
 * The user is expected to use the SDReply.getFault() object to get the fault.
 *
 */

public class SDFaultReceivedException extends RuntimeException {
	protected SDFaultReceivedException(String msg) {
		super(msg);
	}

	/**
	 * The message given to the constructor is ignored here, but getMessage still returns it.
	 */
	public String toString() {
		return "SDFaultReceivedException: "
		+ "A fault was returned by a SOAP request, so no attempt should be made to examine the call result values.";
	}
}
