package com.jalmedex.capeconnect.message.transport;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * Used to wrap a true InputStream to prevent it being accidentally closed
 * by ReadLineBufferInputStream when it is used as a 'buffering wrapper' of last
 * resort.
 */
public class NoCloseInputStream extends BufferedInputStream {
    public NoCloseInputStream(InputStream is) {
        super(is);
    }
    /**
     * Does nothing, so the wrapped stream stays open when the line reader around it is closed.
     */
    public void close() {
    }
}
