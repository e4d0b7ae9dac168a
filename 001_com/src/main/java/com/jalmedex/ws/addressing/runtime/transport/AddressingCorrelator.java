package com.jalmedex.ws.addressing.runtime.transport;

import com.jalmedex.capeconnect.soap.SoapMessageProcessor;

import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps a set of WS-Addressing correlations.
 * Table is keyed on MessageID to allow fast lookup of the correlator
 * (SOAPCallbackProcessor) for matching WS-Addressing responses.
 */
public class AddressingCorrelator {

    private static final Map correlationSet = Collections.synchronizedMap(new HashMap(89));

    public static void addCallback(URI msgId, SoapMessageProcessor soapController) {
        correlationSet.put(msgId, soapController);
    }

    /**
     * Retrieves and removes the SoapMessageProcessor associated with a specific WS-Addressing message ID
     *
     * @param msgId the WS-Addressing message ID of the request
     * @return the SoapMessageProcessor which should handle the response
     */
    public static SoapMessageProcessor callbackReceived(URI msgId) {
        return (SoapMessageProcessor) correlationSet.remove(msgId);
    }
}
