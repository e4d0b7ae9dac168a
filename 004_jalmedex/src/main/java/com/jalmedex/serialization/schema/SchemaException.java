/*
 * Exception for schema-building errors, carrying a message and optionally a wrapped cause through
 * NestingException.
 */
package com.jalmedex.serialization.schema;

import com.jalmedex.utils.exception.NestingException;

public class SchemaException extends NestingException
{

  public SchemaException ()
  {
  }

  public SchemaException (String msg)
  {
    super(msg);
  }

  public SchemaException (String msg, Exception ex)
  {
    super (msg, ex);
  }

  public SchemaException (String msg, Throwable ex)
  {
    super (msg, ex);
  }

}
