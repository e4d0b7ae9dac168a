package com.jalmedex.capeconnect.transport;

import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.utils.api.IDisposable;

import java.util.Map;

/**
 * Client side transport that sends messages to an Endpoint and,
 * where requested, waits for the response.
 */
public interface ClientTransport extends IDisposable
{
    /**
     * Initalise this object with the supplied configuration data
     */
    public void setConfigData(Map aConfigData);

    /**
     * Get the configuration data
     */
    public Map getConfigData();
    
    /**
     * When called, the transport will perform the following steps:
     * - Send the request message to the supplied Endpoint.
     * - Block waiting for a response message
     * - Return that response message.
     * If an error occurs during sending or receiving, a TransportException
     * should be thrown.
     */
    public CCMessage sendAndReceive(Endpoint aResource, CCMessage aRequest)
			 throws TransportException;

    /**
     * <p>When called, the transport will place the supplied CCMessage on
     *	 the supplied destination.</p>
     * <p>If the endpoint resource is a request-response type endpoint such 
     * as HTTP then the transport implementation must still create a response 
     * for this send.  This response however may be ignored.</p>
     * <p>If an error occurs during sending or receiving, a TransportException
     * should be thrown.</p>
     * @param aResource - the destination of this message
     * @param aRequest - the message to send
     */
    public void send(Endpoint aResource, CCMessage aRequest)
			 throws TransportException;
}
