package com.jalmedex.capeconnect.transport.jms.client;

import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

/**
 * Encapsulates thread synchronization between a thread waiting for a response
 * message and the thread that sets it.
 */
class FutureCCMessage {

    // ================================================================================
    // Class Variables
    // ================================================================================

    private static final Logger logger = LogControl.getLogger(FutureCCMessage.class);

    // ================================================================================
    // Instance Variables
    // ================================================================================

    private final CCMessage request;
    private CCMessage response; // synchronized on 'this'
    private final long receiveTimeoutMillis;

    // ================================================================================
    // Constructors
    // ================================================================================

    FutureCCMessage(CCMessage aRequest, long aReceiveTimeoutMillis) {
	request = aRequest;
	receiveTimeoutMillis = aReceiveTimeoutMillis;
    }

    public synchronized boolean hasMessage() {
	return response != null;
    }

    /**
     * Wait for the response message.
     * @return the response, which may be null if the waiting thread is interrupted or the
     * receive timeout elapses first.
     */
    public synchronized CCMessage getMessage() {
	// Looping on the null check sends spurious wakeups back to waiting, and setting a null
	// response does not release waiters.
	long _deadline = System.currentTimeMillis() + receiveTimeoutMillis;
	while (response == null) {
	    long _left = _deadline - System.currentTimeMillis();
	    if (receiveTimeoutMillis > 0 && _left <= 0) {
		break; // the receive timeout has elapsed with no response
	    }
	    try {
		// A wakeup before the deadline waits only for the time left; a value of 0 waits with
		// no timeout.
		wait(receiveTimeoutMillis > 0 ? _left : receiveTimeoutMillis);
		logger.debug("FutureCCMessage wait() returned. response=" + response);
	    } catch (InterruptedException aInterruptedException) {
		logger.debug("FutureCCMessage InterruptedException caught. response=" + response);
		// The interrupt flag is cleared by wait(), so it is restored before returning null.
		Thread.currentThread().interrupt();
		break;
	    }
	}
	return response;
    }

    /**
     * Set the response and wake up all waiting threads.
     * @param aResponse the response.
     * @see #getMessage()
     */
    synchronized void setResponse(CCMessage aResponse) {
	response = aResponse;
	// All waiters are woken, not one, since several threads may block on this object.
	notifyAll();
    }

    CCMessage getRequest() {
	return request;
    }
}
