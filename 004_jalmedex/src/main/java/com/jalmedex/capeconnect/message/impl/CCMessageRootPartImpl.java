/*
 * Root part that holds its content either as a string or as a DataHandler, never keeping both,
 * since setting one clears the other. Text is converted from the handler on first read and cached.
 * A handler is built from the text when one is asked for.
 */
package com.jalmedex.capeconnect.message.impl;

import com.jalmedex.capeconnect.message.CCMessageException;
import com.jalmedex.capeconnect.message.CCMessageRootPart;
import com.jalmedex.utils.TypeUtils;

import javax.activation.DataHandler;

public class CCMessageRootPartImpl extends CCMessageAttachmentImpl implements CCMessageRootPart {

    private String text;

    public CCMessageRootPartImpl() {
        // Default content type for new root parts; a later setDataHandler with a handler
        // overwrites it with the handler's type.
        getHeaders().setHeader("content-type", "text/xml; charset=utf-8");
    }

    public String getText() throws CCMessageException {
        if (this.text == null) {
            DataHandler dh = super.getDataHandler();
            if (dh == null) {
                return null;
            }
            try {
                // The converted string is cached, so the handler is read only once. A failed
                // conversion is wrapped in CCMessageException.
                this.text = (String)TypeUtils.convertValue(dh, String.class);
            } catch (Exception e) {
                throw new CCMessageException("failed to convert root part to text", e);
            }
        }
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
        // Dropping the handler keeps the text as the only content. With null, the superclass
        // leaves the content-type header unchanged.
        super.setDataHandler(null);
    }

    public void setDataHandler(DataHandler aDataHandler) {
        this.text = null;
        super.setDataHandler(aDataHandler);
    }

    public DataHandler getDataHandler() {
        DataHandler result = super.getDataHandler();
        if (result == null) {
            if (this.text == null) {
                return null;
            }
            String contentType = getHeaders().getHeader("content-type");
            // A new handler is built on each call and not stored. Its type comes from the current
            // content-type header, or text/xml when that header is unset.
            result = new DataHandler(this.text, (contentType == null ? "text/xml" : contentType));
        }
        return result;
    }
}
