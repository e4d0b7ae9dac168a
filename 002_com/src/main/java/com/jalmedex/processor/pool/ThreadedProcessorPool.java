package com.jalmedex.processor.pool;

import java.util.LinkedList;
import java.util.List;

/**
 * This class extends the SimpleProcessorPool to allow the elements in the pool to
 * run within a Thread. Clients can post objects to be processed by
 * adding them to the request queue for this pool.
 */
public abstract class ThreadedProcessorPool extends SimpleProcessorPool {

    private List requestQueue = new LinkedList();
    private List threadList = new LinkedList();

    public ThreadedProcessorPool( Class _processorClass, int _capacity ) {
	// The maximum equals the initial capacity, so this pool never grows beyond _capacity
	// processors.
	super( _processorClass, _capacity, _capacity, ThreadedPooledProcessor.class );
	int capacity = _capacity;
	ThreadedPooledProcessor p;
	Thread t;
	// This runs after the requestQueue field is initialised, so started threads never see a null
	// queue. Every processor is reserved and given its own thread.
	for( int i=0; i<capacity; i++ ) {
	    p = (ThreadedPooledProcessor)this.reserveProcessor();
	    t = new Thread( p );
	    threadList.add( t );
	    t.start();
	}
    }

    /**
     * This method is called by a PooledProcessor when it needs
     * another object to process. The processor should have a
     * reference to it's pool and it is assumed that it will call
     * this method on itself. If there are no objects currently
     * in the queue this method will block until notify is called.
     */
    protected Object getProcessorRequest() {
        Object request=null;
	synchronized( requestQueue ){
	    // Waits once: a thread woken with the queue still empty (by stopProcessor, or a spurious or
	    // interrupted wakeup) gets null, so its run loop checks its running flag again.
	    if( requestQueue.size() == 0 ) {
		try {
		    requestQueue.wait();
		}catch(InterruptedException e){}
	    }
	    if( requestQueue.size() > 0 ) request = requestQueue.remove( 0 );
	}
        return request;
    }

    /**
     * Clients call this method to add an object into
     * the queue. If there are PooledProcessor objects
     * waiting for an object they will be notified.
     */
    public void postProcessorRequest( Object request ) {
	synchronized( requestQueue ){
	    // Requests are inserted at the head and consumers take from the head, so the queue is
	    // last-in first-out.
	    requestQueue.add( 0, request );
	    // notify wakes only one waiting processor, which matches the single request added.
	    requestQueue.notify();
	}
    }

    /**
     * Return the request queue.
     */
    public List getRequestQueue(){
	return requestQueue;
    }

}
