package com.jalmedex.capeconnect.message;

import javax.activation.DataHandler;

/**
 *  An attachment on a <code>CCMessage</code>.
 */
public interface CCMessageAttachment {

    /** Get this attachments headers */
    CCMessageHeaders getHeaders();

    /** Set this attachments headers */
    void setHeaders(CCMessageHeaders headers);

    /**
     * Setting a handler may also update the content-type header from it.
     */
    void setDataHandler(DataHandler dh);
    DataHandler getDataHandler();

}
