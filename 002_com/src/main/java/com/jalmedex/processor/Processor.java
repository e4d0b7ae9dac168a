package com.jalmedex.processor;

/**
 * Generic processor interface.
 */
public interface Processor {

    /**
     * Process the entity. The way the processor actually
     * act upon this entity is provider specific.
     */
    public void process();
}
