package com.jalmedex.soapdirect;

import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.api.message.CCMessage;
import com.jalmedex.capeconnect.api.message.CCMessageContext;
import com.jalmedex.capeconnect.ccmessage.CCMessageImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A SOAP*direct message.
 * 
 * <P>SDMessage wraps a CapeConnect CCMessage and exposes its text,
 * attachments and headers.
 *
 */
public class SDMessage
{
    //
    // the underlying CapeConnect message
    //
    CCMessage ccmessage;


    // convenience variables
    String text;
    SDMessageAttachment[] attachments;
    /**
     * An empty list means "not loaded yet": getMessageHeaders then fills it from the message
     * context, so a wrapped message keeps this list empty until the first read or add.
     */
    List headers = new ArrayList(5);


    /**
     * Default constructor.
     *
     * <P>Creates a new SDMessage with no content.
     *
     */
    public SDMessage()
    {
    }


    /**
     * Constructs a new SDMessage object of type String.
     *
     * <P>Creates a new SDMessage with text content 
     * content and initialized headers and attachment lists.
     *
     * @param text the String message
     * @param headers the list of SDMessageHeader's
     * @param attachments the array of SDMessageAttachment
     */
    public SDMessage(String text, List headers, SDMessageAttachment[] attachments)
    {
        // Both setters create the backing message on first use, and setMessageAttachments throws
        // if it already has parts, so this constructor must run it exactly once on a fresh
        // message.
        setMessageText(text);
        setMessageAttachments(attachments);
        // A null or empty list adds no headers; every element must be an SDMessageHeader or the
        // cast fails.
        if ((headers != null) && (headers.size() > 0)) {
            int count = headers.size();
            for (int i = 0; i < count; i++) {
                addMessageHeader((SDMessageHeader)headers.get(i));
            }
        }
    }


    //
    // package-private constructor wrapping an existing CCMessage
    //
    SDMessage(CCMessage ccmessage)
    {
        // Text, attachments and headers are not copied here; the getters read them from this
        // message when first asked.
        this.ccmessage = ccmessage;
    }


    /**
     * Sets the message text on the underlying CCMessage.
     *
     * @param text the String message
     */
    void setMessageText(String text)
    {
        CCMessage message = getCCMessage();
        message.setMessageText(text);
    }


    /**
     * Returns the message text as a <CODE>String</CODE>.
     *
     * <P>This method is useful for human readable messages.
     * 
     * @return String message
     */
    public String getMessageText()
    {
        CCMessage message = getCCMessage();
        try {
            return message.getMessageText();
        } catch (CCException e) {
            // The checked CCException becomes an unchecked IllegalArgumentException, keeping only
            // the cause's message text.
            throw new IllegalArgumentException("failed to get message text: " + e.getMessage());
        }
    }


    /**
     * Sets attachments to the message.
     *
     * @param attachments the array of SDMessageAttachment
     */
    void setMessageAttachments(SDMessageAttachment[] attachments)
    {
        CCMessage message = getCCMessage();
        // Attachments can be set only while the message has no parts, so a second non-empty call
        // throws.
        if (message.getPartCount() > 0)
            throw new IllegalArgumentException("message attachments already set, cannot overwrite");

        // A null or empty array adds no parts but is still stored below; a null element fails on
        // getMessagePart.
        if ((attachments != null) && (attachments.length > 0)) {
            for (int i = 0; i < attachments.length; i++)
                message.addMessagePart(attachments[i].getMessagePart());
        }

        // The caller's array is kept as is, and getMessageAttachments returns this same array.
        this.attachments = attachments;
    }


    /**
     * Returns the attachments of the message.
     *
     * @return SDMessageAttachment[] the array of message attachments.
     */
    public SDMessageAttachment[] getMessageAttachments()
    {
        CCMessage message = getCCMessage();
        // With no stored array, wrappers are built once from the parts and cached; with neither,
        // this returns null.
        if ((attachments == null) && (message.getPartCount() > 0)) {
            int count = message.getPartCount();
            attachments = new SDMessageAttachment[count];
            for (int i = 0; i < count; i++) {
                attachments[i] = new SDMessageAttachment(message.getMessagePart(i));
            }
        }
        return attachments;
    }


    /**
     * Adds a message header to the header list and to the
     * context of the underlying message.
     * 
     * @param header the header to add
     */
    void addMessageHeader(SDMessageHeader header)
    {
        CCMessage message = getCCMessage();
        // The header goes both to the local list and to the message context, keeping the two views
        // in step.
        getMessageHeaders().add(header);
        CCMessageContext ccheaders = message.getContext();
        ccheaders.set(header.getName(), header.getValue());
    }


    /**
     * Gets the all the message headers.
     *
     * @return List the list of all the headers.
     */
    public List getMessageHeaders()
    {
        // lazy initialized
        if (headers.size() == 0) {
            CCMessage message = getCCMessage();
            CCMessageContext ccheaders = message.getContext();
            // Context values are cast to String, so a non-String value fails here.
            Iterator iter = ccheaders.nameIterator();
            while (iter.hasNext()) {
                String name = (String)iter.next();
                headers.add(new SDMessageHeader(name, (String)ccheaders.get(name)));
            }
        }
        return headers;
    }


    //
    // gets or creates the ccmessage object
    //
    CCMessage getCCMessage()
    {
        // All access goes through here, so a default-constructed SDMessage gets an empty
        // CCMessageImpl on first use.
        if (ccmessage == null)
            ccmessage = new CCMessageImpl(null, null, null);
        return ccmessage;
    }


    public String toString()
    {
        return getCCMessage().toString();
    }

}
