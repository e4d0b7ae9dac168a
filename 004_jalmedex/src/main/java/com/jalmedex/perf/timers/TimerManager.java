package com.jalmedex.perf.timers;

import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

/**
 * This is the TimerManager.  It abstracts the creation, startup,
 * and release of timers.  Also handles the threading issues.
 *
 * The timing functionality is enabled when the timers/enable debug flag
 * is explicitly active.
 */
public final class TimerManager
{
    private static final String MODULE = "common.perf.TimerManager";
    /**
     * Each of these flags counts only when it is both active and explicitly set.
     */
    private static final String DOTIMING = "timers/enable";
    private static final String DOBATCH = "timers/batch";
    private static final String VERBOSE = "timers/verbose";

    final static Logger logger = LogControl.getLogger(MODULE);
    final static DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);

    /**
     * Whether to do timing or not
     */
    public static boolean doTiming = DebugControl.getDebugFlag(DOTIMING).isActive() && DebugControl.getDebugFlag(DOTIMING).isExplicit();

    /**
     * Whether output should be batched or not.
     * If yes, timers are collected and written out by dumpOutput().
     * If no, each timer is written out as soon as it is stopped.
     */
    public static boolean batchOutput = DebugControl.getDebugFlag(DOBATCH).isActive() && DebugControl.getDebugFlag(DOBATCH).isExplicit();

    /**
     * Whether to display verbose timer output
     */
    public static boolean doVerbose = DebugControl.getDebugFlag(VERBOSE).isActive() && DebugControl.getDebugFlag(VERBOSE).isExplicit();

    /**
     * Used to write the timer output
     */
    static TimerOutput outputHandler = new TimerOutput() {
            public void write(Timer timer)
            {
                // Calling elapsed here stops a timer that is still running and stars its name, so
                // writing a timer also stops it.
                String msg = "TIMER(" + timer.getName() + "): " + timer.elapsed() + "ms" +
                    ((doVerbose) ? (" start=" + timer.getStartTime() + " stop=" +
                                    timer.getStopTime()) : "");

                System.err.println(msg);
            }
        };

    /**
     * thread timer structure
     */
    final static ThreadLocal threadLocal = new ThreadLocal()
    {
        // Each thread gets its own structures on first use, so the stack and sets are only touched
        // by their own thread.
        protected Object initialValue()
        {
            return new TimerTls();
        }
    };

    /**
     * Prohibit instantiation.
     */
    private TimerManager()
    {}

    /**
     * Start task timer as named object.  If the given DebugFlag is not active, the timer will not be
     * started.  Timer only runs if debugflag is active.
     *
     * @param name object name of timer
     * @return Timer handle, or null if no timer was started.  Use stop(Timer) when object exits context
     */
    public static Timer start(String name, DebugFlag active)
    {
        //if debug flag is on, pass off to other reqesting work, but if not,
        //return null
        if(active != null && active.isActive() == false)
                return null;

        // A null flag does not block the timer; only doTiming decides then.
        return start(name);
    }

    /**
     * Start task timer as named object.
     *
     * @param name object name of timer
     * @return Timer handle, or null if timing is off.  Use stop(Timer) when object exits context
     */
    public static Timer start(String name)
    {
        //not active, return
        if (doTiming == false)
        {
            return null;
        }

        // The timer is pushed on the stack and added to the set together; stop relies on both
        // holding the same timers.
        TimerTls tls = (TimerTls)threadLocal.get();

        //new timer
        Timer timer = createTimer(name);

        if (DEBUG.isActive())
        {
            logger.debug("starting timer: " + name + 
                " (start=" + timer.startTime + ")");
        }

        //push timer into stack
        tls.active.push(timer);

        //keep track of all timers ...
        tls.timers.add(timer);

        // In batch mode the timer is also queued, in start order, for dumpOutput.
        if (batchOutput == true)
            tls.output.add(timer);

        return timer;
    }

    /**
     * Stop timer handle, update timer manager stack.  If the timer isn't found in the stack,
     * only that timer is stopped and no state information is given to the timermanager
     *
     * @param _timer Timer
     */
    public static void stop(Timer _timer)
    {
        if ((doTiming == false) || (_timer == null))
            return;

        //thread local timer stack
        TimerTls tls = (TimerTls)threadLocal.get();

        //timer isn't in stack, leave
        if (!tls.timers.contains(_timer))
        {
            // A timer not in this thread's set is stopped alone, with the stack untouched and no
            // output. This covers one from another thread, one already stopped, or one started
            // before cleanup.
            if (DEBUG.isActive())
                logger.debug("stopping missing timer: " + _timer.getName());

            _timer.stop();

            return;
        }

        //now we stop the stack...
        Timer timer = null;
        // The contains check above guarantees the loop meets the target before the stack runs out.
        boolean match = false;

        //walk the stack, keep going until we find our timer
        for (int i = tls.active.size(); !match && (--i >= 0); )
        {
            // Every timer above the target is popped and stopped too, so stopping an outer timer
            // ends the inner ones still running.
            timer = (Timer)tls.active.pop();

            //get out of the global stack
            tls.timers.remove(timer);

            //stop the timer in question
            timer.stop();

            if (DEBUG.isActive())
                logger.debug("stopped timer: " + timer.getName());

            //did this pop our timer?
            match = (timer == _timer);

            //we popped off an unmatched timer, mark it
            if (!match)
            {
                timer.setName("*" + timer.getName());
            }

            // Without batching each popped timer is written and freed at once; in batch mode it
            // waits in the output queue.
            if (batchOutput == false)
            {
                outputTimer(timer);
                freeTimer(timer);
            }
        }
    }

    /**
     *  Cleans up the thread's timer information.  active timers and unflushed leaves will be discarded
     *  without notice
     */
    public static void cleanup()
    {
        //if we're not gathering info, leave
        if (doTiming == false)
            return;

        // Replacing the whole structure drops running timers and queued output without writing
        // them.
        threadLocal.set(new TimerTls());
    }

    /**
     * if batchOutput is set, all the timers collected will be outputted.
     */
    public static void dumpOutput()
    {
        if (doTiming == false)
            return;

        // Only the calling thread's queue is written.
        TimerTls tls = (TimerTls)threadLocal.get();

        Timer timer = null;

        //walk list and dump out all information
        for (int x = 0, y = tls.output.size(); x < y; x++)
        {
            timer = (Timer)tls.output.get(x);

            // A queued timer still running is stopped by elapsed in the default handler and shown
            // with an asterisk.
            outputTimer(timer);
            freeTimer(timer);
        }

        //free output
        tls.output.clear();
    }

    /**
     * sets timer output handler
     */
    public static void setOutputHandler(TimerOutput handler)
    {
        // The handler is shared by all threads and used from the next output on.
        outputHandler = handler;
    }

    /**
     * gets timer output handler
     */
    public static TimerOutput getOutputHandler()
    {
        return outputHandler;
    }

    /**
     * Turns on or off the timing system.  Warning, cleanup() will be called if turning system off
     */
    public static void setTimers(boolean on)
    {
        // Setting the value already in force does nothing.
        if (doTiming == on)
            return;

        if (!on)
            cleanup();

        doTiming = on;
    }

    /**
     * Turns on or off the batch system
     */
    public static void setTimerBatch(boolean batch)
    {
        // Takes effect at the next start or stop; timers already queued stay in the output queue
        // for dumpOutput.
        batchOutput = batch;
    }

    /**
     * Outputs the timer's information.
     */
    protected static void outputTimer(Timer timer)
    {
        outputHandler.write(timer);
    }

    /**
     * Creates a timer.  Abstracted so derived classes can do some pooling.
     */
    protected static Timer createTimer(String name)
    {
        // Every timer is created here, so its start time is read at creation.
        return new Timer(name);
    }

    /**
     * Frees a timer.  Abstracted so derived classes can do some pooling.
     */
    protected static void freeTimer(Timer timer)
    {}
}
