package com.jalmedex.twm.work;

/**
 * Interface for implementing a pool of threads to run work.
 *
 */
public interface WorkThreadPool {
    /**
     * Execute a Work<br>
     * @param command the command to execute
     * @throws InterruptedException if the thread is interrupted
     */
    public void execute(Runnable command) throws InterruptedException;

    /**
     * Shutdown the manager and it's thread group. No new work may be executed after this.<br>
     * @param wait the manager should wait indefinitely for the threads to complete
     */
    public void shutdown(boolean wait);
}
