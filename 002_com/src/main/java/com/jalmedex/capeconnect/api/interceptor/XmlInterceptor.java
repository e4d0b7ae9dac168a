/*
 * Declares a named hook on raw CCMessage traffic. inbound maps one message to another, and
 * outbound returns a message given the request and response.
 */
package com.jalmedex.capeconnect.api.interceptor;

import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.api.message.CCMessage;

public interface XmlInterceptor {
	String getName();
	CCMessage inbound(String serviceName, CCMessage msg) throws CCException;
	CCMessage outbound(String serviceName, CCMessage request, CCMessage response)
	        throws CCException;
}
