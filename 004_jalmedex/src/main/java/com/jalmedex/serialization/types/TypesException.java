/*
 * Checked error raised while building or converting JavaTypes; each constructor just passes its
 * message and cause to NestingException.
 */
package com.jalmedex.serialization.types;

import com.jalmedex.utils.exception.NestingException;

public class TypesException extends NestingException
{
  public TypesException ()
  {
    super ();
  }

  public TypesException (String msg)
  {
    super (msg);
  }

  public TypesException (String msg, Throwable error)
  {
    super (msg,error);
  }  

  /**
   * An Exception cause picks this overload, being more specific than Throwable.
   */
  public TypesException (String msg, Exception ex)
  {
    super (msg,ex);
  }
}
