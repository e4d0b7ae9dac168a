package com.jalmedex.perf.timers;

import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

/**
 * Manages timers in a thread local usage scenario.
 *
 * <p>
 * Timing is enabled when the debug flag <code>timers/enable</code>
 * is both active and explicitly set.</p>
 *
 * <p>
 * Debug output for this class can be turned on by enabling
 * <code>common.perf.TimerManager</code>.</p>
 */
public final class TimerManager {

    /** The name of the debug category for this class. */
    private static final String MODULE = "common.perf.TimerManager";

    private static final String DOTIMING  = "timers/enable";
    private static final String DOBATCH   = "timers/batch";
    private static final String VERBOSE   = "timers/verbose";

    /** Used for logging in various log levels. */
    static final Logger logger = LogControl.getLogger(MODULE);

    /** Used for debugging messages. */
    static final DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);

    /** Used for determining whether to do timing. */
    public static boolean doTiming = DebugControl.getDebugFlag(DOTIMING).isActive()
		&& DebugControl.getDebugFlag(DOTIMING).isExplicit();

    /** Used for determining whether to do timing output in batches. */
    public static boolean batchOutput = DebugControl.getDebugFlag(DOBATCH).isActive()
		&& DebugControl.getDebugFlag(DOBATCH).isExplicit();

    /** Used for determining whether to do verbose information. */
    public static boolean doVerbose = DebugControl.getDebugFlag(VERBOSE).isActive()
		&& DebugControl.getDebugFlag(VERBOSE).isExplicit();

    /** Holds the output handler used when timers are stopped. */
    static TimerOutput outputHandler =
        new TimerOutput() {
            // The expression is evaluated left to right, so elapsed may stop the timer before
            // getStopTime is read. The label says "ms" whatever unit the provider uses.
            public void write(Timer timer) {
                String msg = "TIMER(" + timer.getName() + "): "
                    + timer.elapsed() + "ms"
                    + (doVerbose
                       ? " start=" + timer.getStartTime()
                       + " stop=" + timer.getStopTime() : "");
                System.err.println(msg);
            }
        };

    /**
     * Used to hold thread local data.
     */
    static final ThreadLocal threadLocal =
        new ThreadLocal() {
            // Each thread gets its own TimerTls on first use, so timers are never shared between
            // threads' stacks.
            protected Object initialValue() {
                return new TimerTls();
            }
        };

    /**
     * Private constructor.
     */
    private TimerManager() {
    }

    /**
     * Create and start a named high-resolution Timer, returning the Timer object.
     * This method provides thread affinity.
     *
     * @param name A name for identification.
     * @param active If not <code>null</code>, the timer is only started when this flag is active.
     * @return A Timer instance (or <code>null</code> if timers are not enabled).
     */
    public static Timer start(String name, DebugFlag active) {
		// A null flag adds no condition. Timing must still be enabled.
		if(active!=null && !active.isActive())
			return null;

		return start(name);
    }

    /**
     * Create and start a named high-resolution Timer, returning the Timer object.
     * This method provides thread affinity.
     *
     * @param name A name for identification.
     * @return A Timer instance (or <code>null</code> if timers are not enabled).
     */
    public static Timer start(String name) {
        if (!doTiming) return null;

        // get thread local data structures

        TimerTls tls = (TimerTls)threadLocal.get();

        // make new timer

        Timer timer = createTimer(name);

        // possibly put into trace log

        if (DEBUG.isActive()) {
            logger.debug("starting timer: " + name
                         + " (start=" + timer.getStartTime() + ")");
        }

        // put into thread local data structures

        tls.active.push(timer);
        // The timer is held on two structures: a stack for nesting order and a list for quick
        // membership checks.
        tls.timers.add(timer);

        // possibly put into batch mode

        if (batchOutput) {
            // In batch mode the timer waits in output until dumpOutput, and may be written before
            // it is stopped.
            tls.output.add(timer);
        }

        return timer;
    }

    /**
     * Stop a high-resolution Timer.
     *
     * @param timer The timer to stop.
     */
    public static void stop(Timer timer) {
        if (!doTiming || timer == null) return;

        TimerTls tls = (TimerTls)threadLocal.get();
        // A timer not tracked on this thread, such as one already stopped as missing, is stopped
        // without any output.
        if (!tls.timers.contains(timer)) {

            // the timer is not tracked for this thread
            // (e.g. it was already stopped as missing), so just stop it

            if (DEBUG.isActive()) {
                logger.debug("stopping missing timer: " + timer.getName());
            }
            timer.stop();

        } else {

            // mark this timer as stopped

            Timer current = null;
            boolean match = false;
            int size = tls.active.size();
            // Pops the stack until the target comes off. Each timer started after it is stopped
            // too and gets a "*" prefix. For example, start A, start B, then stop(A): "*B" is
            // written first, then A. The bound on size ends the loop once the stack is empty.
            while (!match && --size >= 0) {

                // pop timer and remove it from the timers list

                current = (Timer)tls.active.pop();
                tls.timers.remove(current);

                // stop it

                current.stop();
                if (DEBUG.isActive()) {
                    logger.debug("stopped timer: " + current.getName());
                }

                // check if we found our target

                match = (current == timer);

                // flag timer as missing

                if (!match) {
                    current.setName("*" + current.getName());
                }

                // output timer caused by prior missing stops()

                if (!batchOutput) {
                    // Outside batch mode each popped timer is written and freed at once. In batch
                    // mode it stays in output.
                    outputTimer(current);
                    freeTimer(current);
                }
            }
        }
    }

    /**
     * Cleanup the timers used by the calling thread.
     */
    public static void cleanup() {
        // Replacing the state drops this thread's timers, and the batch output that has not been
        // written is dropped with them.
        if (!doTiming) return;

        // This resets the TLS back to initial values per thread.

        threadLocal.set(new TimerTls());
    }

    /**
     * Output all timers that have accrued for this calling thread
     * and free them.
     */
    public static void dumpOutput() {
        if (!doTiming) return;

        TimerTls tls = (TimerTls)threadLocal.get();

        Timer timer = null;
        int size = tls.output.size();
        // Timers are written in the order they were started. One that is still running is stopped
        // and prefixed with "*" by elapsed.
        for (int i = 0; i < size; i++) {
            timer = (Timer)tls.output.get(i);
            outputTimer(timer);
            freeTimer(timer);
        }
        tls.output.clear();
    }

    /**
     * Set the output handler.
     */
    public static void setOutputHandler(TimerOutput handler) {
        outputHandler = handler;
    }

    /**
     * Get the output handler.
     */
    public static TimerOutput getOutputHandler() {
        return outputHandler;
    }

    /**
     * Enable or disable timers.
     * Turning off timers will result in the calling thread's cleanup() been called.
     */
    public static void setTimers(boolean on) {
        // no change - return
        if (doTiming == on) return;

        // Turning timing off clears only the calling thread's state. Other threads keep theirs
        // until they call cleanup.
        if (on == false) {
            cleanup();
        }
        doTiming = on;
    }

    /**
     * Enable or disable batch timer output.
     */
    public static void setTimerBatch(boolean batch) {
        batchOutput = batch;
    }

    /**
     * Writes the contents of the specified timer to the 
     * configured output handler.
     *
     * @param timer the timer to output
     */
    protected static void outputTimer(Timer timer) {
        outputHandler.write(timer);
    }

    /**
     * Creates a timer with the specified name.
     */
    protected static Timer createTimer(String name) {
        // Protected hook, together with freeTimer, for changing how timers are made and released.
        return new Timer(name);
    }

    /**
     * Disposes of the timer. Default implementation does nothing.
     *
     * @param timer the timer to free
     */
    protected static void freeTimer(Timer timer) {
    }
}
