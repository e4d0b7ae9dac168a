package com.jalmedex.capeconnect.message.impl;

import com.jalmedex.activation.DataHandlerFactory;
import com.jalmedex.capeconnect.message.CCMessageException;
import com.jalmedex.capeconnect.message.CCMessageRootPart;
import com.jalmedex.utils.TypeUtils;

import javax.activation.DataHandler;

/**
 * A basic implementation of {@link CCMessageRootPart} based
 * upon {@link CCMessageAttachmentImpl}.
 *
 */
public class CCMessageRootPartImpl extends CCMessageAttachmentImpl implements CCMessageRootPart {

	/**
	 * The part is backed by either this text or a data handler; each setter clears the other.
	 */
	private String text;

	public CCMessageRootPartImpl() {
		// This default content type is replaced whenever a non-null data handler is set.
		getHeaders().setHeader( "content-type", "text/xml; charset=utf-8");
	}

	//--------------------------------------------------

	/*
	 * (non-Javadoc)
	 * @see com.jalmedex.capeconnect.message.CCMessageRootPart#getText()
	 */
	public String getText() throws CCMessageException {
		if (text == null) {
			DataHandler dh = super.getDataHandler();

			// If dh is still null, then it was never set.

			if (dh == null) {
				return null;
			}
			else {
				try {
					// The converted text is kept, so the handler is converted only once; a
					// conversion failure is wrapped in CCMessageException.
					text = (String)TypeUtils.convertValue( dh, String.class);
				}
				catch (Exception e) {
					throw new CCMessageException( "failed to convert root part to text", e);
				}
			}
		}

		return text;
	}

	/*
	 * (non-Javadoc)
	 * @see com.jalmedex.capeconnect.message.CCMessageRootPart#setText(java.lang.String)
	 */
	public void setText(String text) {
		this.text = text;
		// Passing null leaves the content-type header unchanged.
		super.setDataHandler( null);
	}

	//--------------------------------------------------

	/**
	 * Clears the saved text (if any); the supplied data handler
	 * then backs this root part.
	 */
	public void setDataHandler(DataHandler aDataHandler) {
		text = null;
		super.setDataHandler( aDataHandler);
	}

	/**
	 * Returns the saved data handler, if any; otherwise, creates
	 * a data handler from the saved text (if any).
	 */
	public DataHandler getDataHandler() {
		DataHandler result = super.getDataHandler();

		if (result == null) {
			// No text either, so there is nothing to return.

			if (text == null) {
				return null;
			}

			// Default the content type to text/xml.

			String contentType = getHeaders().getHeader( "content-type");
			// A new handler is built on each call and never stored; if content-type has been
			// removed, "text/xml" is used.
			result = DataHandlerFactory.createDataHandler( text, (contentType == null ? "text/xml" : contentType));
		}

		return result;
	}
}
