package com.jalmedex.processor.pool;

import com.jalmedex.processor.Processor;

/**
 * Abstract superclass for implementors of the Processor interface. This class
 * implements the methods required by a PooledProcessor.
 */
public abstract class PooledProcessor implements Processor {

    private ProcessorPool pool;

    public PooledProcessor() {
    }

    public PooledProcessor(ProcessorPool pool) {
        // Sets the field directly, without asking any pool to add or remove this processor.
        this.pool = pool;
    }

    /**
     * Set the pool for this processor, removing it from any previous pool.
     */
    public synchronized void setPool(ProcessorPool newPool){
        // Only a different pool triggers removal, so setting the same pool again keeps its
        // membership. Passing null detaches from the current pool.
        if(pool!=null && pool!=newPool){ pool.removeProcessor(this); }
        pool=newPool;
    }

    public ProcessorPool getPool(){
        return pool;
    }

    /**
     * Returns this processor to the list of available instances within its pool,
     * if it belongs to one.
     */
    public synchronized void returnToPool(){
        // Does nothing when there is no pool.
        if(pool!=null){ pool.returnProcessor(this); }
    }

    /**
     * Process the entity. The way the processor actually
     * acts upon this entity is provider specific.
     */
    public abstract void process();
}
