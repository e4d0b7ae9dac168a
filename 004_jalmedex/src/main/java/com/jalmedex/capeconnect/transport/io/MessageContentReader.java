package com.jalmedex.capeconnect.transport.io;

import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.transport.TransportException;

/**
 * Reads and persists message from a stream
 * <p>
 *
 */
public interface MessageContentReader {

	/**
	 * Fills the given message from this reader's stream. Read failures are reported as
	 * TransportException.
	 */
	void readContentTo(CCMessage aMessage) throws TransportException;
	
}
