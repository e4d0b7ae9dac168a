package com.jalmedex.capeconnect.message.transport;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads at most a given number of bytes from a stream (such as an HTTP body of known
 * Content-Length), then reports end of stream. A negative length (no Content-Length) reads to the
 * end of the underlying stream. Closing it leaves the underlying stream open.
 */
public class FixedLengthInputStream extends FilterInputStream {

    private long remaining;

    public FixedLengthInputStream(InputStream in, long length) {
        super(in);
        this.remaining = length;
    }

    public int read() throws IOException {
        if (remaining < 0) {
            return in.read();
        }
        if (remaining == 0) {
            return -1;
        }
        int b = in.read();
        if (b >= 0) {
            remaining--;
        }
        return b;
    }

    public int read(byte[] buf, int off, int len) throws IOException {
        if (remaining < 0) {
            return in.read(buf, off, len);
        }
        if (remaining == 0) {
            return -1;
        }
        int n = in.read(buf, off, (int) Math.min(len, remaining));
        if (n > 0) {
            remaining -= n;
        }
        return n;
    }

    public long skip(long n) throws IOException {
        if (remaining < 0) {
            return in.skip(n);
        }
        long skipped = in.skip(Math.min(n, remaining));
        remaining -= skipped;
        return skipped;
    }

    public int available() throws IOException {
        if (remaining < 0) {
            return in.available();
        }
        return (int) Math.min(in.available(), remaining);
    }

    public boolean markSupported() {
        return false;
    }

    public void close() {
        remaining = 0;
    }
}
