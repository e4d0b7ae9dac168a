package com.jalmedex.capeconnect.message.impl;

import com.jalmedex.capeconnect.message.CCMessageAttachment;
import com.jalmedex.capeconnect.message.CCMessageHeaders;

import javax.activation.DataHandler;

class CCMessageAttachmentImpl implements CCMessageAttachment {

    private CCMessageHeaders headers;
    private DataHandler dh;

    /**
     * Creates a new CCMessageAttachmentImpl object.
     */
    public CCMessageAttachmentImpl() {
        this(null);
    }

    /**
     * Creates a new CCMessageAttachmentImpl object.
     *
     * @param aHeaders the headers to use, or null for a fresh set
     */
    public CCMessageAttachmentImpl(CCMessageHeaders aHeaders) {
        // A null argument gets a fresh, empty header set, so headers are non-null after
        // construction.
        headers = aHeaders == null ? new CCMessageHeadersImpl() : aHeaders;
    }

    public CCMessageHeaders getHeaders() {
        return headers;
    }

    public void setHeaders(CCMessageHeaders aHeaders) {
        headers = aHeaders;
    }

    public void setDataHandler(DataHandler aDataHandler) {
        this.dh = aDataHandler;
        // Keeps the content-type header in step with the handler. Passing null leaves the previous
        // content-type header in place.
        if (dh != null) {
            headers.setHeader("content-type", dh.getContentType());
        }
    }

    public DataHandler getDataHandler() {
        return this.dh;
    }
}
