/*
 * Renders each log4j event as one XML logEntry element holding the timestamp, the fault reason,
 * the SOAP request and response, and each request and response attachment. The event's message
 * must be an ErrorLogDetails. One StringBuffer is reused across calls, and format is synchronized
 * so concurrent events cannot interleave in it.
 */
package com.jalmedex.capeconnect.soap.logger;

import com.jalmedex.logger.impl.log4jext.CCPatternLayout;

import org.apache.log4j.spi.LoggingEvent;

public class SoapErrorLogXmlLayout extends com.jalmedex.logger.impl.log4jext.CCPatternLayout
{
  protected final int  BUF_SIZE       = 256;
  protected final int  MAX_CAPACITY   = 1024;
  private StringBuffer sbuf           = new StringBuffer(BUF_SIZE);
    
  public SoapErrorLogXmlLayout()
    {
    super();
    }
    
  public void activateOptions()
    {
    }
    
  public synchronized String format(LoggingEvent event)
    {
    // A buffer that a large entry grew past MAX_CAPACITY is replaced by a fresh 256-character one,
    // so one oversized message does not keep that memory. Otherwise the buffer is only cleared for
    // reuse.
    if (sbuf.capacity() > MAX_CAPACITY)
      {
      sbuf = new StringBuffer(BUF_SIZE);
      }
    else
      {
      sbuf.setLength(0);
      }
    
    // The message must be an ErrorLogDetails; any other message type throws ClassCastException
    // here.
    ErrorLogDetails _logDetails =(ErrorLogDetails)event.getMessage();
    //contents for error log entry 	

    
    sbuf.append(LINE_SEP + "<logEntry>").append(LINE_SEP);
    sbuf.append("<timeStamp>");
    sbuf.append(_logDetails.getTimeStamp());
    sbuf.append("</timeStamp>").append(LINE_SEP);

    sbuf.append("<faultReason>");
    sbuf.append(_logDetails.getFaultDetails());
    sbuf.append("</faultReason>").append(LINE_SEP);

    sbuf.append("<soapRequest>");
    sbuf.append(_logDetails.getSoapRequest());
    sbuf.append("</soapRequest>").append(LINE_SEP);

    sbuf.append("<requestAttachments>").append(LINE_SEP);
    
    // An empty attachments array still yields an empty requestAttachments element.
    for (int i=0; i<_logDetails.getRequestAttachments().length; i++)
      {
      sbuf.append("<attachment>");
      sbuf.append(_logDetails.getRequestAttachments()[i]);
      sbuf.append("</attachment>").append(LINE_SEP);
      }
    sbuf.append("</requestAttachments>").append(LINE_SEP);

    sbuf.append("<soapResponse>");
    sbuf.append(_logDetails.getSoapResponse());
    sbuf.append("</soapResponse>").append(LINE_SEP);

    sbuf.append("<responseAttachments>").append(LINE_SEP);

    for (int i=0; i<_logDetails.getResponseAttachments().length; i++)
      {
      sbuf.append("<attachment>");
      sbuf.append(_logDetails.getResponseAttachments()[i]);
      sbuf.append("</attachment>").append(LINE_SEP);
      }
    sbuf.append("</responseAttachments>").append(LINE_SEP);

    sbuf.append("</logEntry>").append(LINE_SEP);

    // toString copies the content, so the buffer can safely be cleared on the next call.
    return sbuf.toString();
    }
    
  /**
   * Returning false tells log4j appenders that this layout handles any throwable, so they do not
   * write its stack trace after the entry.
   */
  public boolean ignoresThrowable()
    {
    return false;
    }
}
