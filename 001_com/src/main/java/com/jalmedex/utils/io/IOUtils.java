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
 *  A collection of helper methods for IO operations.
 */
public class IOUtils {

    private static final Logger logger = LogControl.getLogger(
            IOUtils.class );

    private static final DebugFlag RWTIMER = DebugControl.getDebugFlag(
            "timer." + IOUtils.class.getName() );

    /** Initial size of the per-thread cached char buffer.
     */
    private static final int DEFAULT_READER_SIZE = 16384;

    /**
     * Equal to the initial size, so the cached array never grows; any longer request gets a fresh
     * array that is not kept.
     */
    private static final int READER_SIZE_MAX = 16384;

    /**
     * Each thread gets its own Cache, so the reused buffer is never shared between threads.
     */
    private static final ThreadLocal cachePool = new ThreadLocal() {
        protected Object initialValue() {
            return new Cache();
        }
    };

    private static final class Cache {

        private char[] chars = new char[DEFAULT_READER_SIZE];

        /**
         * A negative len, meaning unknown length, falls through and returns the cached array.
         */
        char[] getChars(int len) {
            if (len > READER_SIZE_MAX) {
                // too large to cache
                return new char[len];
            } else if (len > chars.length) {
                // just resize it
                chars = new char[len];
            }
            return chars;
        }
    }

    /**
     *  Returns a String, using the supplied Reader.
     *
     *  @param in the Reader instance, may be <code>null</code>.
     *  @param len the length of the content of the resulting string,
     *      -1 denotes read to end of stream.
     *  @throws IOException if something goes wrong
     */
    public static final String readText(Reader in, int len)
            throws IOException {
        String result;
        // A zero length or a null reader gives an empty string without touching the cache.
        if (len == 0 || in == null) {
            result = "";
        } else {
            int offset = 0;
            int delta = 0;
            boolean knowLength = len >= 0;
            Cache cache = (Cache)cachePool.get();
            char[] chars = cache.getChars(len);
            boolean detailed = logger.isDebugEnabled();

            // Stops at end of stream, when read returns -1, or once len chars are in; a stream
            // that ends early gives a shorter string.
            while (delta >= 0 && (!knowLength || offset < len)) {
                if (detailed) {
                    logger.debug("Reading message: offset=" + offset
                        + ", length=" + chars.length);
                }
                // Only with unknown length: a full buffer doubles, e.g. 16384 to 32768, keeping
                // the chars read so far.
                if (!knowLength && offset == chars.length) {
                    char[] tmp = cache.getChars(chars.length << 1);
                    System.arraycopy(chars, 0, tmp, 0, chars.length);
                    chars = tmp;
                }
                // never read past the requested length
                int limit = knowLength ? len : chars.length;
                delta = in.read(chars, offset, limit - offset);
                if (delta > 0) {
                    offset += delta;
                }
            }
            // The String copies the chars, so the cached buffer can be reused by the next call on
            // this thread.
            result = new String(chars, 0, offset);
        }
        return result;
    }

    /** read from a stream and write to another
    */
    public static void readWriteStreams(InputStream is, OutputStream os,
            int bufSize)
            throws IOException {
        Timer timer = TimerManager.start( "IOUtils.readWriteStreams",
            RWTIMER );

        // Neither stream is closed here; the caller keeps ownership of both.
        try {
            // read and write
            byte[] buffer = new byte[bufSize];
            int count = 0;

            while ((count = is.read(buffer)) != -1) {
                os.write(buffer, 0, count);
            }
        }
        finally {
            // Flushing in finally pushes out whatever was written even when a read or write fails,
            // and the timer is always stopped.
            if (os != null) {
                os.flush();
            }
            TimerManager.stop(timer);
        }
    }

    /** read from a reader and write to a writer
    */
    public static void readWrite(Reader reader, Writer writer, int bufSize)
            throws IOException {
        Timer timer = TimerManager.start("IOUtils.readWrite", RWTIMER);
        try {
            // read and write
            char[] buffer = new char[bufSize];
            int count = 0;
            
            while ((count = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, count);
            }
        } finally {
            if (writer != null) {
                writer.flush();
            }
            TimerManager.stop(timer);
        }
    }


    // Remaining is a set of helper operations to close I/O streams
    /**
     *  Close the supplied OutputStream trapping and ignoring any
     *  errors that may occurr.
     */
    public static void closeOutputStream(OutputStream stream) {
        if (stream != null) {
            try {
                // Catches Throwable, Errors included, so cleanup code never sees an exception from
                // closing; null is ignored.
                stream.close();
            } catch( Throwable notNeeded ) {
            }
        }
    }


    /**
     *  Close the supplied InputStream trapping and ignoring any
     *  errors that may occurr.
     */
    public static void closeInputStream(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch( Throwable notNeeded ) {
            }
        }
    }


    /**
     *  Close the supplied Writer trapping and ignoring any
     *  errors that may occurr.
     */
    public static void closeWriter(Writer writer) {
        if (writer != null) {
            try {
                writer.close();
            } catch( Throwable notNeeded ) {
            }
        }
    }


    /**
     *  Close the supplied Reader trapping and ignoring any
     *  errors that may occurr.
     */
    public static void closeReader(Reader reader) {
        if (reader != null) {
            try {
                reader.close();
            } catch( Throwable notNeeded ) {
            }
        }
    }
}
