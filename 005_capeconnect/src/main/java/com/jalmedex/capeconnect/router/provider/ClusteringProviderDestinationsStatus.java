package com.jalmedex.capeconnect.router.provider;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Stores the status of destinations in a clustering provider.
 */ 
class ClusteringProviderDestinationsStatus {

    final static Logger logger = LogControl.getLogger(ClusteringProviderDestinationsStatus.class);

    /**
     * These values index the names array in toString, so their order must stay available,
     * unavailable, unreachable.
     */
    final static int DESTINATION_AVAILABLE = 0;
    final static int DESTINATION_UNAVAILABLE = 1;
    final static int DESTINATION_UNREACHABLE = 2;
    final static long minRetryMillis = 1000;

    private int[] destinationStatus;
    private TimerTask[] destinationStatusResetTask;
    private Timer resetTimer;
    private long unavailableRetryMillis;
    private long unreachableRetryMillis;

    public ClusteringProviderDestinationsStatus(int numberDestinations,
                                                long unavailableRetryMillis,
                                                long unreachableRetryMillis) {

        this.destinationStatus = new int[numberDestinations];
        this.destinationStatusResetTask = new TimerTask[numberDestinations];

        // initialize all destinations status to available
        for (int i=0; i<numberDestinations; i++) {
            destinationStatus[i] = DESTINATION_AVAILABLE;
            destinationStatusResetTask[i] = null;
        }

        this.unavailableRetryMillis = unavailableRetryMillis;
        this.unreachableRetryMillis = unreachableRetryMillis;

        // One Timer thread per status object runs all the reset tasks for its destinations.
        this.resetTimer = new Timer();

    }


    public long getUnavailableRetryMillis(){
        return unavailableRetryMillis;
    }

    public long getUnreachableRetryMillis(){
        return unreachableRetryMillis;
    }

    int getStatus(int index) {
        return destinationStatus[index];
    }

    /**
     * This is called both by a successful call and by the timer task, and it cancels any reset
     * that is still pending.
     */
    synchronized void setStatusToAvailable(int index){
        // destination available, cancel any scheduled retry task and reset status
        cancelResetTask(index);
        destinationStatus[index] = DESTINATION_AVAILABLE;
    }

    synchronized void setStatusToUnavailable(int index){
        // Marking a destination again in the same state does not reschedule it, so the retry delay
        // counts from the first failure.
        if (destinationStatus[index]!=DESTINATION_UNAVAILABLE) {
            // A pending reset from the previous state is cancelled first so it cannot end the new
            // state early.
            cancelResetTask(index);
            destinationStatus[index] = DESTINATION_UNAVAILABLE;
            createAndScheduleResetTask(index, unavailableRetryMillis);
        }
    }

    synchronized void setStatusToUnreachable(int index) {
        if (destinationStatus[index]!=DESTINATION_UNREACHABLE) {
            cancelResetTask(index);
            destinationStatus[index] = DESTINATION_UNREACHABLE;
            createAndScheduleResetTask(index, unreachableRetryMillis);
        }
    }

    /**
     * Cancels and removes the task for a particular destination, prior to completion.
     * @param index - the destination index
     */
    private synchronized void cancelResetTask(int index) {
        if (this.destinationStatusResetTask[index]!=null) {
            TimerTask task = this.destinationStatusResetTask[index];
            // cancel returns false when the task has already run or is running.
            boolean isCancelledBeforeExecution = task.cancel();
            if (logger.isDebugEnabled()) logger.debug("cancelled reset task for destination#" + index +
                    ", cancelled before task executed?: " + isCancelledBeforeExecution);
            this.destinationStatusResetTask[index] = null;
        }
    }

    /**
     * Schedules a task to reset the status of a particular desination, after the
     * specified delay.
     * @param index - the destination index
     * @param delay - the time delay in millis before the status is reset
     */
    private synchronized void createAndScheduleResetTask(final int index, final long delay) {

        TimerTask resetTask = new TimerTask(){
            public void run() {
                synchronized (ClusteringProviderDestinationsStatus.this) {
                    // A task that was replaced while waiting for the lock must not reset the newer state.
                    if (destinationStatusResetTask[index] != this) return;
                    logger.info("resetting dest#" + index + " status to available after " + delay + " millis");
                    // This runs on the timer thread and goes through the synchronized setter, so the
                    // destination becomes eligible again after the delay.
                    setStatusToAvailable(index);
                }
            }
        }; // end of TimerTask

        this.destinationStatusResetTask[index] = resetTask;
        // A negative delay makes schedule throw IllegalArgumentException.
        this.resetTimer.schedule(resetTask, delay);

    }

    public String toString() {

        final String[] status = {"available", "unavailable", "unreachable"};

        StringBuffer sb = new StringBuffer();
        sb.append("\nunavailable retry millis:" + this.unavailableRetryMillis);
        sb.append("\nunreachable retry millis:" + this.unreachableRetryMillis);
        sb.append("\ncurrent state:\n");
        for (int i=0; i<destinationStatus.length; i++){
            sb.append(" dest#" + i + ":" + status[this.getStatus(i)] + ",");
        }
        // This drops the trailing comma after the last entry.
        sb.deleteCharAt(sb.length()-1);
        sb.append("\n");

        return sb.toString();
    }

    protected void finalize() throws Throwable {
        // Cancelling stops the timer thread so it does not keep running after this object is
        // collected.
        resetTimer.cancel();
    }

}
