package com.jalmedex.soapdirect;

import com.jalmedex.capeconnect.api.message.CCMessagePart;
import com.jalmedex.capeconnect.ccmessage.CCMessagePartImpl;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents a message attachment.
 * 
 * An attachment has its own id, content type, content and headers,
 * backed by a CapeConnect message part.
 */
public class SDMessageAttachment implements Serializable
{
    private CCMessagePart part;

    private String id;
    private String contentType;
    private byte[] content;
    /**
     * Only the public constructors create this list, so getHeaders returns null for an attachment
     * that wraps an existing part.
     */
    private List headers;


    public SDMessageAttachment()
    {
        headers = new ArrayList(8);
        part = new CCMessagePartImpl();
    }


    /**
     * The part itself is created by the first setter through getMessagePart.
     */
    public SDMessageAttachment(String id, String contentType, byte[] content, List headers)
    {
        this.headers = new ArrayList(8);
        setId(id);
        setContentType(contentType);
        setContent(content);

        // init headers
        if (headers != null) {
            // Headers are added from last to first, so [a, b, c] ends up stored as [c, b, a].
            int i = headers.size();
            while (--i >= 0)
                addHeader((SDMessageHeader)headers.get(i));
        }
    }


    SDMessageAttachment(CCMessagePart part)
    {
        this.part = part;
    }


    public String getId()
    {
        CCMessagePart part = getMessagePart();
        return part.getId();
    }


    void setId(String id)
    {
        CCMessagePart part = getMessagePart();
        part.setId(id);
    }


    /**
     * Get the attachment contents as a java.io.InputStream object.
     *
     * <P>Each call returns a new InputStream over the attachment
     * contents, or null if the attachment has no content.
     *
     * @return the InputStream of the attachment.
     */
    public InputStream getInputStream()
    {
        byte[] content = getContent();
        // Each call wraps the same byte array in a new stream; null content gives null, not an
        // empty stream.
        return (content == null) ? null : new ByteArrayInputStream(content);
    }


    public byte[] getContent()
    {
        CCMessagePart part = getMessagePart();
        // The part content must be a byte array, otherwise this cast fails.
        return (byte[])part.getContent();
    }


    void setContent(byte[] content)
    {
        CCMessagePart part = getMessagePart();
        part.setContent(content);
    }


    public String getContentType()
    {
        CCMessagePart part = getMessagePart();
        return part.getContentType();
    }


    void setContentType(String cType)
    {
        CCMessagePart part = getMessagePart();
        part.setContentType(cType);
    }


    public List getHeaders()
    {
        return headers;
    }


    void addHeader(SDMessageHeader header)
    {
        headers.add(header);
        CCMessagePart part = getMessagePart();
        part.addHeader(header.getNameValue());
    }


    //
    // for internal API use only
    //
    CCMessagePart getMessagePart()
    {
        if (part == null)
            part = new CCMessagePartImpl();
        return part;
    }

}
