package com.jalmedex.capeconnect.api.message;

import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.api.uri.WSURI;

import java.io.IOException;
import java.io.Reader;
import java.security.Principal;
import java.util.List;

/**
 * A message exchanged with a peer using some protocol.
 */
public interface CCMessage {

	/**
	 * No known content.
	 */
	public static final int CONTENT_UNKNOWN = 0;

	/**
	 * Only a character reader attached.
	 */
	public static final int CONTENT_READER = 1;

	/**
	 * Only a message attached in a string.
	 */
	public static final int CONTENT_TEXT = 2;

	/**
	 * Set the message content as a reader, with the type of content provided.
	 */
	public void setMessageReader(Reader msgReader, int type) throws IOException;

	/**
	 * Set the message content as a simple string in the CCMessage.
	 */
	public void setMessageText(String msg);

	/**
	 * Return the type(s) of message content explicitly provided to
	 * this CCMessage.
	 */
	public int getMsgTypes();

	/**
	 * Get the message content as a string.
	 */
	public String getMessageText() throws CCException;

	/**
	 * Get the message content as a reader.
	 */
	public Reader getMessageReader() throws CCException, IOException;

	/**
	 * Get the message content length.
	 */
	public int getMessageLength() throws CCException;

	/**
	 * Set the caller principal for this message.
	 */
	public void setCallerPrincipal(Principal principal);

	/**
	 * Get the caller for this message.
	 */
	public Principal getCallerPrincipal();

	/**
	 * Identify the "session" to be associated with this call.
	 */
	public void setSessionID(String sessionId);

	/**
	 * Get the identified "session" to be associated with this call.
	 */
	public String getSessionID();

    /**
     * Identifies the application to receive this message.
     */
	public void setTargetAppName(String appName);

    /**
     * Get the application to receive this message.
     */
	public String getTargetAppName();

	/**
	 * Get context attached to this message.
	 */
	public CCMessageContext getContext();

	/**
	 * Replace a context to this call.
	 * The old context is overwritten.
	 */
	public void setContext(CCMessageContext context);

	/**
	 * Identify the target of the request using a consistent
	 * naming scheme.
	 */
	public void setTargetURI(WSURI targetUri);

	/**
	 * Identify the target of the request using a consistent
	 * naming scheme.
	 */
	public WSURI getTargetURI();

	/**
	 * The kind of protocol being employed with this message.
	 */
	public String getProtocol();

	/**
	 * The kind of protocol being employed with this message.
	 */
	public void setProtocol(String protocol);

	/**
	 * What format is the message in.
	 */
	public String getFormatName();

	/**
	 * Essentially explicitly set the format name.
	 */
	public void setFormatName(String formatName);
	
	/**
	 * Add in a new part to the message.
	 */
	public void addMessagePart(CCMessagePart part);
	
	/**
	 * Fetch a message's part by content ID;
	 */
	public CCMessagePart getMessagePart(String contentId);
	
	/**
	 * Fetch a message part by array index
	 */
	public CCMessagePart getMessagePart(int index);
	
	/**
	 * Indicate the number of parts available.
	 * 0 indicates no parts.
	 */
	public int getPartCount();
	
	/**
	 * Indicate the list of parts for this message
	 */
	public List getMessageParts();

	/**
	 * Indicate whether an error occurred for this message.
	 */
	public boolean getErrorOccurred();
	
	/**
	 * Change the setting for the error-occurred flag.
	 */
	public void setErrorOccurred(boolean error);
}
