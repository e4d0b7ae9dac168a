/*
 * Exception for the configuration service whose message constructors append a fixed hint to check
 * the log configuration file; the no-argument constructor adds no message.
 */
package com.jalmedex.capeconnect.services.config;

import com.jalmedex.utils.exception.NestingException;

public class ConfigServiceException extends NestingException
{
  private static final String LOG_CHECK_SUFFIX = " Check if the log configuration file exists.";
  
  public ConfigServiceException()
  {
    super();
  }

  public ConfigServiceException(String msg)
  {
    super(msg + LOG_CHECK_SUFFIX);
  }  

  public ConfigServiceException(String msg, Throwable error)
  {
    super(msg + LOG_CHECK_SUFFIX, error);
  }
}
