/*
 * Declares a named hook around a service call. inbound sees each request, and outbound receives
 * the request and response and returns a WSCallResponse.
 */
package com.jalmedex.capeconnect.api.interceptor;

import com.jalmedex.capeconnect.api.call.WSCallRequest;
import com.jalmedex.capeconnect.api.call.WSCallResponse;
import com.jalmedex.capeconnect.api.exception.CCException;

public interface CallInterceptor {
	String getName();
	Object inbound(String serviceName, WSCallRequest request) throws CCException;
	WSCallResponse outbound(String serviceName, WSCallRequest request, WSCallResponse response) throws CCException;
}
