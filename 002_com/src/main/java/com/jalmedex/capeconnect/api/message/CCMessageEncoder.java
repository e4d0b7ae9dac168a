/*
 * Declares how call objects become CCMessages. Requests are encoded for an endpoint name and URI,
 * and responses are encoded together with the request message. Errors are built from the request,
 * response and Throwable. Overloads add a properties map.
 */
package com.jalmedex.capeconnect.api.message;

import com.jalmedex.capeconnect.api.call.WSCallRequest;
import com.jalmedex.capeconnect.api.call.WSCallResponse;
import com.jalmedex.capeconnect.api.exception.CCException;

import java.util.Map;

public interface CCMessageEncoder {
    CCMessage encodeRequest(WSCallRequest request, String endpointName, String endpointUri)
    	throws CCException;
    CCMessage encodeRequest(WSCallRequest request, String endpointName, String endpointUri, Map properties)
    	throws CCException;
	CCMessage encodeResponse(WSCallResponse response, CCMessage request) throws CCException;
	CCMessage encodeResponse(WSCallResponse response, CCMessage request, Map properties)
		throws CCException;
	CCMessage encodeError(CCMessage request, CCMessage response, Throwable error)
		throws CCException;
}
