/*
 * Main part of a message, readable and writable as text.
 */
package com.jalmedex.capeconnect.message;

public interface CCMessageRootPart extends CCMessageAttachment {

    String getText() throws CCMessageException;
    void setText(String text);

}
