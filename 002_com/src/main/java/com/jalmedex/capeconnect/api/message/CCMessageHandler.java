/*
 * Declares a typed handler that turns a request message into a response and builds the reply for a
 * failure; TYPE_ANY is "*".
 */
package com.jalmedex.capeconnect.api.message;

import com.jalmedex.capeconnect.api.exception.CCException;

public interface CCMessageHandler {
	String TYPE_ANY = "*";
    String getHandlerType();
	CCMessage processRequest(CCMessage ccReq) throws CCException;
	CCMessage handleError(CCMessage ccReq, CCMessage ccResp, Throwable t)
		throws CCException;
}
