/*
 * Socket processor of type "SOAP" that hands out a SOAP-over-HTTP transport, built lazily and
 * given the same shared web context as its parent.
 */
package com.jalmedex.capeconnect.socket;

import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.api.message.transport.CCTransport;
import com.jalmedex.capeconnect.message.transport.http.SoapHttpTransport;

public class SOAPHTTPSocketProcessor extends HTTPSocketProcessor {

	/**
	 * Separate from the parent's private field; this class's override builds and returns only this
	 * one.
	 */
	private volatile SoapHttpTransport transport;

	public SOAPHTTPSocketProcessor() throws CCException {
		super("SOAP");
	}

	public CCTransport getTransport() {
		if (transport == null) {
			synchronized (this) {
				if (transport == null) {
					SoapHttpTransport created = new SoapHttpTransport();
					created.setWebContext(ccxDeamonWebContext);
					transport = created;
				}
			}
		}
		return transport;
	}

}
