package com.jalmedex.utils.thread;

/**
 * A simple class for running the Garbage collection in a Thread.
 */

public class DustmanThread extends Thread {

    /**
     * The number of milliseconds to wait in between Garbage Collection calls.
     */
    int delay;

    // used by close
    volatile boolean done = false;

    /**
     * Creates a DustmanThread that does garbage collection every 60 seconds.
     */
    public DustmanThread() {
        this(60);
    }

    /**
     * Creates a DustmanThread that does garbage collection in every 'freq'
     * seconds.
     * @param freq the frequency with which to do GC.
     */
    public DustmanThread(int freq) {
        super("DustmanThread");
        // Seconds become milliseconds, so the default 60 gives 60000. A freq above 2147483
        // overflows int and gives a negative delay, which sleep rejects.
        delay = freq * 1000;
        // As a daemon, this thread never keeps the JVM alive by itself.
        setDaemon(true);
        setPriority(Thread.MIN_PRIORITY);
    }

    /**
     * Causes this Thread to close itself down.
     */
    public void close() {
        done = true;
    }

    /**
     * The implementation of the DustmanThread.
     */
    public void run() {
        // close() takes effect only after the current sleep and one more gc call.
        while (!done) {
            try {
                sleep(delay);
            }
            catch (InterruptedException ie) {
                // An interrupt is only logged; gc still runs and the loop goes on while done is
                // false.
                System.err.println("DustmanThread - interrupt during sleep" + ie.getMessage());
            }
            System.gc();
        }
    }
}
