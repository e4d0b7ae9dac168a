package com.jalmedex.capeconnect.application.correlation;

import java.io.File;

/**
 * Reads the entries of a correlation table from a data store and writes them
 * back. <code>BasicCorrelationTable</code> creates the implementing class
 * named by its <code>TableReaderWriterClass</code> property through a public
 * constructor taking the store file (see {@link #CONSTRUCTOR_PARAMETER_TYPES}),
 * reads the entries on load and writes them on drop.
 */
public interface ICorrelationTableReaderWriter
{
    /**
     * Parameter types of the constructor every implementation must define.
     */
    public static final Class[] CONSTRUCTOR_PARAMETER_TYPES = new Class[] { File.class };

    /**
     * Puts the entries held in the data store into the table.
     */
    public void readToTable(ICorrelationTable table) throws Exception;

    /**
     * Writes all the entries of the table to the data store.
     */
    public void writeFromTable(ICorrelationTable table) throws Exception;
}
