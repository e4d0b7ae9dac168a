/*
 * Reports schema parsing failures. It extends SchemaValidityException, so validity handlers also
 * catch it, which is why callers catch and rethrow it before any broader handler.
 */
package com.jalmedex.xml.schema.parser;

import com.jalmedex.xml.schema.SchemaValidityException;

public class SchemaParserException extends SchemaValidityException
{
    public SchemaParserException(String msg)
    {
        super(msg);
    }

    public SchemaParserException(String msg, Exception ex)
    {
        super(msg, ex);
    }
    
    public SchemaParserException(String msg, Throwable error)
    {
        super(msg, error);
    }
}
