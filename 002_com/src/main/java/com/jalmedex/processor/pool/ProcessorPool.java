package com.jalmedex.processor.pool;

/**
 * Interface for a pool that will allow the storage and management of PooledProcessor objects.
 */
public interface ProcessorPool {

    public void addProcessor(PooledProcessor p);

    public void removeProcessor(PooledProcessor p);

    /**
     * Implementations decide whether an empty pool blocks, grows or throws.
     */
    public PooledProcessor reserveProcessor();

    public void returnProcessor(PooledProcessor p);
}
