/*
 * Exception for regex errors, offering no-arg, message, and message-plus-cause constructors over
 * NestingException.
 */
package com.jalmedex.regex;

import com.jalmedex.utils.exception.NestingException;

/**
 * Regex exception.
 */
public class RegexException extends NestingException
{
  public RegexException()
  {
    super();
  }

  public RegexException(String msg)
  {
    super(msg);
  }

  public RegexException(String msg, Throwable t)
  {
    super(msg, t);
  }
}
