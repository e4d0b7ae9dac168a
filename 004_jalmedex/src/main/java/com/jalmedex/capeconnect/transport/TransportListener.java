/*
 * Listener lifecycle: init with configuration, handler, properties and class loader, then start
 * and stop; getEndpoint reports a service's endpoint.
 */
package com.jalmedex.capeconnect.transport;

import java.util.Map;

public interface TransportListener
{
	void init(String config, TransportHandler supplier, Map props, ClassLoader commonCL) throws TransportException;
	String getName();
	String getType();
	boolean isStarted();
	void start() throws TransportException;
	void stop() throws TransportException;
	String getEndpoint(String serviceName);
}
