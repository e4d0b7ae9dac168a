/*
 * Turns a log4j event whose message is an ErrorLogDetails into one XML logEntry element, holding
 * the timestamp, fault reason, request and response file paths and both attachment lists. format
 * casts the event message directly, so only ErrorLogDetails events may reach an appender using
 * this layout; any other message type throws ClassCastException.
 */
package com.jalmedex.capeconnect.soap.logger;

import com.jalmedex.logger.impl.log4jext.CCPatternLayout;

import org.apache.log4j.spi.LoggingEvent;

/** 
 * Layout that writes ErrorLogDetails messages as XML log entries.
 */
public class SoapErrorLogXmlLayout extends CCPatternLayout
{
    final protected int BUF_SIZE      = 256;
    final protected int MAX_CAPACITY  = 1024;


  /**
   * The <b>ActivateOptions</b> option does nothing since no option needs
   * activation.
   */
  public
  void activateOptions() {
  }


  /**
   * Formats the ErrorLogDetails carried by the event as a logEntry element.
   */
 public synchronized
  String format(LoggingEvent event) {
    // BUF_SIZE is only the starting capacity; the buffer grows as needed for long attachment
    // lists.
    StringBuffer sbuf = new StringBuffer( BUF_SIZE );
    ErrorLogDetails _logDetails = (ErrorLogDetails) event.getMessage();

    sbuf.append( LINE_SEP + "<logEntry>" ).append( LINE_SEP );
    sbuf.append( "<timeStamp>" );
    sbuf.append(_logDetails.getTimeStamp());
    sbuf.append( "</timeStamp>" ).append( LINE_SEP );

    sbuf.append( "<faultReason>" );
    sbuf.append(_logDetails.getFaultDetails());
    sbuf.append( "</faultReason>" ).append( LINE_SEP );

    sbuf.append( "<soapRequest>" );
    sbuf.append(_logDetails.getSoapRequest());
    sbuf.append( "</soapRequest>" ).append( LINE_SEP );

    sbuf.append( "<requestAttachments>" ).append( LINE_SEP );
    // Both attachment arrays must be non-null; logError always fills them with at least one entry,
    // either real paths, the disabled text or "Not found".
    for (int i=0; i < _logDetails.getRequestAttachments().length; i++) {
    	sbuf.append( "<attachment>" );
    	sbuf.append(_logDetails.getRequestAttachments()[i]);
    	sbuf.append( "</attachment>" ).append( LINE_SEP );
	    }
    sbuf.append( "</requestAttachments>" ).append( LINE_SEP );

    sbuf.append( "<soapResponse>" );
    sbuf.append(_logDetails.getSoapResponse());
    sbuf.append( "</soapResponse>" ).append( LINE_SEP );

    sbuf.append( "<responseAttachments>" ).append( LINE_SEP );
    for (int i=0; i < _logDetails.getResponseAttachments().length; i++) {
    	sbuf.append( "<attachment>" );
    	sbuf.append(_logDetails.getResponseAttachments()[i]);
    	sbuf.append( "</attachment>" ).append( LINE_SEP );
    	}
    sbuf.append( "</responseAttachments>" ).append( LINE_SEP );

    sbuf.append( "</logEntry>" ).append( LINE_SEP );

    return sbuf.toString();
  }

  /**
   * Returning false tells log4j appenders that this layout handles any throwable itself, so they
   * do not write it separately.
   */
  public boolean ignoresThrowable() {
    return false;
  }

}
