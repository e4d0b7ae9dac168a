/*
 * Reads the body of one MIME part from a multipart stream, stops at the next boundary line, and
 * then passes the same underlying stream and read-ahead buffer to a stream for the next part.
 * Bytes are read ahead into buf. The window dataStart..dataEnd holds the unread bytes, and safeLen
 * counts how many of them come before any possible boundary, so those can be returned without a
 * rescan. When a content length is set, the body is copied by count instead, and whatever is left
 * before the boundary is drained afterwards.
 */
package com.jalmedex.capeconnect.attachments.mime;

import com.jalmedex.capeconnect.attachments.io.PartInputStream;

import java.io.IOException;
import java.io.InputStream;

/**
 * This MIMEPartInputStream class provides a specialized view of an underlying
 * InputStream for reading just the contents of a MIME part.
 */
public class MIMEPartInputStream extends PartInputStream {
    private final static int BUF_SIZE = 8192;

    /**
     * Index in buf where a full or partial boundary match starts, or -1 if none is buffered;
     * safeLen counts the bytes from dataStart up to that index, or all buffered bytes when there
     * is no match.
     */
    int boundaryStart = -1;
    int safeLen, dataStart, dataEnd;

    byte[] buf;
    private byte[] singleByteBuf = new byte[1];  // used by read()

    private byte[] boundary;
    private int fullBoundaryLen;
    /**
     * Body bytes still to deliver when a content length was given; -1 means the end is found by
     * scanning for the boundary.
     */
    private int streamLength = -1;
    private boolean eos, isClosed, isLast;

    public MIMEPartInputStream(InputStream in, String boundaryStr)
         throws IOException {
        super(in);

        buf = new byte[BUF_SIZE];
        // The delimiter is matched together with its leading CRLF, so that line break is not
        // returned as body data; for boundary "xyz" this is 7 bytes, and fullBoundaryLen 9 adds
        // the two bytes that follow it (CRLF or the closing "--").
        boundary = ("\r\n--" + boundaryStr).getBytes("US-ASCII");
        fullBoundaryLen = boundary.length + 2;
    }

    /**
     * Create a new MIMEPartInputStream for reading the next MIME part,
     * continuing from the point of this MIMEPartInputStream.
     */
    MIMEPartInputStream(MIMEPartInputStream bStream) throws IOException {
        super(bStream.in);

        boundary = bStream.boundary;
        fullBoundaryLen = bStream.fullBoundaryLen;
        // Taking over buf and its window keeps the bytes that the previous part read ahead past
        // its boundary; the previous stream must be closed first, as getNextInputStream does.
        buf = bStream.buf;
        dataStart = bStream.dataStart;
        dataEnd = bStream.dataEnd;

        boundaryStart = -1;
        safeLen = 0;
    }

    void setContentLength(int len) {
        streamLength = len;
        if (readingHeaders) setReadingHeaders(false);
    }

    public void setReadingHeaders(boolean isReadingHeaders) {
        super.setReadingHeaders(isReadingHeaders);

        if (!isReadingHeaders) {
            // On entering body mode, an empty window is reset to the start of buf; otherwise, when
            // no length is known, the buffered bytes are scanned now so read() can use safeLen at
            // once.
            if (dataStart == dataEnd) {
                safeLen = dataEnd = dataStart = 0;
                boundaryStart = -1;
            } else if (streamLength < 0) {
                boundaryStart =
                    findBoundary(buf, dataStart, dataEnd - dataStart, boundary);
                safeLen = (boundaryStart >= dataStart ? boundaryStart
                                                      : dataEnd) - dataStart;
            } else {
                boundaryStart = -1;
                safeLen = 0;
            }
        }
    }

    public PartInputStream getNextInputStream() throws IOException {
        if (isClosed) return null;
        if (isLast) return null;
        close();
        return new MIMEPartInputStream(this);
    }

    public int read() throws IOException {
        if (isClosed) throw new IOException("closed");

        if (eos) return -1;
        if (readingHeaders) {
            if (dataStart < dataEnd) {
                return buf[dataStart++] & 0xff;
            } else {
                int result = in.read();
                eos = (result == -1);
                return result;
            }
        }

        // This fast path is only for boundary-scanned bodies; known-length bodies go through
        // read(byte[],int,int) so that streamLength is decremented.
        if (safeLen > 0 && streamLength < 0) {
            safeLen--;
            return buf[dataStart++] & 0xff;
        } else {
            int bytes = read(singleByteBuf, 0, 1);

            if (bytes == 1) {
                return singleByteBuf[0] & 0xff;
            } else {
                return bytes;
            }
        }
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (isClosed) throw new IOException("closed");

        if (eos) return -1;

        int bytes = 0;
        if (streamLength >= 0) {
            // With a known length, buffered bytes are used first, then the rest is read straight
            // into the caller's array, never past streamLength.
            int toCopy = Math.min(streamLength, Math.min(len, dataEnd - dataStart));
            if (toCopy > 0) {
                System.arraycopy(buf, dataStart, b, off, toCopy);
                off += toCopy;
                len -= toCopy;
                dataStart += toCopy;
                bytes += toCopy;
                streamLength -= toCopy;
            }

            if (len > 0) {
                int toRead = Math.min(len, streamLength);
                if (toRead > 0) {
                    fillBuf(b, off, toRead, toRead);
                    streamLength -= toRead;
                    bytes += toRead;
                }
            }

            // Once the counted body is done, switching to boundary mode and draining consumes any
            // bytes left before the boundary and sets eos.
            if (streamLength == 0) {
                streamLength = -1;
                readAll();
            }
            return bytes;
        }

        while (bytes < len) {
            int toCopy = Math.min(safeLen, len - bytes);
            if (toCopy > 0) {
                if (len == 1) {
                    b[off] = buf[dataStart++];
                    safeLen--;
                    return 1;
                }

                System.arraycopy(buf, dataStart, b, off + bytes, toCopy);
                dataStart += toCopy;
                safeLen -= toCopy;
                bytes += toCopy;
            }

            if (safeLen == 0) {
                // Stop only when the whole boundary and its two trailing bytes are buffered; e.g.
                // buffered "ab", CRLF--xyz, CRLF gives boundaryStart 2, and dataStart becomes 2 +
                // 9 = 11, the first byte after the boundary line.
                if (boundaryStart >= dataStart &&
                    dataEnd - boundaryStart >= fullBoundaryLen) {
                    eos = true;
                    dataStart = boundaryStart + fullBoundaryLen;
                    break;
                }

                // Leftover unread bytes here can only be a partial boundary; moving them to the
                // front and reading until at least fullBoundaryLen bytes are buffered lets the
                // next scan settle it.
                int toMove = dataEnd - dataStart;

                if (toMove > 0) {
                    System.arraycopy(buf, dataStart, buf, 0, toMove);
                }

                dataStart = 0;
                dataEnd = toMove + fillBuf(buf, toMove, buf.length - toMove,
                                           fullBoundaryLen - toMove);
                boundaryStart =
                    findBoundary(buf, dataStart, dataEnd - dataStart, boundary);
                safeLen = (boundaryStart >= dataStart ? boundaryStart
                                                      : dataEnd) - dataStart;
            }
        }

        return bytes == 0 ? -1 : bytes;
    }

    /**
     * Reads until at least minLen bytes have arrived, possibly up to len; a minLen of zero or less
     * reads nothing, and end of input throws because a part must end at a boundary.
     */
    protected int fillBuf(byte[] b, int off, int len, int minLen)
         throws IOException {
        int count = 0;
        while (count < minLen) {
            int bytes = in.read(b, off, len);
            if (bytes == -1) throw new IOException("unexpected end of stream in MIME part");
            count += bytes;
            len -= bytes;
            off += bytes;
        }
        return count;
    }

    /**
     * Returns the index of the first full match, or of a boundary prefix that runs to the end of
     * the data so callers hold those bytes back; a full match must be followed by CRLF or "--"
     * when those bytes are present, and "--" sets isLast.
     */
    protected int findBoundary(byte[] b, int start, int len, byte[] boundary) {
        int end = start + len;
        byte firstByte = boundary[0];
        for (int i = start; i < end; i++) {
            int current = b[i];
            if (firstByte == current) {
                int bp = 1;
                int pos = i + 1;
                while (bp < boundary.length && pos < end) {
                    if (b[pos] != boundary[bp]) break;
                    pos++;
                    bp++;
                }

                // mismatch inside the buffered data
                if (bp < boundary.length && pos < end) continue;

                if (bp == boundary.length && pos < end) {
                    if (b[pos] == (byte)'\r') {
                        if (++pos < end && b[pos] != (byte)'\n') continue;
                    } else if (b[pos] == (byte)'-') {
                        if (++pos < end) {
                            if (b[pos] == (byte)'-') {
                                isLast = true;
                            } else {
                                continue;
                            }
                        }
                    } else {
                        continue;
                    }
                }
                return i;
            }
        }
        return -1;
    }

    /**
     * Draining goes through read() so that boundary detection runs and the shared window ends up
     * past this part.
     */
    protected void readAll() throws IOException {
        if (eos) return;

        if (read() != -1) {
            byte[] b = new byte[1024];
            while (read(b) != -1) { }
        }

        eos = true;
    }

    public void close() throws IOException {
        if (!eos) readAll();
        isClosed = true;
    }
}
