package com.jalmedex.capeconnect.api.message;

import com.jalmedex.capeconnect.api.exception.CCException;

import java.net.URL;

/**
 * Declares how to pick an endpoint URL for each attempt and whether to accept a response or
 * exception.
 */
public interface EndpointStrategy {
	URL selectURL(URL[] endpoints, int currentAttemptCount) throws CCException;
	boolean acceptResponse(CCMessage ccResp, Exception exception, URL[] endpoint,
			int attemptCount) throws CCException;
}
