/*
 * Link between one transport exchange and messages: TransportHandlerImpl fills the request from
 * it, writes the response, or reports errors through it.
 */
package com.jalmedex.capeconnect.transport;

import com.jalmedex.capeconnect.message.CCMessage;

public interface TransportReaderWriter
{
	void requestToMessage(CCMessage aMessage) throws TransportException;
	void messageToResponse(CCMessage aMessage) throws TransportException;

	void errorToResponse(TransportException aException, CCMessage aResponseMsg, CCMessage origReqMsg);
}
