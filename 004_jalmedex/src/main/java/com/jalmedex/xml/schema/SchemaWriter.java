/*
 * Contract for writing out a Schema, which reports I/O failures and schema validity problems as
 * exceptions.
 */
package com.jalmedex.xml.schema;

import com.jalmedex.xml.schema.som.Schema;

import java.io.IOException;

/**
 * Interface <code>SchemaWriter</code>.
 *
 */
public interface SchemaWriter {

    public void write(Schema schema)
        throws IOException, SchemaValidityException;

}
