package com.jalmedex.processor.pool;

import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * A pool of PooledProcessor objects. There are methods which allow the PooledProcessor
 * objects to be reserved, so that they can not be given out again. The PooledProcessor
 * objects can also be returned to the pool.
 */
public class SimpleProcessorPool implements ProcessorPool {

    private static String MODULE = "SimpleProcessorPool";
    private static final DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);
    protected final Logger logger = LogControl.getLogger( MODULE );

    /**
     * A constant to define the action to be taken if the pool is fully reserved when a
     * call is made to reserve a processor.
     */
    public static final int ACTION_EXCEPTION = 0;

    /**
     * A constant to define the action to be taken if the pool is fully reserved when a
     * call is made to reserve a processor.
     */
    public static final int ACTION_WAIT = 1;

    /**
     * A constant to define that there is no maximum capacity.
     */
    public static final int NO_MAXIMUM = -1;

    private List available = new LinkedList();
    private Set reserved = new HashSet();

    private Class processorClass;
    private Class baseClass;

    private int maxCapacity = NO_MAXIMUM;
    private int capacity = 0;
    private int unavailableAction = ACTION_EXCEPTION;

    /**
     * Create a new SimpleProcessorPool with no capacity and no processor class.
     * NOTE: Capacity is not increased by calling createProcessor().
     */
    public SimpleProcessorPool() {
        this( null, 0, NO_MAXIMUM );
    }

    /**
     * Create a new SimpleProcessorPool with the specified max Processor capacity and instance template.
     * @param _processorClass PooledProcessor implementation which will be used as a template for creating the contents of the Pool.
     * @param _capacity initial capacity of the pool.
     * @param _maxCapacity maximum capacity of the pool.
     */
    public SimpleProcessorPool( Class _processorClass, int _capacity, int _maxCapacity ) {
        this( _processorClass, _capacity, _maxCapacity, _processorClass );
    }

    /**
     * Create a new SimpleProcessorPool with the specified max Processor capacity and instance template.
     * @param _processorClass PooledProcessor implementation which will be used as a template for creating the contents of the Pool.
     * @param _capacity initial capacity of the pool.
     * @param _maxCapacity maximum capacity of the pool.
     * @param base base class for all elements of pool
     */
    public SimpleProcessorPool( Class _processorClass, int _capacity, int _maxCapacity, Class base ) {
        baseClass = base;
        // baseClass must be ThreadedPooledProcessor or one of its supertypes, tested with
        // isAssignableFrom. Anything else throws IllegalArgumentException. After this block
        // baseClass is never null.
        if(baseClass==null){
	    // Defaults to ThreadedPooledProcessor
	    baseClass=ThreadedPooledProcessor.class;
	}else if(!baseClass.isAssignableFrom(ThreadedPooledProcessor.class)){
	    throw new IllegalArgumentException( "base class must be subclass of "+ThreadedPooledProcessor.class.getName() );
	}
	processorClass = _processorClass;
	maxCapacity = _maxCapacity;
	// A capacity of zero or less creates nothing. This is the only case where a null processor
	// class is accepted.
	if ( _capacity > 0 ) {
	    this.growTo( _capacity );
	}
    }

    /**
     * Set the action to be taken in the result of a attempt to obtain a processor when none are available.
     * @param action ACTION_EXCEPTION or ACTION_WAIT
     */
    public void setUnavailableAction( int action ) {
	// Any value other than ACTION_EXCEPTION behaves as waiting, because reserveProcessor only
	// tests for ACTION_EXCEPTION.
	unavailableAction = action;
    }

    /**
     * Increase the size of the pool.
     */
    protected void growTo( int targetCapacity ) {
	if ( processorClass == null ) {
	    throw new IllegalArgumentException( "failed to grow pool to initial size as no Processor class was defined" );
	}
	// Stops at the target or the maximum, whichever comes first, without an error. For example,
	// capacity 2, max 3 and target 5 adds one processor. NO_MAXIMUM (-1) leaves the target as the
	// only limit.
	while ( capacity < targetCapacity && ( maxCapacity == NO_MAXIMUM || capacity < maxCapacity ) ){
	    this.addProcessor( createProcessor() );
	}
    }

    /**
     * Add a new Poolable to the pool.
     */
    public void addProcessor( PooledProcessor p ) {
	// The lock on available guards available, reserved and capacity together.
	synchronized ( available ) {
	    // The maximum is checked first, so a full pool rejects a processor of any type.
	    if ( maxCapacity != NO_MAXIMUM && capacity >= maxCapacity ) {
		throw new IllegalArgumentException( "maximum pool capacity exceeded" );
	    }
	    if ( baseClass != null && !baseClass.isAssignableFrom( p.getClass() ) ) {
		throw new IllegalArgumentException( "processor type must be assignable from type "+baseClass.getName() );
	    }
	    // setPool may first remove p from a previous pool.
	    p.setPool( this );
	    available.add( p );
	    capacity++;
	    available.notify();
	}
    }

    /**
     * Remove the Poolable from the pool.
     */
    public void removeProcessor( PooledProcessor p ) {
	synchronized ( available ) {
	    // A processor in neither collection is ignored and capacity is unchanged.
	    if ( available.contains( p ) ) {
		available.remove( p );
		capacity--;
	    }
	    if ( reserved.contains( p ) ) {
		p.setPool( null );
		reserved.remove( p );
		capacity--;
	    }
	}
    }

    /**
     * Get a Poolable from the pool. If no objects are available a new one will be created and put into the pool.
     * assuming there is capacity available.
     */
    public PooledProcessor reserveProcessor() {
	PooledProcessor processor = null;
	synchronized ( available ) {
	    while ( processor == null ) {
		if ( available.size() == 0 ) {
		    // Adds at most one processor. Throws IllegalArgumentException if no processor class is
		    // defined.
		    growTo( capacity+1 );
		}
		if ( available.size() == 0 ) {
		    if ( unavailableAction == ACTION_EXCEPTION ) {
			throw new NoSuchElementException( "pool exhausted" );
		    }
		    try {
			// wait() releases the lock on available while blocked. An interrupt is swallowed and
			// the loop retries.
			available.wait();
		    }catch(InterruptedException e){}
		    continue;
		}
		// Available processors are handed out in the order they were added.
		processor = (PooledProcessor)available.remove( 0 );
		reserved.add( processor );
	    }
	}
	return processor;
    }

    /**
     * Return a reserved processor to the list of available processors.
     */
    public void returnProcessor( PooledProcessor p ) {
	synchronized ( available ) {
	    // Processors that are not in reserved are ignored.
	    if ( reserved.contains( p ) ) {
		reserved.remove( p );
		available.add( p );
		available.notify();
	    }
	}
    }

    /**
     * Create a new PooledProcessor instance for the given source.
     */
    public PooledProcessor createProcessor() {
	PooledProcessor proc = null;
	if ( processorClass == null ) {
	    throw new IllegalArgumentException( "could not create new processor as no class is defined to create from" );
	}
	try {
	    if( DEBUG.isActive() ){ logger.debug( "Creating processor: "+processorClass.getName() ); }
	    // Needs an accessible no-argument constructor. Capacity is not changed here.
	    proc = (PooledProcessor)processorClass.newInstance();
	}catch(Throwable t){
	    logger.error("Creating processor: "+processorClass.getName(), t);
	    // Every failure, including errors, is logged and rethrown as IllegalArgumentException
	    // carrying only the message.
	    throw new IllegalArgumentException( "failed to create new processor instance: "+t.getMessage() );
	}
	return proc;
    }

}
