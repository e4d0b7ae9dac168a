package com.jalmedex.ws.addressing.soap;

import com.jalmedex.ws.addressing.AddressingException;

/**
 * An addressing exception that specifically indicates a SOAP-specific
 * problem, such as a SOAP Fault.
 *
 */
public class SOAPAddressingException extends AddressingException{

	/**
	 * Package-private, so classes in this package can read or replace it directly. The
	 * constructors do not check it, so getProblemDetail may return null.
	 */
	SOAPProblemDetail problemDetail;

	/**
	 * Constructs a new SOAPAddressingException.
	 *
	 * @param msg an error message to supplement the Problem Detail
	 * @param problemDetail the content Problem Detail
	 */
	public SOAPAddressingException(String msg,
								   SOAPProblemDetail problemDetail) {

		super(msg);
		this.problemDetail = problemDetail;
	}

	/**
	 * Constructs a new SOAPAddressingException.
	 *
	 * @param msg an error message to supplement the Problem Detail
	 * @param problemDetail the content Problem Detail
	 * @param cause the underlying cause
	 */
	public SOAPAddressingException(String msg,
								   SOAPProblemDetail problemDetail,
								   Throwable cause) {

		super(msg, cause);
		this.problemDetail = problemDetail;
	}

	/**
	 * Returns the SOAPProblemDetail object
	 *
	 * @return the SOAPProblemDetail
	 */
	public SOAPProblemDetail getProblemDetail() {
		return problemDetail;
	}
}
