package com.jalmedex.capeconnect.soap.logger;

import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageFactory;
import com.jalmedex.capeconnect.soap.impl.SoapParserWriterImpl;
import com.jalmedex.capeconnect.soap.saaj.CCAttachmentPart;
import com.jalmedex.logger.impl.AbstractLogger;
import com.jalmedex.logger.impl.log4jext.CCFileAppender;
import com.jalmedex.logger.impl.log4jext.CCPatternLayout;
import com.jalmedex.utils.FileUtils;
import com.jalmedex.utils.io.IOUtils;
import com.jalmedex.xml.utils.XmlFormatter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;

import org.apache.log4j.Category;
import org.apache.log4j.Level;
import org.apache.log4j.Priority;

/**
 * Implementation of log4j extension that enables SOAP Message logging.
 * <p>
 * Two types of logging can be enabled:
 * <ul>
 * <li>Error</li>
 * <li>Trace</li>
 * </ul>
 * <p>
 * Logging is delegated to an underlying log4j Category. All soap message and associated
 * attachment storage is managed within this class.
 * 
 */
public class Log4JSoapLoggerImpl extends AbstractLogger implements SoapLogger {

  /*
   * All error and trace log locations are relative to the root log file location. The 'messages'
   * and 'attachments' folders are created as required under this root folder.
   */

  /** This is the root file location for soap log storage */
  private static String logFileName = "";


  /** Indicates if error logging has been enabled */
  private boolean errorLoggingEnabled;


  /** Indicates if error attachments should be stored */
  private boolean errorAttachmentsEnabled;


  /** Indicates if trace logging has been enabled */
  private boolean traceLoggingEnabled;


  /** Indicates if trace attachments should be stored */
  private boolean traceAttachmentsEnabled;


  /**
   * Only OUTBOUND_DIRECTION is tested when choosing an attachment prefix. Any other direction
   * string gets INBOUND_PREFIX.
   */
  private static final String OUTBOUND_DIRECTION = "Outbound";


  private static final String INBOUND_DIRECTION = "Inbound";


  /**
   * Prefixes keep request and response attachments apart under one base name, e.g.
   * "<root>/attachments/42_inbound_attach1" and "<root>/attachments/42_outbound_attach1".
   */
  private static final String OUTBOUND_PREFIX = "outbound_";


  private static final String INBOUND_PREFIX = "inbound_";


  private static final String SOAP_REQUEST_FILE = "request.xml";


  private static final String SOAP_RESPONSE_FILE = "response.xml";


  /**
   * The route file is "<msgId>_route.xml" in the messages folder. Its presence there makes
   * newMessageId treat the id as already seen.
   */
  private static final String ROUTE_LOG_FILE = "_route.xml";
  /**
   * This form, "<messages dir>/<msgId>?route", is what the log4j entry points at, rather than the
   * file name itself.
   */
  private static final String ROUTE_HTTP_LINK = "?route";
  
  /**
   * When attachments are disabled, callers get a one-element array holding this text instead of
   * paths, so the entry still shows an attachment line.
   */
  private static final String DISABLED_TEXT = "[attachments disabled]";


  private Category log4jCategory;


  /**
   * Constructs the <code>Log4JSoapLoggerImpl</code>.
   * 
   * @param aLog4jCategory - the <code>Log4JCategory</code> associated with this extension
   */
  Log4JSoapLoggerImpl(Category aLog4jCategory) {
    log4jCategory = aLog4jCategory;
  }


  /**
   * Sets the path of the log file.
   * <p>
   * This is the path to the root directory where the log files will be placed.
   * 
   * @param aLogFile - the path of the log file
   */
  public void setLogFile(String aLogFile) {
    // logFileName is static, so this changes the root folder for every instance of this logger,
    // not just this one.
    logFileName = aLogFile;
  }


  /**
   * Gets the path of the log file.
   * 
   * @return the path of the log file
   */
  public String getLogFile() {
    return logFileName;
  }


  /**
   * Enables or disables error logging.
   * 
   * @param aBoolean - A boolean indicating whether to enable or disable error logging
   */
  public void setErrorLoggingEnabled(boolean aBoolean) {
    errorLoggingEnabled = aBoolean;
  }


  /**
   * Checks if error logging is enabled.
   * 
   * @return - A boolean indicating if error logging is enabled
   */
  public boolean isErrorLoggingEnabled() {
    return errorLoggingEnabled;
  }


  /**
   * Enables or disables error attachment logging.
   * 
   * @param aBoolean - A boolean indicating whether to enable or disable error attachment logging
   */
  public void setErrorAttachmentsEnabled(boolean aBoolean) {
    errorAttachmentsEnabled = aBoolean;
  }


  /**
   * Checks if error attachment logging is enabled.
   * 
   * @return - A boolean indicating if error attachment logging is enabled
   */
  public boolean isErrorAttachmentsEnabled() {
    return errorAttachmentsEnabled;
  }


  /**
   * Enables or disables trace logging.
   * 
   * @param aBoolean - A boolean indicating whether to enable or disable trace logging
   */
  public void setTraceLoggingEnabled(boolean aBoolean) {
    /* Trace logging implies DEBUG logging */
    traceLoggingEnabled = aBoolean;
    setDebugEnabled(true);
  }


  /**
   * Checks if trace logging is enabled.
   * 
   * @return - A boolean indicating if trace logging is enabled
   */
  public boolean isTraceLoggingEnabled() {
    return traceLoggingEnabled;
  }


  /**
   * Enables or disables trace attachment logging.
   * 
   * @param aBoolean - A boolean indicating whether to enable or disable trace attachment logging
   */
  public void setTraceAttachmentsEnabled(boolean aBoolean) {
    traceAttachmentsEnabled = aBoolean;
  }


  /**
   * Checks if trace attachment logging is enabled.
   * 
   * @return - A boolean indicating if trace attachment logging is enabled
   */
  public boolean isTraceAttachmentsEnabled() {
    return traceAttachmentsEnabled;
  }


  /**
   * Adds the <code>Appender</code> to this SoapLogger.
   * 
   * @param aAppender - the <code>Appender</code> to add
   */
  public void addAppender(CCFileAppender aAppender) {
    log4jCategory.addAppender(aAppender);
  }


  /**
   * Logs an error with the message context of the error.
   * 
   * @param aMsgId - the String Message Id
   * @param aRequestMsgContext - the request message context
   * @param aResponseMsgContext - the response message context
   * @exception SOAPException - on soap api error
   * @exception FileNotFoundException - if the log file cannot be found
   * @exception IOException - on I/O error
   */
  public synchronized void logError(
    String aMsgId,
    SOAPMessageContext aRequestMsgContext,
    SOAPMessageContext aResponseMsgContext)
    throws
      SOAPException,
      FileNotFoundException,
      IOException {
    /* Create a folder to store all the SOAP messages in */
    String _soapMsgDirName = new StringBuffer().append(getLogFile()).append("/").append("messages").toString();
    // mkdir creates only the last folder, so the root log folder must already exist for "messages"
    // to be created.
    File _soapMsgDirFile = new File(_soapMsgDirName);
    if (!_soapMsgDirFile.exists())
      _soapMsgDirFile.mkdir();

    /* Create a folder to store all the attachments in */
    String _soapAttachmentDirName =
      new StringBuffer().append(getLogFile()).append("/").append("attachments").toString();
    File _soapAttachmentDirFile = new File(_soapAttachmentDirName);
    if (!_soapAttachmentDirFile.exists())
      _soapAttachmentDirFile.mkdir();

    /* Get the soap request xml string and store it in directory */
    String _soapMessage = extractMessageFromContext(aRequestMsgContext);
    // The file is "<root>/messages/<msgId>_request.xml", so a second error with the same id
    // overwrites the earlier request file.
    String _soapMsgFileName =
      new StringBuffer()
        .append(_soapMsgDirName)
        .append("/")
        .append(aMsgId)
        .append("_")
        .append(SOAP_REQUEST_FILE)
        .toString();
    writeSoapToXmlFile(_soapMessage, _soapMsgFileName);

    /* Get the soap request/response attachments and store in attachment directory */
    String[] _requestAttachments;
    String[] _responseAttachments;
    // With attachments disabled, nothing is written to the attachments folder and both arrays hold
    // only DISABLED_TEXT.
    if (!isErrorAttachmentsEnabled()) {
      _requestAttachments = new String[1];
      _responseAttachments = new String[1];
      _requestAttachments[0] = DISABLED_TEXT;
      _responseAttachments[0] = DISABLED_TEXT;
    } else {
      // Request and response attachments share the base "<root>/attachments/<msgId>" and differ
      // only by the inbound_ and outbound_ prefixes.
      _requestAttachments =
        extractAttachmentsFromContext(
          aRequestMsgContext,
          new StringBuffer().append(_soapAttachmentDirName).append("/").append(aMsgId).toString(),
          INBOUND_DIRECTION);
      if (aResponseMsgContext != null) {
        _responseAttachments =
          extractAttachmentsFromContext(
            aResponseMsgContext,
            new StringBuffer().append(_soapAttachmentDirName).append("/").append(aMsgId).toString(),
            OUTBOUND_DIRECTION);
      } else {
        _responseAttachments = new String[1];
        _responseAttachments[0] = "Not found";
      }
    }

    /* Get the fault details for this error entry. */
    String _faultReason = extractFaultFromContext(aResponseMsgContext);

    /* Check for response context and store response message if found */
    String _responseMsgFileName = "";
    // With no response context, the response path stays "" and the entry records an empty response
    // path. Fault text is then "No fault".
    if (aResponseMsgContext != null) {
      String _responseMessage = extractMessageFromContext(aResponseMsgContext);
      _responseMsgFileName =
        new StringBuffer()
          .append(_soapMsgDirName)
          .append("/")
          .append(aMsgId)
          .append("_")
          .append(SOAP_RESPONSE_FILE)
          .toString();
      writeSoapToXmlFile(_responseMessage, _responseMsgFileName);
    }

    ErrorLogDetails logDetails = new ErrorLogDetails();

    /* Pass all information to the log4j logger for this error */
    // Get a new timestamp value for error entry.
    long t1 = System.currentTimeMillis();
    // The timestamp is taken after the files are written and rendered with Date.toString in the
    // JVM's default time zone.
    Date date = new Date(t1);

    logDetails.setRequestAttachments(_requestAttachments);
    logDetails.setResponseAttachments(_responseAttachments);
    logDetails.setTimeStamp(date.toString());
    logDetails.setFaultDetails(_faultReason);
    // Stored paths start at the first "webservices" segment, e.g.
    // "/opt/x/webservices/logs/messages/42_request.xml" becomes
    // "webservices/logs/messages/42_request.xml". Without that segment the full path is kept.
    logDetails.setSoapRequest(removeRootDirFrom(_soapMsgFileName, "webservices", false));
    logDetails.setSoapResponse(removeRootDirFrom(_responseMsgFileName, "webservices", false));

    // The ErrorLogDetails object itself is the log4j message. It is logged at DEBUG, so the entry
    // appears only if the category level allows DEBUG.
    log4jCategory.debug(logDetails);
  }


  /**
   * Removes all the contents of a file name up and including the input folder location
   * 
   * @param filename - the full path name of the file
   * @param folder - the folder which will be the marker
   * @param removeFolder - indicates if the folder should be removed as well as all details prior to
   *          it
   * @return The converted filename
   */
  private String removeRootDirFrom(String filename, String folder, boolean removeFolder) {
    // Only the first occurrence of the folder name is used. With removeFolder true, the folder and
    // the one character after it are dropped: ("/a/messages/42_x.xml", "messages", true) gives
    // "42_x.xml", and false gives "messages/42_x.xml".
    if (filename.indexOf(folder) != -1) {
      if (removeFolder) {
        return filename.substring(filename.indexOf(folder) + folder.length() + 1);
      } else {
        return filename.substring(filename.indexOf(folder));
      }
    } else {
      return filename;
    }
  }


  /**
   * Traces the SOAP message by logging all details of the message and it's context to the
   * appropriate directories.
   * 
   * @param aMsgId - the String Message Id
   * @param aMsgContext - the message context under trace
   * @param aFrom - Source address for the routed message
   * @param aTo - Destination address for the routed message
   * @exception SOAPException - on soap api error
   * @exception FileNotFoundException - if the log file cannot be found
   * @exception IOException - on I/O error
   */
  public synchronized void traceSOAPMessage(
    String aMsgId,
    SOAPMessageContext aMsgContext,
    String aFrom,
    String aTo)
    throws
      SOAPException,
      FileNotFoundException,
      IOException {
    /* Create a folder to store all the SOAP messages in */
    String _traceMsgDirName = new StringBuffer().append(getLogFile()).append("/").append("messages").toString();
    // mkdir creates only the last folder, so the root log folder must already exist.
    File _soapMsgDirFile = new File(_traceMsgDirName);
    if (!_soapMsgDirFile.exists())
      _soapMsgDirFile.mkdir();

    /* Get a new timestamp value for the trace entry. */
    long _time = System.currentTimeMillis();
    Date _date = new Date(_time);

    /*
     * Check if this is new route, if new then create route trace file and send a pointer in
     * the log4j xml file to it, else update route trace file with new details and dont record any
     * pointer in the log4j file.
     */
    if (newMessageId(_soapMsgDirFile, aMsgId)) {
      // Both branches use the same route file name, so all hops for one message id go into one
      // "<msgId>_route.xml".
      String _traceXmlFileName =
        new StringBuffer()
          .append(_soapMsgDirFile)
          .append("/")
          .append(aMsgId)
          .append(ROUTE_LOG_FILE)
          .toString();
      String _traceLink =
        new StringBuffer()
          .append(_soapMsgDirFile)
          .append("/")
          .append(aMsgId)
          .append(ROUTE_HTTP_LINK)
          .toString();
      // Pass all information to the log4j file
      TraceLogDetails traceDetails =
        new TraceLogDetails(
          _date.toString(),
          aMsgId,
          removeRootDirFrom(_traceLink, "webservices", false));
      // A log4j pointer is written only for the first message of a route, so the log4j file has
      // one trace entry per message id.
      log4jCategory.debug(traceDetails);

      // Extracting route details also writes the timestamped message file and the attachments.
      // This happens before the route file exists.
      RouteTraceDetails _route = extractRouteDetailsFromContext(aMsgContext, aMsgId, aFrom, aTo, _date);
      // Errors writing the route file are printed and not thrown, so the caller sees success even
      // if the route file is missing.
      try {
        createTraceLogFile(_traceXmlFileName, aMsgId, _route);
      } catch (Exception e) {
        e.printStackTrace();
      }

    } else { // Else old route
      String _traceXmlFileName =
        new StringBuffer()
          .append(_soapMsgDirFile)
          .append("/")
          .append(aMsgId)
          .append(ROUTE_LOG_FILE)
          .toString();
      RouteTraceDetails _route = extractRouteDetailsFromContext(aMsgContext, aMsgId, aFrom, aTo, _date);
      try {
        // Later hops are appended as extra logEntry elements to the existing route file.
        updateTraceLogFile(_traceXmlFileName, _route);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }


  /**
   * Checks to see if the Message Id has already been used.
   * 
   * @param aMsgDir - the directory path for the log
   * @param aMsgId - the String Message Id
   * @return true if new id, false if old id exists
   */
  private boolean newMessageId(File aMsgDir, String aMsgId) {

    boolean _retval = true;
    // Only a file in the messages folder named exactly "<msgId>_route.xml" counts as a match.
    File[] _files = aMsgDir.listFiles();

    for (int i = 0; i < _files.length; i++) {
      if (_files[i].getName().equals(aMsgId + ROUTE_LOG_FILE)) {
        _retval = false;
      }
    }
    return _retval;
  }


  /**
   * Updates an existing route log entry for this messageId.
   * 
   * @param aLogFileName - the String name of log file to be updated
   * @param aRouteTrace - RouteTraceDetails
   * @exception IOException - on I/O error
   */
  private void updateTraceLogFile(String aLogFileName, RouteTraceDetails aRouteTrace)
    throws IOException {

    /* Need to append a log entry onto the route file. */
    BufferedWriter _fout = new BufferedWriter(new FileWriter(aLogFileName, true));

    /* Append the start of Log Entry to document */
    _fout.write(new StringBuffer().append(CCPatternLayout.LINE_SEP).append("<logEntry>").append(CCPatternLayout.LINE_SEP).toString());

    /* Insert From */
    _fout.write("<from>");
    _fout.write(aRouteTrace.getFrom());
    _fout.write(new StringBuffer().append("</from>").append(CCPatternLayout.LINE_SEP).toString());

    /* Insert To */
    _fout.write("<to>");
    _fout.write(aRouteTrace.getTo());
    _fout.write(new StringBuffer().append("</to>").append(CCPatternLayout.LINE_SEP).toString());

    /* Insert direction */
    _fout.write("<direction>");
    _fout.write(aRouteTrace.getDirection());
    _fout.write(new StringBuffer().append("</direction>").append(CCPatternLayout.LINE_SEP).toString());

    /* Insert Attachments */
    String _attachment;
    // Attachment paths are cut to start at "attachments" and given a "../" prefix, so they resolve
    // from the messages folder, e.g. "../attachments/42_inbound_attach1". "Not found" is written
    // unchanged.
    _fout.write(new StringBuffer().append("<attachments>").append(CCPatternLayout.LINE_SEP).toString());
    if (aRouteTrace.getAttachments() != null) {
      for (int i = 0; i < aRouteTrace.getAttachments().length; i++) {
        _attachment = aRouteTrace.getAttachments()[i];
        if (!_attachment.equals(DISABLED_TEXT) && !_attachment.startsWith("Not found")) {
          _attachment = new StringBuffer().append("../").append(removeRootDirFrom(_attachment, "attachments", false)).toString();
        }
        _fout.write("<attachment>");
        _fout.write(_attachment);
        _fout.write(new StringBuffer().append("</attachment>").append(CCPatternLayout.LINE_SEP).toString());
      }
    }
    _fout.write(new StringBuffer().append("</attachments>").append(CCPatternLayout.LINE_SEP).toString());

    /* Insert SoapMessage Link */
    _fout.write("<soapMessage>");
    // Only the file name after "messages/" is written, since the message file sits beside the
    // route file, e.g. "42_<timestamp>.xml".
    _fout.write(removeRootDirFrom(aRouteTrace.getSoapMessage(), "messages", true));
    _fout.write(new StringBuffer().append("</soapMessage>").append(CCPatternLayout.LINE_SEP).toString());

    /* Append the close of Log Entry to document */
    _fout.write(new StringBuffer().append("</logEntry>").append(CCPatternLayout.LINE_SEP).toString());

    // The closing tags for logEntries and ws-errorlog are never written, so each append is added
    // after the last logEntry.
    _fout.close();
  }


  /**
   * Creates a route log entry with the given routing information.
   * 
   * @param aLogFileName - the String name of log file to be updated
   * @param aMsgId - the String Message Id
   * @param aRouteTrace - RouteTraceDetails
   * @exception FileNotFoundException - if the log file cannot be found
   * @exception IOException - on I/O error
   */
  private void createTraceLogFile(String aLogFileName, String aMsgId, RouteTraceDetails aRouteTrace)
    throws FileNotFoundException, IOException {

    File _logFile = new File(aLogFileName);
    // This overwrites any existing file with the same name.
    FileOutputStream _fout = new FileOutputStream(_logFile);

    /* Initialise document with header */
    StringBuffer _sb = new StringBuffer(256);

    // The document is left without closing tags for logEntries and ws-errorlog, so
    // updateTraceLogFile can keep appending entries.
    _sb.append("<ws-errorlog>").append(CCPatternLayout.LINE_SEP);
    _sb.append("<description>Route Trace for Message ID:").append(aMsgId).append("</description>").append(CCPatternLayout.LINE_SEP);
    _sb.append("<!-- Log Entries ordered by date/time -->").append(CCPatternLayout.LINE_SEP);
    _sb.append("<logEntries>").append(CCPatternLayout.LINE_SEP);

    /* Append the start of Log Entry to document */
    _sb.append(CCPatternLayout.LINE_SEP).append("<logEntry>").append(CCPatternLayout.LINE_SEP);

    /* Insert From */
    _sb.append("<from>");
    _sb.append(aRouteTrace.getFrom());
    _sb.append("</from>").append(CCPatternLayout.LINE_SEP);

    /* Insert To */
    _sb.append("<to>");
    _sb.append(aRouteTrace.getTo());
    _sb.append("</to>").append(CCPatternLayout.LINE_SEP);

    /* Insert direction */
    _sb.append("<direction>");
    _sb.append(aRouteTrace.getDirection());
    _sb.append("</direction>").append(CCPatternLayout.LINE_SEP);

    /* Insert Attachments */
    String _attachment;
    _sb.append("<attachments>").append(CCPatternLayout.LINE_SEP);
    if (aRouteTrace.getAttachments() != null) {
      for (int i = 0; i < aRouteTrace.getAttachments().length; i++) {
        _attachment = aRouteTrace.getAttachments()[i];
        if (!_attachment.equals(DISABLED_TEXT) && !_attachment.equals("Not found")) {
          _attachment = new StringBuffer().append("../").append(removeRootDirFrom(_attachment, "attachments", false)).toString();
        }
        _sb.append("<attachment>");
        _sb.append(_attachment);
        _sb.append("</attachment>").append(CCPatternLayout.LINE_SEP);
      }
    }
    _sb.append("</attachments>").append(CCPatternLayout.LINE_SEP);

    /* Insert SoapMessage Link */
    _sb.append("<soapMessage>");
    _sb.append(removeRootDirFrom(aRouteTrace.getSoapMessage(), "messages", true));
    _sb.append("</soapMessage>").append(CCPatternLayout.LINE_SEP);

    /* Append the close of Log Entry to document */
    _sb.append("</logEntry>");
    _sb.append(CCPatternLayout.LINE_SEP);

    // getBytes uses the platform default charset.
    _fout.write(_sb.toString().getBytes());
    _fout.close();

  }


  /**
   * Extracts the routing details for the input message.
   * 
   * @param aMsgContext - the SOAP message context
   * @param aMsgId - the String Message Id
   * @param aFrom - Source address for the routed message
   * @param aTo - Destination address for the routed message
   * @param aDate - the Date object used as a timestamp
   * @return the route details for the message
   * @exception SOAPException - on soap api error
   * @exception IOException - on I/O error
   */
  private RouteTraceDetails extractRouteDetailsFromContext(
    SOAPMessageContext aMsgContext,
    String aMsgId,
    String aFrom,
    String aTo,
    Date aDate)
    throws
      SOAPException,
      IOException {
    RouteTraceDetails _route = null;
    String _soapMessage = extractMessageFromContext(aMsgContext);

    /* Build the file name to store the SOAP message in */
    String _soapMsgDirName = new StringBuffer().append(getLogFile()).append("/").append("messages").toString();
    File _soapMsgDirFile = new File(_soapMsgDirName);

    // Message files are "<msgId>_<ddMMMyyyy-HHmmss-SSS>.xml", with the month in the default
    // locale. Two traces of one id in the same millisecond share a file name.
    Format _formatter = new SimpleDateFormat("ddMMMyyyy-HHmmss-SSS");
    String _soapMsgFileName =
      new StringBuffer()
        .append(_soapMsgDirFile)
        .append("/")
        .append(aMsgId)
        .append("_")
        .append(_formatter.format(aDate))
        .append(".xml")
        .toString();

    /* Create a folder to store all the attachments in */
    String _soapAttachmentDirName =
      new StringBuffer().append(getLogFile()).append("/").append("attachments").toString();
    File _soapAttachmentDirFile = new File(_soapAttachmentDirName);
    if (!_soapAttachmentDirFile.exists())
      _soapAttachmentDirFile.mkdir();

    /* Get the soap message attachments and store in attachment directory */
    String[] _attachments;
    if (!isTraceAttachmentsEnabled()) {
      _attachments = new String[1];
      _attachments[0] = DISABLED_TEXT;

    } else {
      // Traced attachments always use the inbound prefix, whatever direction
      // extractMessageDirection later reports.
      _attachments =
        extractAttachmentsFromContext(
          aMsgContext,
          new StringBuffer().append(_soapAttachmentDirName).append("/").append(aMsgId).toString(),
          INBOUND_DIRECTION);
    }

    // The message file is written after the attachments are stored. The route details record its
    // full path.
    writeSoapToXmlFile(_soapMessage, _soapMsgFileName);

    _route =
      new RouteTraceDetails(
        aFrom,
        aTo,
        extractMessageDirection(aMsgContext),
        _soapMsgFileName,
        _attachments);

    return _route;
  }


  /**
   * Creates a simple string representation of the message.
   * 
   * @param aMsgContext - the SOAP message
   * @return the string representation of the message, which includes the soap envelope
   */
  private String extractMessageFromContext(SOAPMessageContext aMsgContext) {
    // If parsing fails, the stack trace is printed and "" is returned, so an empty message file is
    // still written.
    String _soapMsg = "";
    SoapParserWriterImpl parser = new SoapParserWriterImpl();

    CCMessage ccmsg = CCMessageFactory.getInstance().createRequestMessage(null);
    try {
      parser.soapToMessage(aMsgContext, ccmsg);
      _soapMsg = ccmsg.getRootPartText();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return _soapMsg;
  }


  /**
   * Extract fault details from the response message.
   * 
   * @param aMsgContext - the SOAP message
   * @return string representation of the Fault Details
   * @exception SOAPException - on soap api error
   */
  private String extractFaultFromContext(SOAPMessageContext aMsgContext)
    throws SOAPException {
    // Returns "No fault" when there is no context or the body has no fault.
    String _faultMsg = "No fault";

    if (aMsgContext != null) {
      SOAPFault _soapFault = aMsgContext.getMessage().getSOAPPart().getEnvelope().getBody().getFault();

      if (_soapFault != null) {
        _faultMsg = _soapFault.getFaultString();
      }
    }
    return _faultMsg;
  }


  /**
   * Determines if the message is an inbound or outbound message.
   * 
   * @param aMsgContext - the SOAP message
   * @return string representation of direction, either INBOUND_DIRECTION or OUTBOUND_DIRECTION
   *         depending on whether the message is a request
   */
  private String extractMessageDirection(SOAPMessageContext aMsgContext) {
    String _direction = INBOUND_DIRECTION;
    SoapParserWriterImpl parser = new SoapParserWriterImpl();

    CCMessage ccmsg = CCMessageFactory.getInstance().createRequestMessage(null);
    try {
      parser.soapToMessage(aMsgContext, ccmsg);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Anything that CCMessage does not report as a request is logged as Outbound.
    if (ccmsg.isRequest() == false) {
      _direction = OUTBOUND_DIRECTION;
    }

    return _direction;
  }


  /**
   * Extract attachments from message context and store in input directory.
   * 
   * @param aMsgContext - the SOAP message
   * @param aDirectory - string representation of the directory location to store (attachment log
   *          directory)
   * @param aDirection - direction associated with message
   * @return the paths of the stored attachments, or "Not found" if there were none
   * @exception SOAPException - on soap api error
   * @exception IOException - on I/O error
   */
  private String[] extractAttachmentsFromContext(
    SOAPMessageContext aMsgContext,
    String aDirectory,
    String aDirection)
    throws IOException, SOAPException {

    String _prefix = INBOUND_PREFIX;
    int _index = 1;

    if (aDirection.equals(OUTBOUND_DIRECTION)) {
      _prefix = OUTBOUND_PREFIX;
    }

    /* Store attachments away */
    Iterator _attachs = aMsgContext.getMessage().getAttachments();

    ArrayList _attachmentsList = new ArrayList();

    while (_attachs.hasNext()) {
      CCAttachmentPart _attachPart = new CCAttachmentPart();
      // Every attachment must be a CCAttachmentPart, or the cast throws ClassCastException. The
      // CCAttachmentPart created on the line above is replaced here.
      _attachPart = (CCAttachmentPart) _attachs.next();

      DataHandler _dh = _attachPart.getDataHandler();

      // Parts without a DataHandler are skipped and do not advance the attach counter.
      if (_dh != null) {
        DataSource ds = _dh.getDataSource();
        String _fName = ds.getName();

        // Empty names, or names containing ':', '/', '\' or the platform separator, are replaced
        // with "attachN". This keeps the file inside the attachments folder.
        if ("".equals(_fName)
          || _fName.indexOf(":") != -1
          || _fName.indexOf("/") != -1
          || _fName.indexOf("\\") != -1
          || _fName.indexOf(File.separatorChar) != -1) {
          // The counter advances only for renamed parts, so the first two renamed parts become
          // attach1 and attach2.
          _fName = "attach" + _index;
          _index++;
        }
        // The destination is "<root>/attachments/<msgId>_<prefix><name>", so a later attachment
        // with the same name and prefix overwrites the file.
        File destFile = new File(aDirectory + "_" + _prefix + _fName);
        if (ds instanceof FileDataSource) {
          File current = ((FileDataSource) ds).getFile();

          FileUtils.copyFile(current, destFile);
        } else {
          OutputStream os = new FileOutputStream(destFile);
          // Non-file sources are streamed with an 8192-byte buffer.
          IOUtils.readWriteStreams(ds.getInputStream(), os, 8192);
        }
        // Returned paths start at the first "webservices" segment, or are absolute if there is
        // none.
        String _attachmentPath = removeRootDirFrom(destFile.getAbsolutePath(), "webservices", false);
        _attachmentsList.add(_attachmentPath);
      }
    }
    String[] _array = (String[]) _attachmentsList.toArray(new String[_attachmentsList.size()]);
    // An empty result becomes a single "Not found", so callers always get at least one element.
    if (_array.length == 0) {
      _array = new String[1];
      _array[0] = "Not found";
    }

    return _array;
  }


  /**
   * Write input soap message into the input filename.
   * 
   * @param aSoapMsg - string representation of the file contents
   * @param aFilename - string representation of file name to store information in
   */
  private void writeSoapToXmlFile(String aSoapMsg, String aFilename) {

    // Write and format errors are printed and not thrown. A partly written file may remain.
    try {
      FileOutputStream _fout = new FileOutputStream(aFilename);
      try {
        String _formattedMsg = new XmlFormatter().formatXmlText(aSoapMsg);
        _fout.write(_formattedMsg.getBytes());
      } finally {
        _fout.close();
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  public void debug(String message) {
    log4jCategory.debug(message);
  }


  public void debug(String message, Throwable t) {
    log4jCategory.debug(message, t);
  }


  public void info(String message) {
    log4jCategory.info(message);
  }


  public void warning(String message) {
    log4jCategory.warn(message);
  }


  public void warning(String message, Throwable t) {
    log4jCategory.warn(message, t);
  }


  public void error(String message) {
    log4jCategory.error(message);
  }


  public void error(String message, Throwable t) {
    log4jCategory.error(message, t);
  }


  public void fatal(String message) {
    log4jCategory.fatal(message);
  }


  public void fatal(String message, Throwable t) {
    log4jCategory.fatal(message, t);
  }


  public final boolean isDebugEnabled() {
    return log4jCategory.isDebugEnabled();
  }


  public void setDebugEnabled(boolean aBoolean) {
    // Passing false sets the level to INFO, not OFF, so info and higher are still logged.
    if (aBoolean)
      log4jCategory.setLevel(Level.DEBUG);
    else
      log4jCategory.setLevel(Level.INFO);
  }


  public boolean isInfoEnabled() {
    return log4jCategory.isInfoEnabled();
  }


  public boolean isWarnEnabled() {
    return log4jCategory.isEnabledFor(Priority.WARN);
  }
}
