/*
 * Reads header lines from a byte stream one call at a time, ending a line at "\n", "\r\n" or a
 * lone "\r" and dropping the terminator. Each byte becomes one char with no charset decoding.
 * After a lone "\r", the byte read past it is pushed back so the next call starts with it.
 */
package com.jalmedex.capeconnect.soap.saaj;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

public class HeaderLineInputStream extends FilterInputStream {

    /**
     * Reused across calls and grown by doubling, e.g. from 150 to 300 chars when the 151st byte
     * arrives.
     */
    private char[] line;
    private boolean isPushback;

    public HeaderLineInputStream(InputStream in) {
        super(in);
        isPushback = (in instanceof PushbackInputStream);
    }

    public String readLine() throws IOException {
        final int MIN_LINE_LENGTH = 150;
        int chr;
        int pos = 0;

        if (line == null) {
            line = new char[MIN_LINE_LENGTH];
        }

        while ((chr = in.read()) != -1) {
            if (chr == '\n') {
                break;
            } else if (chr != '\r') {
                if (pos == line.length) {
                    char[] tmp = new char[(line.length << 1)];
                    System.arraycopy(line, 0, tmp, 0, line.length);
                    line = tmp;
                }
                line[pos++] = (char) chr;
            } else {
                // a lone \r also ends the line; push back the byte that follows it
                int next = in.read();

                if (next != '\n' && next != -1) {
                    // The stream is wrapped in a pushback stream at most once; later calls reuse
                    // the wrapper, so the pushed-back byte is read first.
                    if (!isPushback) {
                        in = new PushbackInputStream(in);
                        isPushback = true;
                    }
                    ((PushbackInputStream) in).unread(next);
                }

                break;
            }
        }

        // Null is returned only at end of stream with nothing read. A final line without a
        // terminator is still returned, and an empty line gives "".
        if (chr == -1 && pos == 0) {
            return null;
        } else {
            return new String(line, 0, pos);
        }
    }
}
