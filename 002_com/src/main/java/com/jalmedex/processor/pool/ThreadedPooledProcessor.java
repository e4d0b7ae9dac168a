package com.jalmedex.processor.pool;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.util.List;

/**
 * A pooled processor that runs in its own thread, taking work from
 * the request queue of its pool.
 */
public abstract class ThreadedPooledProcessor extends PooledProcessor implements Runnable {

    private static String MODULE = "ThreadedPooledProcessor";
    protected final Logger logger = LogControl.getLogger( MODULE );
    private boolean running=true;
    private Object processorRequest;
    /**
     * Kept alongside the superclass's pool reference. setPool updates both.
     */
    private ThreadedProcessorPool pool;

    public ThreadedPooledProcessor() {
	super();
    }

    public ThreadedPooledProcessor(ThreadedProcessorPool pool) {
	// super(pool) sets the field directly, without going through setPool.
	super(pool);
	this.pool = pool;
    }

    /**
     * This method runs in the Thread that has just been
     * started. A boolean flag is used to stop the Thread
     * from running.
     */
    public void run() {
	// running is checked only between requests, so a stop takes effect after the current
	// waitForWork and process finish.
	while( running ) {
	    try {
		this.waitForWork();
		if( getProcessorRequest() != null ) process();
		this.setProcessorRequest(null);
	    }catch(Throwable e){
		log("error during processing of message: "+e.getMessage());
		e.printStackTrace();
	    }
	}
    }

    /**
     * Wait for work to turn up from the pools request queue.
     */
    protected void waitForWork() {
        // Blocks inside the pool until a request is queued.
        this.setProcessorRequest(pool.getProcessorRequest());
    }

    /**
     * Stop the thread this processor is running in. A flag is maintained that will stop
     * the running thread when this method is called.
     */
    public void stopProcessor() {
	if(running){
	    running=false;
	    List requestQueue = pool.getRequestQueue();
	    synchronized( requestQueue ){
		// Wakes threads blocked on the queue. The queue's monitor must be held to call notifyAll.
		requestQueue.notifyAll();
	    }
	}
    }

    public void log( String msg ) {
	logger.info( msg );
    }

    protected Object getProcessorRequest() {
        return processorRequest;
    }

    public void setProcessorRequest(Object request) {
        this.processorRequest = request;
    }

    public synchronized void setPool(ProcessorPool pool){
	// null is rejected too, because instanceof is false for null.
	if ( !(pool instanceof ThreadedProcessorPool) ) {
	    throw new IllegalArgumentException( "pool for ThreadedPooledProcessor must be derived from ThreadedProcessorPool" );
	}
	super.setPool( pool );
        this.pool = (ThreadedProcessorPool)pool;
    }
}
