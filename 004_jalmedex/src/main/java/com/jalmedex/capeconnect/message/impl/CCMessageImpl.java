/*
 * In-memory message holding an application name, message id, fault flag, call context, headers, a
 * root part and an ordered list of attachments. The request flag is fixed at construction.
 * Headers, root part and the attachment list are created lazily on first use, so getHeaders and
 * getRootPart never return null. Responses are new non-request messages that share the request's
 * application name and call context.
 */
package com.jalmedex.capeconnect.message.impl;

import com.jalmedex.capeconnect.application.CallContext;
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

    /**
     * Fixed for the message's life; createResponseMessage always builds a message with it false.
     */
    private final boolean isRequest;

    private String appName;
    private String messageID;
    private CCMessageHeaders headers;
    private List attachments;
    private boolean isFault;
    private CallContext callContext;
    private CCMessageRootPart root;

    /**
     * Leaves the application name null; the factory uses this form for responses to a null
     * request.
     */
    public CCMessageImpl(boolean isRequest) {
        this.isRequest = isRequest;
    }

    /**
     * @param appName the name for this message
     */
    public CCMessageImpl(String appName, boolean isRequest) {
        this.appName = appName;
        this.isRequest = isRequest;
        this.isFault = false;
    }

    public boolean isRequest() {
        return isRequest;
    }

    public boolean isFault() {
        return isFault;
    }

    public void setFault(boolean aFault) {
        isFault = aFault;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String theAppName) {
        this.appName = theAppName;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public String getMessageID() {
        return messageID;
    }

    /**
     * Gets the callContext attribute of the CCMessage object
     *
     * @return The callContext value
     */
    public CallContext getCallContext() {
        return this.callContext;
    }

    /**
     * Sets the callContext attribute of the CCMessage object
     *
     * @param aCallContext The new callContext value
     */
    public void setCallContext(CallContext aCallContext) {
        this.callContext = aCallContext;
    }

    /**
     * Returns null when no root part exists yet, without creating one. A CCMessageException whose
     * cause is an IOException is rethrown as that IOException; any other is wrapped, so callers
     * see only IOException.
     */
    public String getRootPartText() throws IOException {
        if (root == null) {
            return null;
        }
        try {
            return root.getText();
        } catch (CCMessageException e) {
            Throwable cause = e.getCause();
            if (cause instanceof IOException) {
                throw (IOException)cause;
            }
            throw new NestingIOException("failed to get root part text", e);
        }

    }

    public void setRootPartText(String text) {
        if (root == null) {
            // Created through createRootPart, so a root part exists after any call to this method.
            root = createRootPart();
        }
        root.setText(text);
    }

    public CCMessageHeaders getHeaders() {
        // A fresh header set without a backend is made on demand, so this never returns null, even
        // after setHeaders(null).
        if (this.headers == null) {
            this.headers = new CCMessageHeadersImpl();
        }
        return this.headers;
    }

    public void setHeaders(CCMessageHeaders headers) {
        this.headers = headers;
    }

    public CCMessageRootPart getRootPart() {
        // Created on demand like the headers, so callers can write to the root part without
        // setting one first.
        if (root == null) {
            root = new CCMessageRootPartImpl();
        }
        return root;
    }

    public void setRootPart(CCMessageRootPart aRoot) {
        root = aRoot;
    }

    public int getAttachmentCount() {
        return attachments == null ? 0 : attachments.size();
    }

    public CCMessageAttachment getAttachment(int index) {
        // Out-of-range indexes return null instead of throwing; for example, with two attachments,
        // index 2 or -1 gives null.
        if (attachments == null || index >= attachments.size() || index < 0) {
            return null;
        }
        return (CCMessageAttachment)attachments.get(index);
    }

    public Iterator getAttachmentIterator() {
        return attachments == null ? TypeUtils.EMPTY_ITERATOR : attachments.iterator();
    }

    public CCMessageAttachment removeAttachment(int index) {
        // getAttachment serves as the bounds check, so a bad index returns null and leaves the
        // list unchanged.
        CCMessageAttachment result = getAttachment(index);
        if (result != null) {
            attachments.remove(index);
        }
        return result;
    }

    public void addAttachment(CCMessageAttachment attachment) {
        // Null attachments are ignored, so getAttachmentCount counts only real ones.
        if (attachment == null) {
            return;
        }

        if (attachments == null) {
            // LinkedList keeps insertion order, which the index-based methods rely on.
            attachments = new LinkedList();
        }
        attachments.add(attachment);
    }

    /**
     * Only the application name and call context are copied. The message id and root part start
     * null, there are no attachments, and the fault flag is false.
     */
    public CCMessage createResponseMessage() {
        CCMessageImpl replyMsg = new CCMessageImpl(false);
        replyMsg.setAppName(getAppName());
        replyMsg.setCallContext(getCallContext());
        return replyMsg;
    }

    public CCMessageAttachment createAttachment() {
        return new CCMessageAttachmentImpl();
    }

    public CCMessageRootPart createRootPart() {
        return new CCMessageRootPartImpl();
    }
}
