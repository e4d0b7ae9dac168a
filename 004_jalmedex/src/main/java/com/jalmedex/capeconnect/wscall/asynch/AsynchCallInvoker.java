/*
 * Queued asynchronous calls: invoke submits a request and returns an id, and callback waits up to
 * a timeout for a request.
 */
package com.jalmedex.capeconnect.wscall.asynch;

import com.jalmedex.capeconnect.wscall.WSCallException;
import com.jalmedex.capeconnect.wscall.WSCallRequest;

public interface AsynchCallInvoker {

     String invoke(WSCallRequest aCall) throws WSCallException ;

     WSCallRequest callback(long timeout) throws WSCallException ;

}
