/*
 * Contract for a SOAP logger with separate switches for error logging, trace logging, and whether
 * attachments are included in each. logError records an operation's request and response contexts;
 * traceSOAPMessage records one message context with its id and detail text. Both may throw SOAP or
 * I/O exceptions.
 */
package com.jalmedex.capeconnect.soap.logger;

import java.io.FileNotFoundException;
import java.io.IOException;

import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPException;

public interface SoapLogger
{
  void setDebugEnabled(boolean enabled);

  void setErrorLoggingEnabled(boolean enabled);
  boolean isErrorLoggingEnabled();

  void setErrorAttachmentsEnabled(boolean enabled);
  boolean isErrorAttachmentsEnabled();

  void setTraceLoggingEnabled(boolean enabled);
  boolean isTraceLoggingEnabled();

  void setTraceAttachmentsEnabled(boolean enabled);
  boolean isTraceAttachmentsEnabled();

  void logError(String operation, SOAPMessageContext request, SOAPMessageContext response)
       throws SOAPException, java.io.FileNotFoundException, java.io.IOException;

  void traceSOAPMessage(String operation, SOAPMessageContext messageContext, String messageId, String traceDetails)
        throws SOAPException, java.io.FileNotFoundException, java.io.IOException;
}
