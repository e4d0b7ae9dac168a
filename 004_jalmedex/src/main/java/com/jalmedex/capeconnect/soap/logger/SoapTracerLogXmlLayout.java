/*
 * Renders each log4j event, whose message must be a TraceLogDetails, as an XML logEntry with the
 * timestamp, message id and trace details. It uses the same buffer reuse as the error layout: a
 * buffer grown past 1024 characters is replaced, otherwise it is cleared.
 */
package com.jalmedex.capeconnect.soap.logger;

import com.jalmedex.logger.impl.log4jext.CCPatternLayout;

import org.apache.log4j.spi.LoggingEvent;

public class SoapTracerLogXmlLayout extends com.jalmedex.logger.impl.log4jext.CCPatternLayout
{
  protected final int  BUF_SIZE       = 256;
  protected final int  MAX_CAPACITY   = 1024;
  private StringBuffer sbuf           = new StringBuffer(BUF_SIZE);
    
  public SoapTracerLogXmlLayout()
    {
    super();
    }
    
  public void activateOptions()
    {
    }
    
  /**
   * The layout exposes no configurable options, so setOption below ignores everything.
   */
  public String[] getOptionStrings ()
    {
    return new String[]{};
    }
    
    
  public void setOption (String option, String value)
    {
    }
    
    
  public String format(LoggingEvent event)
    {
    if (sbuf.capacity() > MAX_CAPACITY)
      {
      sbuf = new StringBuffer(BUF_SIZE);
      }
    else
      {
      sbuf.setLength(0);
      }
    
    // The message must be a TraceLogDetails; any other message type throws ClassCastException
    // here.
    TraceLogDetails _logDetails =(TraceLogDetails)event.getMessage();
    sbuf.append(LINE_SEP).append("<logEntry>").append(LINE_SEP);
    sbuf.append("<timeStamp>");
    sbuf.append(_logDetails.getTimeStamp());
    sbuf.append("</timeStamp>").append(LINE_SEP);
    sbuf.append("<messageId>");
    sbuf.append(_logDetails.getMessageId());
    sbuf.append("</messageId>").append(LINE_SEP);
    sbuf.append("<traceDetails>");
    sbuf.append(_logDetails.getTraceDetails());
    sbuf.append("</traceDetails>").append(LINE_SEP);
    sbuf.append("</logEntry>").append(LINE_SEP);

    return sbuf.toString();
    }
    
  public boolean ignoresThrowable()
    {
    return false;
    }
}
