/*
 * Holds one message in memory: its request or response role, fault flag, app name, message ID,
 * call context, headers, root part and attachments. Headers, the root part and the attachment list
 * are created only when first needed, so a plain message allocates none of them. The call context
 * is captured from CallContextFactory when the message is built, and getCallContext falls back to
 * the current context if the field is null. createResponseMessage starts a reply that inherits
 * only the app name and call context.
 */
package com.jalmedex.capeconnect.message.impl;

import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.application.CallContextFactory;
import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageAttachment;
import com.jalmedex.capeconnect.message.CCMessageException;
import com.jalmedex.capeconnect.message.CCMessageHeaders;
import com.jalmedex.capeconnect.message.CCMessageRootPart;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.utils.exception.NestingIOException;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

class CCMessageImpl implements CCMessage {

    //--------------------------------------------------
    // Fields
	private final boolean isRequest;

	private String appName;

	private String messageID;

	private CCMessageHeaders headers;

	private List /* CCMessageAttachment */ attachments;

	private boolean isFault;

  private CallContext callContext;

  private CCMessageRootPart root;

  //--------------------------------------------------
	// Constructors

	public CCMessageImpl(boolean isRequest) {
		this( null, isRequest);
	}

	/**
	 * @param appName the app name; may be null.
	 * @param isRequest true means this message is a request,
	 * false means it is a response.
	 */
	public CCMessageImpl(String appName, boolean isRequest) {

		this.appName = appName;
		this.isRequest = isRequest;

		isFault = false;

		// Captured at construction; setCallContext can replace it, and a null value makes
		// getCallContext ask the factory again.
		callContext = CallContextFactory.getCurrentContext();
	}

	//--------------------------------------------------
	// get/set methods

	/**
	 * @see com.jalmedex.capeconnect.message.CCMessage#isRequest()
	 */
	public boolean isRequest() {
		return isRequest;
	}

	public boolean isFault() {
		return isFault;
	}

	/**
	 * @param aFault false will turn the fault into a regular
	 * message.
	 */
	public void setFault(boolean aFault) {
		isFault = aFault;
	}

	public String getAppName() {
		return appName;
	}

	/**
	 * @param theAppName the application name.
	 */
	public void setAppName(String theAppName) {
		appName = theAppName;
	}

  public void setMessageID(String messageID) {
    this.messageID = messageID;
  }

	public String getMessageID() {
		return messageID;
	}

	public CallContext getCallContext() {
		return callContext == null ? CallContextFactory.getCurrentContext() : callContext;
	}

	public void setCallContext(CallContext aCallContext) {
		callContext = aCallContext;
	}

	/**
	 * Returns null when no root part exists. A CCMessageException whose cause is an IOException is
	 * unwrapped and that cause rethrown; any other cause is wrapped in a NestingIOException.
	 */
	public String getRootPartText() throws IOException {
		if (root == null) {
			return null;
		}
		else {
			try {
				return root.getText();
			}
			catch (CCMessageException e) {
				Throwable cause = e.getCause();

				if (cause instanceof IOException) {
					throw (IOException)cause;
				}
				else {
					throw new NestingIOException( "failed to get root part text", e);
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.jalmedex.capeconnect.message.CCMessage#setRootPartText(java.lang.String)
	 */
	public void setRootPartText(String text) {
		// Creates the root part through createRootPart on first use, so setting text needs no
		// earlier call to getRootPart.
		if (root == null) {
			root = createRootPart();
		}

		root.setText( text);
	}

	public CCMessageHeaders getHeaders() {
		// Empty headers with no backend are made on first access, so this returns null only if
		// setHeaders stored null and nothing was read since.
		if (headers == null) {
			headers = new CCMessageHeadersImpl();
		}
		return headers;
	}

	public void setHeaders(CCMessageHeaders headers) {
		this.headers = headers;
	}

	public CCMessageRootPart getRootPart() {
		if (root == null) {
			root = new CCMessageRootPartImpl();
		}
		return root;
	}

	public void setRootPart(CCMessageRootPart root) {
		this.root = root;
	}

	//--------------------------------------------------

  public int getAttachmentCount() {
    // A list that was never created counts as zero attachments.
    return attachments == null ? 0 : attachments.size();
  }

	public CCMessageAttachment getAttachment(int index) {
		// Out-of-range indexes, negatives included, yield null instead of an exception.
		if (attachments == null || index >= attachments.size() || index < 0) {
			return null;
		}
		else {
			return (CCMessageAttachment)attachments.get( index);
		}
	}

	/**
	 * @post returns the attachment removed, if any
	 */
	public CCMessageAttachment removeAttachment(int index) {
		// getAttachment's bounds check guards the removal: with two attachments, index 2 returns
		// null and the list is left unchanged.
		CCMessageAttachment result = getAttachment( index);

		if (result != null) {
			attachments.remove( index);
		}

		return result;
	}

	public void addAttachment(CCMessageAttachment attachment) {
		// Null attachments are dropped, so the list and the count hold only real attachments.
		if (attachment == null) {
			return;
		}

		if (attachments == null) {
			// With a LinkedList, getAttachment and removeAttachment walk the list to reach an
			// index.
			attachments = new LinkedList();
		}

		attachments.add( attachment);
	}

  public Iterator getAttachmentIterator() {
    // A shared empty iterator stands in when no attachment was ever added.
    return attachments == null ? TypeUtils.EMPTY_ITERATOR : attachments.iterator();
  }

	//--------------------------------------------------

	public CCMessage createResponseMessage() {
		// The reply is a response and not a fault; headers, message ID, root part and attachments
		// are not copied.
		CCMessageImpl replyMsg = new CCMessageImpl( false);

		replyMsg.setAppName( getAppName());
		// getCallContext is used instead of the field, so a null context is replaced by the
		// factory's current one.
		replyMsg.setCallContext( getCallContext());

		return replyMsg;
	}

	//--------------------------------------------------

	public CCMessageAttachment createAttachment() {
		return new CCMessageAttachmentImpl();
	}

	public CCMessageRootPart createRootPart() {
		return new CCMessageRootPartImpl();
	}
}
