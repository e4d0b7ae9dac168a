package com.jalmedex.utils.thread;

/**
 * A runnable that does not exit (run method is sticky until user calls setKeepRunning(false)).
 * <p/>
 * The run method runs inside a while loop. You implement a runInLoop() method that
 * does useful units of work; the run method will catch any possible exceptions and
 * pass them to handleLoopException().
 * <p/>
 * You can also override handleInterruptedExc() which handles cleanup when an
 * InterruptedException is thrown from runInLoop().
 * <p/>
 * The logErrorsInLoop property tells the implementation to log (print) exceptions as they occur
 * or to be silent. Note that the actual logging of the error takes place in the
 * handleLoopException method, which gets called when your runnable runs into problems.
 * <p/>
 * Clients of the thread can call setKeepRunning(false), then thread.interrupt()
 * to force the thread to exit soon.
 */
public abstract class KeepGoingRunnable implements Runnable {
    /**
     * volatile, so a setKeepRunning(false) from another thread is seen by the loop in run() on its
     * next check.
     */
    protected volatile boolean keepRunning = true;

    public boolean isKeepRunning() {
        return keepRunning;
    }

    public void setKeepRunning(boolean aKeepRunning) {
        keepRunning = aKeepRunning;
    }

    /**
     * Whether to log errors in the loop (if true) or keep quiet.
     * Defaults to true.
     */
    protected BooleanThreadLocal logErrorsInLoop = new BooleanThreadLocal();

    //--------------------------------------------------------------
    // Runnable Implementation
    //--------------------------------------------------------------

    /**
     * Subclasses can override to handle cleanup when the thread is interrupted.
     *
     * @param anExc the interrupted exception.
     */
    protected void handleInterruptedExc(InterruptedException anExc) {
    }

    /**
     * See class description. This method sets logErrorsInLoop to true, then
     * calls runInLoop() repeatedly until stopped or interrupted.
     */
    public void run() {
        // This overwrites any value the running thread set before run(), so every loop starts with
        // logging on.
        logErrorsInLoop.setBool(true);
        // Thread.interrupted() clears the interrupt status. An interrupt therefore ends the loop
        // before the next runInLoop, and the status is not left set afterwards.
        while (keepRunning && !Thread.interrupted()) {
            try {
                runInLoop();
            }
            catch (InterruptedException anExc) {
                // Library calls that throw InterruptedException have already cleared the status,
                // so the loop goes on unless keepRunning is false. This is why
                // setKeepRunning(false) must come before interrupt().
                handleInterruptedExc(anExc);
            }
            catch (Exception anExc) {
                // Other exceptions do not end the loop. Errors and other non-Exception throwables
                // are not caught here and end run().
                handleLoopException(anExc);
            }
        }
    }

    /**
     * Implement this method to do useful work. You should loop until you complete
     * your unit of work, then exit normally.
     */
    protected abstract void runInLoop() throws Exception;

    /**
     * Handle an exception in the loop.
     *
     * @param anExc the exception that occurred
     */
    protected abstract void handleLoopException(Exception anExc);

    /**
     * Whether or not errors in the loop are logged.
     */
    protected boolean getBool() {
        // This reads the calling thread's value, which is not necessarily the loop thread's.
        return logErrorsInLoop.getBool();
    }

    /**
     * Set whether or not errors in the loop are logged.
     */
    public void setBool(boolean aBool) {
        logErrorsInLoop.setBool(aBool);
    }
}
