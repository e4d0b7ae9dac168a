/*
 * Socket processor of type "SOAP" whose SMTPTransport is created with each instance and returned
 * unchanged by every getTransport call.
 */
package com.jalmedex.capeconnect.socket;

import com.jalmedex.capeconnect.api.message.transport.CCTransport;
import com.jalmedex.capeconnect.message.transport.smtp.SMTPTransport;
import com.jalmedex.processor.socket.SocketProcessor;

public class SOAPSMTPSocketProcessor extends SocketProcessor {

	private CCTransport transport = new SMTPTransport();

	public SOAPSMTPSocketProcessor() {
		super("SOAP");
	}

	public CCTransport getTransport() {
		return transport;
	}

}
