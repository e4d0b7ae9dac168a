package com.jalmedex.capeconnect.transport.http;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Allows for just-in-time access to the output stream.
 */
public interface OutputStreamProvider {

    /**
     * TextMessageWriter asks for the stream only after the headers are written.
     */
    public OutputStream getOutputStream() throws IOException;
}
