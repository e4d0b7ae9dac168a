/*
 * Integer codes separating the error log (0) from the trace log (1).
 */
package com.jalmedex.capeconnect.soap.logger;

public interface SoapLogType
{
	public final static int ERROR_LOG = 0;
	public final static int TRACE_LOG = 1;
}
