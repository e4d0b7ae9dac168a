package com.jalmedex.capeconnect.message;

import com.jalmedex.capeconnect.application.CallContext;

import java.io.IOException;
import java.util.Iterator;

/**
 * A CapeConnect message.  CapeConnect messages may come from a number of
 * different source, such as SOAP with Attachments, SOAP JMS Bindings, and
 * Java JMS.
 */
public interface CCMessage {

    /**
     * The application name. Requests made by the default factory take it from the queue name they
     * were created with.
     */
    String getAppName();
    void setAppName(String appName);

    void setMessageID(String messageID);
    String getMessageID();

    /**
     * Get the headers for the this <code>CCMessage</code>.
     *
     * @return CCMessageHeaders the headers for the message.
     */
    CCMessageHeaders getHeaders();

    /**
     * Set the headers for the this CCMessage
     */
    void setHeaders(CCMessageHeaders headers);

    /**
     * The root part carries the main body. Attachments are held separately and are not counted
     * with it.
     */
    CCMessageRootPart getRootPart();
    void setRootPart(CCMessageRootPart rootPart) ;

    /**
     * Get the callcontext for the this CCMessage
     */
    public CallContext getCallContext();
    public void setCallContext(CallContext aCallContext);


    /**
     * A helper method to get the contents of the message as a string.
     *
     * @return the text of the message as a String
     */
    String getRootPartText() throws IOException;

    /**
     * A helper method to set the text for the message
     * content.
     */
    void setRootPartText(String text);

    /**
     * Attachments are indexed from zero, in the order they were added.
     */
    int getAttachmentCount();
    CCMessageAttachment getAttachment(int index);
    Iterator getAttachmentIterator();

    CCMessageAttachment removeAttachment(int index);
    void addAttachment(CCMessageAttachment attachment);

    /**
     * Request or response is fixed when the message is created. Only the fault flag can change
     * later.
     */
    boolean isRequest();
    boolean isFault();
    void setFault(boolean aIsFault);

    /**
     * Create a default response message to this CCMessage
     * that is appropriate for this message type.
     *
     * @return a CCMessage as the response
     */
    CCMessage createResponseMessage();

    /**
     * Create a attachment instance of this message type.
     */
    CCMessageAttachment createAttachment();

    CCMessageRootPart createRootPart();
}
