package com.jalmedex.capeconnect.message.transport;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class offers the same functionality as {@link java.io.BufferedInputStream}
 * but allows a pushback character to be used, and adds the ability to read a line of text.
 * <p>
 * The <code>read</code> methods of this class also handle the way a
 * single CR can terminate a line by pushing back a character after the CR
 * if it is not followed by a LF.
 */
public class ReadLineBufferedInputStream extends BufferedInputStream implements ILineReader {
    /**
     * Holds the one byte read after a lone CR; read() returns it before touching the buffer.
     */
    private int pushbackChar;
    private boolean pushbackCharAvailable;
    private boolean eof;
    private int length;
    private int position;

    /**
     * Ensures that stream is an instance of <code>ReadLineBufferedInputStream</code>
     * by wrapping it in a new <code>ReadLineBufferedInputStream</code> if it is not already
     * a <code>ReadLineBufferedInputStream</code>. If the stream is wrapped
     * it is first wrapped in a {@link NoCloseInputStream} so that the underlying stream will
     * not be closed by a call to {@link #close()}. 
     * @param stream the input stream to pass though to a ReadLineBufferedInputStream.
     */
    public static ReadLineBufferedInputStream getNocloseInstance(InputStream stream) {
        // An existing instance is returned as is, so its pushback byte and eof state carry over; a
        // new wrapper's close() leaves the caller's stream open.
        return (stream instanceof ReadLineBufferedInputStream) ? (ReadLineBufferedInputStream)stream :
                                                                   new ReadLineBufferedInputStream(new NoCloseInputStream(stream));
    }

    /**
     * Creates a ReadLineBufferedInputStream and
     * saves its  argument, the input stream
     * <code>in</code>, for later use.
     * @param is the input stream from which data is read.
     */
    public ReadLineBufferedInputStream(InputStream is) {
        super(is);
    }

    public int read() throws IOException {
        int result;
        if (pushbackCharAvailable) {
            pushbackCharAvailable = false;
            result = pushbackChar;
        } else {
            result = super.read();
        }
        return result;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (pushbackCharAvailable && len > 0) {
            pushbackCharAvailable = false;
            b[off] = (byte)pushbackChar;
            if (len == 1 || super.available() <= 0) return 1;
            int n = super.read(b, off + 1, len - 1);
            return (n == -1) ? 1 : n + 1;
        }
        return super.read(b, off, len);
    }

    /**
     * Reads a line of text. A line is considered to be terminated by any one
     * of a line feed ('\n'), a carriage return ('\r'), or a carriage
     * return followed immediately by a line feed. One character after a carriage return
     * is always read and then pushed back if it is not a line feed to handle the third case.
     *
     * @return A String containing the contents of the line, or <code>null</code>
     * if the end of the stream has been reached
     *
     * @exception  IOException  If an I/O error occurs
     */
    public String readLine() throws IOException {
        if (eof) return null;
        StringBuffer line = new StringBuffer(128);
        // Once eof is set it stays set, so every later call returns null at once.
        read_loop: for (int c;!eof;) {
            switch (c = read()) {
                // Falls through to the break: end of input also ends the current line.
                case -1: eof = true;
                case '\n': break read_loop;
                case '\r':
                    c = read();
                    if (c == -1) eof = true;
                    else if (c != '\n'){
                        // "a\rb" gives "a" now and "b" starts the next line; "a\r\nb" consumes
                        // both terminator bytes.
                        pushbackChar = c;
                        pushbackCharAvailable = true;
                    }
                    break read_loop;
                // Each byte becomes one char, so multi-byte characters are not decoded.
                default: line.append((char)c);
            }
        }
        // A last line with no terminator is still returned; only an empty tail at end of input
        // gives null.
        return (eof && line.length() == 0) ? null : line.toString();
    }
}
