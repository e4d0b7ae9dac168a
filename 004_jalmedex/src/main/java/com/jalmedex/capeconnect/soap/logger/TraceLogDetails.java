/*
 * Mutable holder for one trace entry's timestamp, message id and detail text, which
 * SoapTracerLogXmlLayout reads when formatting. With the no-argument constructor all three fields
 * start as empty strings. The three-argument constructor and the setters store whatever they are
 * given.
 */
package com.jalmedex.capeconnect.soap.logger;

public class TraceLogDetails
{
  private String timeStamp = "";
  private String messageId = "";
  private String traceDetails = "";
  
  public TraceLogDetails()
    {
    }

  public TraceLogDetails(String aTimeStamp, String aMessageId, String aTraceDetails)
    {
    this.timeStamp = aTimeStamp;
    this.messageId = aMessageId;
    this.traceDetails = aTraceDetails;
    }
    

  public void setTimeStamp(String aTimeStamp)
    {
    this.timeStamp = aTimeStamp;
    }
    
  public void setMessageId(String aMessageId)
    {
    this.messageId = aMessageId;
    }
    
  public void setTraceDetails(String atraceDetails)
    {
    this.traceDetails = atraceDetails;
    }
    
  public String getTimeStamp()
    {
    return this.timeStamp;
    }
    
  public String getMessageId()
    {
    return this.messageId;
    }
    
  public String getTraceDetails()
    {
    return this.traceDetails;
    }
}
