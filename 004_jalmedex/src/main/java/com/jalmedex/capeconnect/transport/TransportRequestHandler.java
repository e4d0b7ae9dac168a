/*
 * Request handler chosen by path and method through canHandle; handle then serves the request via
 * HttpRequestResponse, and setters supply the transport handler and properties.
 */
package com.jalmedex.capeconnect.transport;

import com.jalmedex.capeconnect.transport.http.server.HttpRequestResponse;

import java.util.Map;

public interface TransportRequestHandler
{
	public void setTransportHandler(TransportHandler handler);
	public void setProperties(Map props);
	public boolean canHandle(String path, String method);
	public void handle(String path, HttpRequestResponse resp) throws TransportException;
}
