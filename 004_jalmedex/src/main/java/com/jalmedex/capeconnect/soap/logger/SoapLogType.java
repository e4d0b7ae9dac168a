/*
 * Integer codes that select the error log or the trace log.
 */
package com.jalmedex.capeconnect.soap.logger;

public abstract class SoapLogType
{
  public static final int ERROR_LOG = 0;
  public static final int TRACE_LOG = 1;
}
