package com.jalmedex.capeconnect.transport.io;

import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageHeaders;
import com.jalmedex.capeconnect.transport.TransportException;

/**
 * Writes an abstract CCMessage to a stream
 * <p>
 *
 */
public interface MessageWriter {

	/**
	 * Optional callback interface for writing message headers 
	 * in addition to the message contents
	 * 
	 */
	public static interface HeaderWriter {
		
		/**
		 * Both writers here call this before writing any body bytes.
		 */
		void writeHeaders(CCMessageHeaders aHeaders) throws TransportException;
	}
	
				
	/**
	 * Implementations may change the message headers before passing them to the header writer.
	 */
	void writeFrom(CCMessage aMessage) throws TransportException;
}
