package com.jalmedex.utils.io;

import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.perf.timers.Timer;
import com.jalmedex.perf.timers.TimerManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

/**
 * Useful io routines
 * 
 */
public class IOUtils {
    private static final Logger logger = LogControl.getLogger(IOUtils.class);

    private static final DebugFlag RWTIMER =
    DebugControl.getDebugFlag("timer." + IOUtils.class.getName());

    private static final int DEFAULT_READER_SIZE = 16384;
    private static final int READER_SIZE_MAX = 16384;

    /**
     * Per thread cache holding a char array for reading. The cache is never
     * flushed.
     */
    private static final ThreadLocal cachePool = new ThreadLocal() {
        protected Object initialValue() {
            return new Cache();
        }
    };

    /**
     * read len chars from a reader. len is expected to be exact if positive. If
     * negative then the length is unknown and the reader is read until the end
     * of the stream.
     * 
     */
    public static final String readText(Reader in, int len) throws IOException {
        String _result;
        // A null reader or a zero length gives the empty string without touching the per-thread
        // cache.
        if (len == 0 || in == null) {
            _result = "";
        } else {
            int offset = 0, delta = 0;
            // A negative len means the length is unknown, so reading continues until read returns
            // -1.
            boolean knowLength = len >= 0;
            Cache cache = (Cache) cachePool.get();
            // For a negative len this returns the cached 16384-char array as the starting buffer.
            char[] chars = cache.getChars(len);
            boolean detailed = logger.isDebugEnabled();
            // The loop ends at end of stream or once len chars are read. A stream that ends early
            // gives a shorter string.
            while (delta >= 0 && (!knowLength || offset < len)) {
                if (detailed) {
                    logger.debug("Reading message: offset=" + offset
                            + ", length=" + chars.length);
                }
                // when the length is unknown and the array is full, grow it
                // by doubling and keep what has been read so far
                if (!knowLength && offset == chars.length) {
                    // Doubling 16384 gives 32768, which is above READER_SIZE_MAX. So a fresh
                    // uncached array is used, and the cached array stays at 16384.
                    char[] tmp = cache.getChars(chars.length << 1);
                    System.arraycopy(chars, 0, tmp, 0, chars.length);
                    chars = tmp;
                }
                delta = in.read(chars, offset, (knowLength ? len : chars.length) - offset);
                if (delta > 0) {
                    offset += delta;
                }
            }
            // copy the chars into the return object
            _result = new String(chars, 0, offset);
        }
        return _result;
    }

    /**
     * Copies until end of stream in chunks of _bufSize bytes. The output is flushed even when the
     * copy fails, and neither stream is closed.
     */
    public static void readWriteStreams(InputStream _is, OutputStream _os,
            int _bufSize) throws IOException {
        Timer _timer = TimerManager.start(
                "IOUtils.readWriteStreams",
                RWTIMER);

        try {
            byte[] _buf = new byte[_bufSize];
            int _i = 0;
            while ((_i = _is.read(_buf)) != -1) {
                _os.write(_buf, 0, _i);
            }
        } finally {
            if (_os != null) {
                _os.flush();
            }

            TimerManager.stop(_timer);
        }
    }

    /**
     * Same as readWriteStreams, but for characters. The writer is flushed in all cases and nothing
     * is closed.
     */
    public static void readWrite(Reader reader, Writer _writer, int _bufSize)
            throws IOException {
        Timer _timer = TimerManager.start("IOUtils.readWrite", RWTIMER);

        try {
            char[] _buf = new char[_bufSize];
            int _i = 0;
            while ((_i = reader.read(_buf)) != -1) {
                _writer.write(_buf, 0, _i);
            }
        } finally {
            if (_writer != null) {
                _writer.flush();
            }

            TimerManager.stop(_timer);
        }
    }

    /**
     * Internal utility class. Designed to hold a char[] on a per thread basis.
     */
    private static final class Cache {

        private char[] chars;

        Cache() {
            chars = new char[DEFAULT_READER_SIZE];
        }

        /*
         * if the size is too big then just allocate a new array. Anything over
         * READER_SIZE_MAX is NOT cached.
         */
        char[] getChars(int len) {
            // The cache starts at READER_SIZE_MAX, so every len up to 16384 (including negative)
            // gets the same cached array back. Larger requests get a new array that is not kept.
            if (len > READER_SIZE_MAX)
                return new char[len];
            if (len > chars.length) {
                chars = new char[len];
            }
            return chars;
        }
    }
}
