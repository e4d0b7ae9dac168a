/*
 * Declares a message handler that forwards requests to one or more destination URLs over a
 * settable CCTransport, with an EndpointStrategy available to choose among them.
 */
package com.jalmedex.capeconnect.api.message;

import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.api.message.transport.CCTransport;

import java.net.MalformedURLException;
import java.net.URL;

public interface CCMessageForwarder extends CCMessageHandler {
    URL getDestinationUrl(CCMessage ccReq) throws CCException;
    /**
     * Takes the current attempt count as well, matching the argument that
     * EndpointStrategy.selectURL receives.
     */
    URL getDestinationUrl(CCMessage ccReq, int currentAttemptCount) throws CCException;
	void setDestinationUrl(URL destUrl);
	void setDestinationUrls(URL[] destUrls);
	/**
	 * Parses each entry as a URL and may throw MalformedURLException on bad text.
	 */
	void setDestinationUrls(String[] urlText) throws MalformedURLException;

	CCTransport getTransport() throws CCException;
	void setTransport(CCTransport transport) throws CCException;

	EndpointStrategy getStrategy() throws CCException;
	void setStrategy(EndpointStrategy strategy) throws CCException;
}
