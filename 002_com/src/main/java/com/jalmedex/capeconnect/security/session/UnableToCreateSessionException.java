package com.jalmedex.capeconnect.security.session;

import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;

/**
 * Exception thrown if unable to create a new session.
 *
 */
public class UnableToCreateSessionException
extends CCException {


    /** Creates a new UnableToCreateSessionException with out a message.
     */
    public UnableToCreateSessionException() {
	}


	/** Creates a new UnableToCreateSessionException with the specified detail message.
	 */
	public UnableToCreateSessionException(String inMessage) {
		// Every message is tagged with the session-limit error code, including the null name or
		// address case.
		super(CCErrorCodeManager.ERROR_SECURITY_SESSION_LIMIT, inMessage);
	}

}
