package com.jalmedex.processor;

/**
 * Factory interface for providing factory methods that
 * can be used to create processor instances.
 */
public interface IProcessorFactory {

    /**
     * Creates a new processor.
     */
    public Processor newProcessor();
}
