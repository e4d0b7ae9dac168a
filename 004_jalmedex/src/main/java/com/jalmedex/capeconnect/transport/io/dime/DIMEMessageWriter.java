/*
 * Sends a message as DIME. The message's headers are rewritten for DIME and passed to the header
 * callback, and then the body is streamed through a DIMEContentWriter onto the provider's output
 * stream. Headers are always handled before the body, and an IOException from the body is wrapped
 * in a TransportException.
 */
package com.jalmedex.capeconnect.transport.io.dime;

import com.jalmedex.capeconnect.attachments.dime.transport.DIMEContentWriter;
import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageHeaders;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.http.OutputStreamProvider;
import com.jalmedex.capeconnect.transport.io.MessageWriter;

import java.io.IOException;

/**
 * Writes a DIME message to the stream
 * <p>
 *
 */
public class DIMEMessageWriter implements MessageWriter {

    private final OutputStreamProvider osProvider;
    private final HeaderWriter headerWriter;


    public DIMEMessageWriter(OutputStreamProvider osProvider, HeaderWriter aHeaderWriter) {
        this.osProvider = osProvider;
        this.headerWriter = aHeaderWriter;
    }


    /**
     * Write the message to the output stream
     */
    public void writeFrom(CCMessage aMessage) throws TransportException {

        CCMessageHeaders headers = aMessage.getHeaders();

        //set the appropriate content type an remove any content length headers
        headers.setHeader("content-type", "application/dime");
        // Dropping content-length keeps the callback from sending a length that does not describe
        // the DIME body written next.
        headers.removeHeader("content-length");

        // A TransportException from the callback propagates unchanged, and in that case nothing of
        // the body is written.
        headerWriter.writeHeaders(headers);

        try {

            DIMEContentWriter writer = new DIMEContentWriter(osProvider.getOutputStream());

            writer.writeFrom(aMessage);

        } catch (IOException e) {

            throw new TransportException("failed to write message headers: " + e.getMessage(), e);
        }

    }


}
