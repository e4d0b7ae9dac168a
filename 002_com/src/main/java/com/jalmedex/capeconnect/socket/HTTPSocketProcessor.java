/*
 * Supplies an HTTP transport for a socket processor. The transport gets a web context that is read
 * from system configuration into a static field shared by all instances, and it is built lazily on
 * the first request.
 */
package com.jalmedex.capeconnect.socket;

import com.jalmedex.capeconnect.api.message.transport.CCTransport;
import com.jalmedex.capeconnect.message.transport.http.HttpTransport;
import com.jalmedex.processor.socket.SocketProcessor;
import com.orbware.config.BaseConfigHandler;
import com.orbware.config.Config;

public class HTTPSocketProcessor extends SocketProcessor {

	private volatile HttpTransport transport;

	protected static String ccxDeamonWebContext;

	public HTTPSocketProcessor(String type) {
		super(type);

		// The configuration is read only while the shared field is still null, so later instances
		// reuse the stored context.
		if ( ccxDeamonWebContext == null ) {
			Config cfg = Config.getSystemConfig(2);
			ccxDeamonWebContext = ((BaseConfigHandler)cfg).getString("capeconnect/ccx/soapserver/http-listener/context", "/ccx");
		}

	}

	public CCTransport getTransport() {
		// Double-checked locking: the volatile field lets the unlocked first check see a fully
		// built transport, and the web context is set before the transport is published.
		if (transport == null) {
			synchronized (this) {
				if (transport == null) {
					HttpTransport t = new HttpTransport();
					t.setWebContext(ccxDeamonWebContext);
					transport = t;
				}
			}
		}
		return transport;
	}

}
