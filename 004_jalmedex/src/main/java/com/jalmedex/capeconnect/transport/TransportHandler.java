/*
 * Handles requests via a reader-writer, exposing name, endpoint provider and implementation
 * object.
 */
package com.jalmedex.capeconnect.transport;

public interface TransportHandler
{
	void handle(TransportReaderWriter aReaderWriter);
	String getName();
	EndpointProvider getEndpointProvider();
	Object getImplementation();
}
