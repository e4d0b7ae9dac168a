/*
 * Wraps the streams a FileDataSource hands out so that, when a positive check time is configured,
 * each open stream is recorded in a shared set and removed again when it is closed. A daemon
 * thread wakes every half period, scans that set under its lock and prints the opening stack trace
 * of every stream older than the period. With a zero or negative period no set or thread is
 * created, and streams are returned unwrapped.
 */
package com.jalmedex.utils.io;

import com.jalmedex.utils.IdentityKey;

import java.io.File;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.activation.FileDataSource;

/**
 *  Same as javax.activation.FileDataSource, except tracks opens if
 *  property <code>debug.filedatasource.time</code> is set. If it is,
 *  then any object opened but not closed within that time in msec will
 *  result in a message dumping the file and location that it was opened.
 */
public class TrackedFileDataSource extends FileDataSource {
    public static final String CHECK_TIME_PROPERTY =
        "debug.filedatasource.time";

    /**
     * Read once at class load; a missing or unparsable property gives 0, which turns tracking off.
     */
    private static int checkTime = Integer.getInteger(CHECK_TIME_PROPERTY,
        0).intValue();

    /**
     * Null when tracking is off; the caller threads and the checker thread share it, so every
     * access synchronizes on it.
     */
    private static Set open;
    private static CheckThread checkThread;

    static {
        if (checkTime > 0) {
            open = new HashSet();
            checkThread = new CheckThread(checkTime, open);
            checkThread.start();
        }
    }

    private static class CheckThread extends Thread {
        private final int time;
        private final Set open;

        CheckThread(int checkTime, Set open) {
            super("Debug FileDataSource checker");
            this.time = checkTime;
            this.open = open;
            // A daemon thread, so the checker never keeps the JVM from exiting.
            setDaemon(true);
        }

        public void run() {
            try {
                // Runs until interrupted: the interrupt makes sleep throw, the catch below
                // returns, and that is how stop() ends the thread.
                while( true ) {
                    // check twice per tracking period
                    Thread.sleep(time/2);
                    synchronized(open) {
                        // With time 10000, a pass at 50000 ms gives a cutoff of 40000, so only
                        // streams opened before 40000 ms are reported.
                        long cutoff = System.currentTimeMillis() - time;
                        Iterator iter = open.iterator();
                        while( iter.hasNext() ) {
                            IdentityKey key = (IdentityKey) iter.next();
                            Tracked tracked = (Tracked) key.getKey();
                            TrackedInfo info = tracked.getTrackedInfo();
                            // Reported streams stay in the set, so an unclosed stream is printed
                            // again on every pass until it is closed.
                            if (info.timestamp < cutoff) {
                                outputTrace(info);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                return;
            }
        }

        void outputTrace(TrackedInfo info) {
            StringWriter swriter = new StringWriter(1024);
            PrintWriter pwriter = new PrintWriter(swriter);
            // The Exception was created when the stream was opened, so its stack trace shows where
            // the open happened.
            info.exception.printStackTrace(pwriter);
            pwriter.flush();
            String stack = swriter.toString();
            pwriter.close();
            System.out.println("TrackedFileDataSource: '" + info.fileName +
                "' not closed after " + time + "msec:\n" +
                " It was opened at the following location:\n   " + stack);
        }
    }

    private interface Tracked {
        TrackedInfo getTrackedInfo();
    }

    /**
     * The Exception is never thrown; it only captures the call stack at construction, next to the
     * open time and file path.
     */
    private static class TrackedInfo {

        long timestamp;
        Exception exception;
        String fileName;
        
        public TrackedInfo(String fileName) {
            this.fileName = fileName;
            this.timestamp = System.currentTimeMillis();
            exception = new Exception();
        }
    }

    private static class StampedInputStream extends FilterInputStream
            implements Tracked {

        private final TrackedInfo trackedInfo;
        private final TrackedFileDataSource owner;
        
        public StampedInputStream(TrackedFileDataSource owner,
                InputStream in) {
            super( in );
            this.owner = owner;
            this.trackedInfo = new TrackedInfo( owner.getFile().getAbsolutePath() );
        }

        public TrackedInfo getTrackedInfo() {
            return trackedInfo;
        }

        /**
         * Deregisters before closing the wrapped stream, so even a close that throws stops the
         * stream being reported.
         */
        public void close() throws IOException {
            owner.closed( this );
            super.close();
        }
    }

    private static class StampedOutputStream extends FilterOutputStream
            implements Tracked {

        private final TrackedInfo trackedInfo;
        private final TrackedFileDataSource owner;
        
        public StampedOutputStream(TrackedFileDataSource owner,
                OutputStream out) {
            super( out );
            this.owner = owner;
            this.trackedInfo = new TrackedInfo( owner.getFile().getAbsolutePath() );
        }

        public TrackedInfo getTrackedInfo() {
            return trackedInfo;
        }

        public void close() throws IOException {
           
            // Same order as the input side: leave the open set first, then close the wrapped
            // stream.
            owner.closed( this );
            super.close();
        }
    }

    public TrackedFileDataSource(File file) {
        super(file);
    }
    public TrackedFileDataSource(String s) {
        super(s);
    }

    public InputStream getInputStream() throws IOException {
        InputStream result = super.getInputStream();
        // A non-null checkThread is the tracking switch; after stop(), new streams are returned
        // unwrapped, while earlier ones still deregister on close.
        if (checkThread != null) {
            result = new StampedInputStream( this, result );
            opened( result );
        }
        return result;
    }

    public OutputStream getOutputStream() throws IOException {
        OutputStream result = super.getOutputStream();
        if (checkThread != null) {
            result = new StampedOutputStream( this, result );
            opened( result );
        }
        return result;
    }

    /**
     * closed() removes using a fresh IdentityKey around the same stream, so a lookup only matches
     * when IdentityKey equality follows the wrapped object.
     */
    void opened( Object obj ) {
        synchronized(open) {
            open.add( new IdentityKey( obj ));
        }
    }

    void closed( Object obj ) {
        synchronized(open) {
            open.remove( new IdentityKey( obj ));
        }
    }

    /**
     * Clears the field before interrupting, so streams opened afterwards are no longer wrapped or
     * added to the set.
     */
    public static void stop() {
        if (checkThread != null) {
            Thread t = checkThread;
            checkThread = null;
            t.interrupt();
        }
    }

}
