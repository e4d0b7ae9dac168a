/*
 * Reads a DIME-framed body from the stream into a message. The work is handed to a
 * DIMEMessageReader created on each call, and any IOException it raises is wrapped in a
 * TransportException. The headers given at construction are only kept for getHeaders; reading uses
 * the stream alone.
 */
package com.jalmedex.capeconnect.transport.io.dime;

import com.jalmedex.capeconnect.attachments.dime.transport.DIMEMessageReader;
import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageHeaders;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.io.MessageContentReader;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads and persists message from a stream with DIME headers
 * <p>
 *
 */
public class DIMEContentReader implements MessageContentReader {

    private final InputStream is;
    private final CCMessageHeaders headers;


    public DIMEContentReader(InputStream aInputStream, CCMessageHeaders aHeaders) {
        is = aInputStream;
        headers = aHeaders;
    }


    public InputStream getInputStream() {
        return is;
    }

    public CCMessageHeaders getHeaders() {
        return headers;
    }

    public void readContentTo(CCMessage message) throws TransportException {

        // Created per call, so no reader state carries over between calls on the same stream.
        DIMEMessageReader reader = new DIMEMessageReader(is);

        try {

            reader.readContentTo(message);

        } catch (IOException e) {

            throw new TransportException("failed reading DIME message: " + e.getMessage(), e);
        }
    }


}
