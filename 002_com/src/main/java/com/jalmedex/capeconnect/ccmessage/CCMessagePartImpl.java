package com.jalmedex.capeconnect.ccmessage;

import com.jalmedex.capeconnect.api.message.CCMessagePart;
import com.jalmedex.utils.StringNameValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Message part holding an id, a content type, an optional header list and raw content. The header
 * list stays null until a header is added, set or iterated.
 */
public class CCMessagePartImpl implements CCMessagePart, Serializable {

    String id;
    String contentType;
    List headers;
    byte[] content;

    /**
     * No args constructor for building the object in steps.
     */
    public CCMessagePartImpl() {
    }

    /**
     * Constructs a CCMessagePartImpl object using the given id, content type,
     * headers and content.
     */
    public CCMessagePartImpl(String id, String contentType, List headers, byte[] content) {

        setId(id);
        setContentType(contentType);
        setContent(content);

        // A null or empty list leaves headers null. Each element must be a StringNameValue or the
        // cast throws ClassCastException. Null elements are skipped by addHeader.
        if (headers != null && headers.size() > 0) {
            Iterator iter = headers.iterator();
            while (iter.hasNext()) {
                StringNameValue header = (StringNameValue) iter.next();
                addHeader(header);
            }
        }

    }

    /**
     * The id of the body part 'Content-Id' header value.
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the id of the body part 'Content-Id' header value.
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Sets the mime type of the body part 'Content-Type' header value.
     */
    public void setContentType(String type) {
        contentType = type;
    }

    /**
     * The mime type of the body part 'Content-Type' header value.
     */
    public String getContentType() {
        return contentType;
    }


    /**
     * Adds a 'StringNameValue' to the message part headers.
     */
    public void addHeader(StringNameValue header) {
        // Null headers are ignored. Headers with the same name are all kept, unlike setHeader.
        if (header != null) {
            if (headers == null) {
                headers = new ArrayList(5);
            }
            headers.add(header);
        }
    }


    /**
     * Adds or resets a 'StringNameValue' to the message part headers.
     * If a header with the same name already exists, it is replaced
     * by the new header provided.
     */
    public void setHeader(StringNameValue header) {
        if (header != null) {
            String name = header.getName();
            // A header without a name is dropped and never stored.
            if (name == null) return;

            if (headers != null) {

                // Walks backwards so removing index i does not shift entries not yet visited.
                // Every header with this name is removed before the new one is appended at the
                // end.
                int i = headers.size();
                while (--i >= 0) {
                    StringNameValue item = (StringNameValue) headers.get(i);
                    if (name.equals(item.getName())) {
                        headers.remove(i);
                    }
                }

            } else {
                headers = new ArrayList(5);
            }

            headers.add(header);
        }
    }


    /**
     * The number of headers in the message part.
     */
    public int getHeaderCount() {
        return (headers == null) ? 0 : headers.size();
    }


    /**
     * Provides access to the 'StringNameValue' headers in the body part.
     */
    public Iterator getHeaders() {
        // Creates an empty list so the returned iterator is never null. getHeaderCount still
        // reports 0 afterwards.
        if (headers == null) {
            headers = new ArrayList(5);
        }
        return headers.iterator();
    }


    /**
     * Sets the content of the message part as a byte[].
     */
    public void setContent(byte[] content) {
        // The array is stored as given, so later changes to it by the caller show through
        // getContent.
        this.content = content;
    }


    /**
     * The content of the message part as a byte array.
     */
    public byte[] getContent() {
        return this.content;
    }

}
