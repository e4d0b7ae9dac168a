package com.jalmedex.ws.addressing.soap;

import com.jalmedex.ws.addressing.AttributedQName;
import com.jalmedex.ws.addressing.AttributedURI;
import com.jalmedex.ws.addressing.AttributedUnsignedLong;
import com.jalmedex.ws.addressing.ProblemDetail;

import java.io.Serializable;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;

/**
 * This class stores the SOAP-specific content for
 * addressing faults, such as content for the
 * SOAP Fault's mandatory elements.
 */
public class SOAPProblemDetail extends ProblemDetail implements Serializable {

	/**
	 * If true, treat the SOAP fault as if it were from the Client (Sender)
	 * If false, treat the SOAP fault as if it were from the Server (Receiver)
	 */
	private boolean senderFault;

	/**
	 * This is the SOAP subcode of the fault.
	 */
	private QName subCode;

	/**
	 * This is the SOAP subsubcode of the fault.
	 */
	private QName subSubCode;
	/**
	 * Constructs a new SOAPProblemDetail
	 */
	public SOAPProblemDetail(boolean isSender,
							 QName subCode,
							 QName subSubCode,
							 Element problemHeader,
							 AttributedQName problemHeaderQName,
							 AttributedURI problemIRI,
							 AttributedURI problemAction,
							 AttributedUnsignedLong retryAfter) {
		// ProblemDetail holds the fields shared by all addressing faults; only the SOAP fault code
		// parts are stored here.
		super(problemHeader, problemHeaderQName, problemIRI, problemAction, retryAfter);
		// true selects the Sender (Client) fault code, false the Receiver (Server) code.
		this.senderFault = isSender;
		// Neither code is checked, so either may be null and the getters return it unchanged.
		this.subCode = subCode;
		this.subSubCode = subSubCode;
	}

	/**
	 * Returns the isSender flag.  If true, then the SOAP fault is a
	 * sender fault.
	 *
	 * @return the sender flag
	 */
	public boolean isSenderFault() {
		return senderFault;
	}

	/**
	 * Returns the Subcode for the SOAP fault.
	 *
	 * @return the SOAP-specific subcode
	 */
	public QName getSubCode() {
		return subCode;
	}

	/**
	 * Returns the Subsubcode for the SOAP fault.
	 *
	 * @return the SOAP-specific subsubcode
	 */
	public QName getSubSubCode() {
		return subSubCode;
	}
}
