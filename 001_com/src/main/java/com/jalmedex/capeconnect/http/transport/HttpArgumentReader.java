package com.jalmedex.capeconnect.http.transport;

import com.jalmedex.capeconnect.http.metadata.HttpOperationInfo;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.http.server.HttpRequestResponse;

import java.util.Map;

/**
 * Implementations build the argument map for one HTTP operation from the request, and report
 * failures as TransportException.
 */
public interface HttpArgumentReader {
	
	/**
     * Read the arguments of the HTTP operation from the incoming HTTP request.
     */
	Map readArguments(	String serviceName, 
						String portName,
						String functionName,
						HttpRequestResponse httpRequestResponse,
						HttpOperationInfo operationInfo)
	throws TransportException;

}
