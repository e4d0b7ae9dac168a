package com.jalmedex.capeconnect.message.transport;

import java.io.BufferedOutputStream;
import java.io.OutputStream;

/**
 * Used to wrap a true OutputStream to prevent it being
 * accidentally closed when used as a 'buffering wrapper' of last resort.
 */
public class NoCloseOutputStream extends BufferedOutputStream {
    public NoCloseOutputStream(OutputStream os) {
        super(os);
    }
    /**
     * Does nothing, not even flush, so callers must call flush() to pass buffered bytes to the
     * wrapped stream.
     */
    public void close() {
    }
}
