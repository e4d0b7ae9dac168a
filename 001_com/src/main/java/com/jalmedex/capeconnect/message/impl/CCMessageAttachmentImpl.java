package com.jalmedex.capeconnect.message.impl;

import com.jalmedex.capeconnect.message.CCMessageAttachment;
import com.jalmedex.capeconnect.message.CCMessageHeaders;

import javax.activation.DataHandler;

/**
 * This is a basic implementation of CCMessageAttachment
 * that holds headers and a data handler.
 *
 */
class CCMessageAttachmentImpl implements CCMessageAttachment {

	private CCMessageHeaders headers;
	private DataHandler dh;

	static {
	    try {
	      // Loading the class by name runs its static initializer before any attachment exists;
	      // any failure, including a missing class, is ignored.
	      Class.forName( "com.jalmedex.capeconnect.attachments.AttachmentInitializer");
	    }
	    catch(Throwable t) {}
	}

	/**
	 * Creates an instance, with empty headers.
	 *
	 */
	public CCMessageAttachmentImpl() {
		this( null);
	}

	/**
	 * @param aHeaders the headers for the attachment; if null,
	 * empty headers are created.
	 *
	 */
	public CCMessageAttachmentImpl(CCMessageHeaders aHeaders) {
		// Headers are never null after construction, though setHeaders does not guard against
		// null.
		headers = (aHeaders == null ? new CCMessageHeadersImpl() : aHeaders);
	}

	//--------------------------------------------------

	/**
	 * @see com.jalmedex.capeconnect.message.CCMessageAttachment#getHeaders()
	 */
	public CCMessageHeaders getHeaders() {
		return headers;
	}

	public void setHeaders(CCMessageHeaders aHeaders) {
		headers = aHeaders;
	}
	
	//--------------------------------------------------

	public void setDataHandler(DataHandler aDataHandler) {
		dh = aDataHandler;
		
		// If it is non-null, re-set the content-type to match.

		if (dh != null) {
			// Keeps content-type in step with the handler. A null handler leaves the previous
			// content-type header as it was.
			headers.setHeader("content-type", dh.getContentType());
		}
	}

	public DataHandler getDataHandler() {
		return this.dh;
	}
}
