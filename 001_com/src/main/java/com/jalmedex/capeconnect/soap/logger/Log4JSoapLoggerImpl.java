package com.jalmedex.capeconnect.soap.logger;

import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageFactory;
import com.jalmedex.capeconnect.soap.impl.SoapParserWriterImpl;
import com.jalmedex.capeconnect.soap.saaj.CCAttachmentPart;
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
 *	Log4j implementation of the SOAP Logger interface.
 *
 *  This SOAP Logger can send the message traffic to different files using 
 *  the CC Message ID so traffic can be viewed per message. 
 *  Message attachments are also logged and can be written to the file 
 *  system in their original format.
 */
public class Log4JSoapLoggerImpl implements SoapLogger  {

    /**
     * Static, so every instance shares one log directory; setting it on any logger moves the
     * messages and attachments directories for all of them.
     */
    private static String     logFileName = "";
    private boolean           errorLoggingEnabled;
    private boolean           errorAttachmentsEnabled;
    private boolean           traceLoggingEnabled;
    private boolean           traceAttachmentsEnabled;


    private static final String OUTBOUND_DIRECTION = "Outbound";
    private static final String INBOUND_DIRECTION  = "Inbound";
    private static final String OUTBOUND_PREFIX = "outbound_";
    private static final String INBOUND_PREFIX = "inbound_";
    private static final String SOAP_REQUEST_FILE = "request.xml";
    private static final String SOAP_RESPONSE_FILE = "response.xml";
    private static final String ROUTE_LOG_FILE = "_route.xml";
    private static final String ROUTE_HTTP_LINK = "?route";
	private static final String DISABLED_TEXT = "[attachments disabled]";

	private Category log4jCategory;	


	/**
	 * Every error and trace entry goes to this category at DEBUG level, so the category level
	 * decides whether anything is written.
	 */
	Log4JSoapLoggerImpl(Category aLog4jCategory)
    {
		log4jCategory = aLog4jCategory;
    }

	
	/**
	 * Set the name of the file where the log information will be exported to.
	 */
    public void setLogFile(String aLogFile) 
    {
        logFileName = aLogFile;
    }

	/**
	 * Returns the name of the log file.
	 */
    public String getLogFile() 
    {
        return logFileName;
    }

    // SOAP Error Logging Methods

    public void setErrorLoggingEnabled(boolean aBoolean) 
    {
        errorLoggingEnabled = aBoolean;
    }

    public boolean isErrorLoggingEnabled() 
    {
        return errorLoggingEnabled;
    }

    public void setErrorAttachmentsEnabled(boolean aBoolean) 
    {
        errorAttachmentsEnabled = aBoolean;
    }

    public boolean isErrorAttachmentsEnabled() 
	{
        return errorAttachmentsEnabled;
    }

    // SOAP Trace Logging Methods

    public void setTraceLoggingEnabled(boolean aBoolean) 
	{
        // Always raises the category to DEBUG, whatever the argument, because both logError and
        // traceSOAPMessage write through debug() and would be dropped at INFO.
        traceLoggingEnabled = aBoolean;
		this.setDebugEnabled(true);
    }

    public boolean isTraceLoggingEnabled() 
    {
        return traceLoggingEnabled;
    }

    public void setTraceAttachmentsEnabled(boolean aBoolean) 
	{
        traceAttachmentsEnabled = aBoolean;
    }

    public boolean isTraceAttachmentsEnabled() 
    {
        return traceAttachmentsEnabled;
    }


    public void addAppender(CCFileAppender aAppender)
    {
	log4jCategory.addAppender(aAppender);
    }

    /**
     * Logs error information to a file. A msg could contain multiple attachments if one failed.
     * Or the original request may have had attachments. Generally all the attachments involved in the 
     * transactions are logged if a fault occurs.
     * The SOAP messages are also written out to separate files.
     */
    public synchronized void logError(String                aMsgId,
                                      SOAPMessageContext    aRequestMsgContext, 
                                      SOAPMessageContext    aResponseMsgContext) 
    throws SOAPException, FileNotFoundException, IOException 
    {
        // check if the message and attachment directories exist, create them if not
        String _soapMsgDirName      = getLogFile() +"/"+ "messages";
        // mkdir creates one level only, so the log directory must already exist; if it does not,
        // later file writes fail.
        File   _soapMsgDirFile      = new File( _soapMsgDirName );
        
        if (!_soapMsgDirFile.exists()) 
     	{ 
            _soapMsgDirFile.mkdir(); 
        }

        String _soapAttachmentDirName = getLogFile() +"/"+ "attachments";
        File   _soapAttachmentDirFile = new File( _soapAttachmentDirName );
        
        if (!_soapAttachmentDirFile.exists()) 
	{ 
            _soapAttachmentDirFile.mkdir(); 
        }


        // write out the request and response messages to files
        String _soapMessage = extractMessageFromContext(aRequestMsgContext);
        String _soapMsgFileName = _soapMsgDirName +"/"+ aMsgId +"_"+ SOAP_REQUEST_FILE;
     	// The request file is written before attachments or fault are read, so it is kept even if
     	// a later step throws.
     	writeSoapToXmlFile(_soapMessage, _soapMsgFileName);

        // extract the attachments
		String[] _requestAttachments;
    	String[] _responseAttachments;
		// With attachments off, each list gets the single marker entry, so the layout still writes
		// one attachment element per section.
		if (!isErrorAttachmentsEnabled()) {
			_requestAttachments = new String[1];
			_responseAttachments = new String[1];
			_requestAttachments[0] = DISABLED_TEXT;
			_responseAttachments[0] = DISABLED_TEXT;						
		}
		else {				
			_requestAttachments = extractAttachmentsFromContext(aRequestMsgContext, 
																_soapAttachmentDirName +"/"+ aMsgId, 
																INBOUND_DIRECTION);
			_responseAttachments = new String[] {"Not found"};
			if (aResponseMsgContext != null)
			_responseAttachments = extractAttachmentsFromContext(aResponseMsgContext, 
																 _soapAttachmentDirName +"/"+ aMsgId, 
																 OUTBOUND_DIRECTION);
		}
     				
        // A null response context gives "No fault".
        String _faultReason = extractFaultFromContext(aResponseMsgContext);

        // find out if there is a response to log
        String _responseMsgFileName = "";
	    // With no response the response path stays empty, and the layout writes an empty
	    // soapResponse element.
	    if (aResponseMsgContext != null) {
		    String _responseMessage = extractMessageFromContext(aResponseMsgContext);
		    _responseMsgFileName = _soapMsgDirName +"/"+ aMsgId +"_"+ SOAP_RESPONSE_FILE;
		    writeSoapToXmlFile(_responseMessage, _responseMsgFileName);     
        }
     				
     	long t1 = System.currentTimeMillis();
     	Date date = new Date(t1);

     	// write error log details to the log file
     	ErrorLogDetails logDetails = new ErrorLogDetails();
     	logDetails.setRequestAttachments(_requestAttachments);
     	logDetails.setResponseAttachments(_responseAttachments);
     	logDetails.setTimeStamp(date.toString());
     	logDetails.setFaultDetails(_faultReason);  
     	// Stored paths start at the first "webservices" in the path; with no match the full path
     	// is kept.
     	logDetails.setSoapRequest(removeRootDirFrom(_soapMsgFileName, "webservices", false));
     	logDetails.setSoapResponse(removeRootDirFrom(_responseMsgFileName, "webservices", false));

     	// Logged as an object rather than a string, so the appender's layout must accept
     	// ErrorLogDetails.
     	log4jCategory.debug(logDetails);
    }

    /**
     * Remove the dir from the front of the file
     * The <B>removeFolder</B> variable stands for -
     * Remove the folder also and the file separator - true
     * or just the folder - false
     */
    private String removeRootDirFrom(String filename, String folder, boolean removeFolder)
    {
    	// Cuts at the first occurrence of folder. Example:
    	// "/srv/webservices/logs/messages/42_x.xml" with "webservices", false gives
    	// "webservices/logs/messages/42_x.xml"; with "messages", true it gives "42_x.xml",
    	// dropping the separator after the folder.
    	if (filename.indexOf(folder) != -1)
    	{
			if (removeFolder)
			{
				// folder + 1 is to get rid of the file separator char as well
    			return filename.substring(filename.indexOf(folder)+folder.length()+1);
			}
			return filename.substring(filename.indexOf(folder));
    	}
    	return filename;
    }

    /**
     * Traces the routing information of a message to a log file. If an error is encountered in
     * a 'chain' of routes the whole chain of routing can be traced.
     * The SOAP messages are also written out to separate files.
     */
    public synchronized void traceSOAPMessage(String            aMsgId,
                                              SOAPMessageContext	aMsgContext,
                                              String            aFrom, 
                                              String            aTo ) 
    throws SOAPException, FileNotFoundException, IOException 
    {
        // check if the message directory exist, create it if not
        String _traceMsgDirName = getLogFile() +"/"+ "messages";
        File   _soapMsgDirFile  = new File( _traceMsgDirName );

        if (!_soapMsgDirFile.exists()) 
        { 
           _soapMsgDirFile.mkdir(); 
        }

     	long t1 = System.currentTimeMillis();
     	Date date = new Date(t1);

    	// The first trace for an ID creates the route file and writes one summary line to the
    	// category; later hops only append to that route file.
    	if (newMessageId(_soapMsgDirFile, aMsgId)) {

	    	// there is no old trace log - create a new one
	        String _traceXmlFileName = _soapMsgDirFile +"/"+ aMsgId +""+ ROUTE_LOG_FILE;
		    	// Link form of the route file name, recorded in the category entry instead of the
		    	// file path.
		    	String _traceLink = _soapMsgDirFile +"/"+ aMsgId +""+ ROUTE_HTTP_LINK;
			
	     	TraceLogDetails traceDetails = new TraceLogDetails(date.toString(), aMsgId, removeRootDirFrom(_traceLink, "webservices", false));
	     	log4jCategory.debug(traceDetails);
			
	        RouteTraceDetails _route = extractRouteDetailsFromContext(aMsgContext, aMsgId, aFrom, aTo, date);
	        // Failures writing the route file are printed and swallowed, so a trace never fails
	        // the caller here.
	        try {
	        	createTraceLogFile(_traceXmlFileName, aMsgId, _route);
	        	}
	        catch (Exception e)
	        	{
	        		e.printStackTrace();
	    	}
        }
    	else {
	    	// a trace log exists - so just update it
        	String _traceXmlFileName = _soapMsgDirFile +"/"+ aMsgId +""+ ROUTE_LOG_FILE;
        	RouteTraceDetails _route = extractRouteDetailsFromContext(aMsgContext, aMsgId, aFrom, aTo, date);
        	try {
	        	updateTraceLogFile(_traceXmlFileName, _route);
	        	}
	        catch (Exception e)
	        	{
	        		e.printStackTrace();
	    	}
    	}
    }
	 
    /**
     * Checks the contents of the SOAP message directory to determine if the message ID has
     * been logged before or not
     */
    private boolean newMessageId(File aMsgDir, String aMsgId) {
    	// A message ID counts as seen if the directory holds its route file.
    	boolean _retval = true;
    	
    	File[] _files = aMsgDir.listFiles();
    	for (int i=0; _files != null && i < _files.length; i++) {
        		if (_files[i].getName().equals(aMsgId + ROUTE_LOG_FILE)) {
        			_retval = false;
        			}
        	}
		return _retval;
    }

    /**
     * Updates the the log file that stores the route information for a message. 
     * This is the method used if the message has been seen before.
     */
	    private void updateTraceLogFile(String aLogFileName, RouteTraceDetails aRouteTrace)
    throws IOException
    {    
		// Opened in append mode; each call adds one logEntry after whatever the file already
		// holds.
		BufferedWriter _fout = new BufferedWriter( new FileWriter( aLogFileName, true ) );
		try {
	        
    	_fout.write( CCPatternLayout.LINE_SEP + "<logEntry>" + CCPatternLayout.LINE_SEP );

		_fout.write( "<from>" );
		_fout.write( aRouteTrace.getFrom() );
		_fout.write( "</from>" + CCPatternLayout.LINE_SEP );

		_fout.write( "<to>" );
		_fout.write( aRouteTrace.getTo() );
		_fout.write( "</to>" + CCPatternLayout.LINE_SEP );

		_fout.write( "<direction>" );
		_fout.write( aRouteTrace.getDirection() );
		_fout.write( "</direction>" + CCPatternLayout.LINE_SEP );

	    _fout.write( "<attachments>" + CCPatternLayout.LINE_SEP );	

	    if (aRouteTrace.getAttachments() != null)
	    	{
  	        for (int i=0; i < aRouteTrace.getAttachments().length; i++) {
	            String _attachment = aRouteTrace.getAttachments()[i];
	            if (!_attachment.equals(DISABLED_TEXT))
	            _attachment = removeRootDirFrom(_attachment, "attachments", false);
		    // Entries beginning with "Not found" are left unprefixed; other paths get "../", so
		    // they resolve from the messages directory to the attachments one.
		    if (!_attachment.startsWith("Not found") && !_attachment.equals(DISABLED_TEXT))
		    	{
	   	    		_attachment = "../"+ _attachment;
		    	}
	   	    	_fout.write( "<attachment>" );
	   	    	_fout.write( _attachment );
	   	    	_fout.write( "</attachment>" + CCPatternLayout.LINE_SEP );
	    }
    	}

	_fout.write( "</attachments>" + CCPatternLayout.LINE_SEP );

	_fout.write("<soapMessage>");
	// Only the file name of the per-hop message is stored, relative to the messages directory.
	_fout.write(removeRootDirFrom(aRouteTrace.getSoapMessage(), "messages", true));
	_fout.write("</soapMessage>" + CCPatternLayout.LINE_SEP);

	_fout.write("</logEntry>" + CCPatternLayout.LINE_SEP);
		} finally {
	_fout.close();
		}
    }


    /**
     * Creates the log file to store the route information for a message
     */
   private void createTraceLogFile(String aLogFileName, String aMsgId, RouteTraceDetails aRouteTrace)
    throws FileNotFoundException, IOException
    {    
		// Overwrites any existing file with the header and the first entry.
		File fout = new File( aLogFileName );
	        FileOutputStream _fout = new FileOutputStream( fout );
		try {

    	StringBuffer _sb = new StringBuffer( 256 );
    	// The ws-errorlog and logEntries elements are left open, because later hops append entries
    	// after this; the file is never closed as a complete document.
    	_sb.append( "<ws-errorlog>" ).append( CCPatternLayout.LINE_SEP)
			.append( "<description>Route Trace for Message ID:" ).append( aMsgId ).append( "</description>" ).append( CCPatternLayout.LINE_SEP )
			.append( "<!-- Log Entries ordered by date/time -->" ).append( CCPatternLayout.LINE_SEP )
			.append( "<logEntries>" ).append( CCPatternLayout.LINE_SEP ).append( CCPatternLayout.LINE_SEP );

	    _sb.append( "<logEntry>" ).append( CCPatternLayout.LINE_SEP );
		_sb.append( "<from>" ).append( aRouteTrace.getFrom() ).append( "</from>" ).append( CCPatternLayout.LINE_SEP );
		_sb.append( "<to>" ).append( aRouteTrace.getTo() ).append( "</to>" ).append( CCPatternLayout.LINE_SEP );
		_sb.append( "<direction>" ).append( aRouteTrace.getDirection() ).append( "</direction>" ).append( CCPatternLayout.LINE_SEP );
		_sb.append( "<attachments>"+ CCPatternLayout.LINE_SEP );	

	        if (aRouteTrace.getAttachments() != null)
	    	{
	            for (int i=0; i < aRouteTrace.getAttachments().length; i++) {
				String _attachment = aRouteTrace.getAttachments()[i];
				if (!_attachment.equals(DISABLED_TEXT))
				_attachment = removeRootDirFrom(_attachment, "attachments", false);
				// Only the exact "Not found" marker keeps its path unprefixed here.
				if (!_attachment.equals("Not found") && !_attachment.equals(DISABLED_TEXT))
				{
	    	        	_attachment = "../"+ _attachment;
    			}
    			_sb.append( "<attachment>" ).append( _attachment ).append( "</attachment>" ).append( CCPatternLayout.LINE_SEP );
	    	    }
		}

		_sb.append( "</attachments>"+ CCPatternLayout.LINE_SEP );
		_sb.append( "<soapMessage>" 
		).append( removeRootDirFrom(aRouteTrace.getSoapMessage(), "messages", true)).
		append( "</soapMessage>" ).append( CCPatternLayout.LINE_SEP );	

		_sb.append( "</logEntry>" ).append( CCPatternLayout.LINE_SEP );
		
		// getBytes uses the platform default charset.
		_fout.write( _sb.toString().getBytes() );
		} finally {
		_fout.close();
		}
    }

    /**
     * Extract the route information for a SOAP message context so it can be stored in a file
     */
    private RouteTraceDetails extractRouteDetailsFromContext(SOAPMessageContext  aMsgContext, 
                                                            String              aMsgId,
                                                            String              aFrom, 
                                                            String              aTo, 
                                                            Date                aDate)
    throws SOAPException, IOException 
    {
    	RouteTraceDetails _route = null;

    	String _soapMessage = extractMessageFromContext(aMsgContext);

    	String _soapMsgDirName = getLogFile() +"/"+ "messages";
        	File _soapMsgDirFile   = new File( _soapMsgDirName );
    
    	// Gives each hop its own file, aMsgId_ddMMMyyyy-HHmmss-SSS.xml. Two hops of one ID within
    	// the same millisecond share a name. The month text follows the default locale.
    	Format _formatter = new SimpleDateFormat("ddMMMyyyy-HHmmss-SSS");
        	String _soapMsgFileName = _soapMsgDirFile +"/"+ aMsgId +"_"+ _formatter.format(aDate)+".xml";

        // find the attachments directory, create it if not there
    	String _soapAttachmentDirName = getLogFile() +"/"+ "attachments";
        	File _soapAttachmentDirFile   = new File( _soapAttachmentDirName );
        	if (!_soapAttachmentDirFile.exists())
		    { 
    	        _soapAttachmentDirFile.mkdir(); 
		    }

		String[] _attachments;
		if (!isTraceAttachmentsEnabled()) {
			_attachments = new String[1];
			_attachments[0] = DISABLED_TEXT;			
		}
		else {				
			_attachments = extractAttachmentsFromContext(aMsgContext, 
         												 _soapAttachmentDirName +"/"+ aMsgId,
            											 INBOUND_DIRECTION );
     		}
     		
        // The path recorded in the route details is the one the message is written to here.
        writeSoapToXmlFile(_soapMessage, _soapMsgFileName);

	    _route = new RouteTraceDetails(
						   			   aFrom,
						   			   aTo,
						   			   extractMessageDirection(aMsgContext),
						   			   _soapMsgFileName,
						   			   _attachments);

    	return _route;
    }


	/**
	 * Extract the SOAP message from a context object, will initialise and use a
	 * specific SOAP parser
	 */
    private String extractMessageFromContext(SOAPMessageContext aMsgContext) 
    {
        // Returns an empty string if parsing fails, because the exception is printed and
        // swallowed.
        String _soapMsg = "";

		SoapParserWriterImpl parser = new SoapParserWriterImpl();
		// A fresh message is created per call and filled from the context.
		CCMessage ccmsg = CCMessageFactory.getInstance().createRequestMessage (null);

		try	{
			parser.soapToMessage (aMsgContext, ccmsg);
			_soapMsg = ccmsg.getRootPartText();
		}
		catch (Exception e)	{
			e.printStackTrace();
		}
		        
        return _soapMsg;
    }

    /**
     * Extracts the fault information from a SOAP response context
     */
    private String extractFaultFromContext(SOAPMessageContext aMsgContext)
    throws SOAPException 
    {
        String    _faultMsg   = "No fault";
        SOAPFault _soapFault  = null;

        if (aMsgContext != null) {
            _soapFault = aMsgContext.getMessage().getSOAPPart().getEnvelope()
                                    .getBody().getFault();

            if (_soapFault != null) {
                _faultMsg = _soapFault.getFaultString();
            }
        }

        return _faultMsg;
    }

    /**
     * Extracts the message direction from a SOAP context
     */
    private String extractMessageDirection(SOAPMessageContext aMsgContext) 
    {
        // Defaults to Inbound and becomes Outbound only when the parsed message is not a request;
        // if parsing fails, isRequest is still read from the unfilled message.
        String _direction = INBOUND_DIRECTION;
	
		SoapParserWriterImpl parser = new SoapParserWriterImpl();
		CCMessage ccmsg = CCMessageFactory.getInstance().createRequestMessage (null);

		try	{
			parser.soapToMessage (aMsgContext, ccmsg);
		}
		catch (Exception e)	{
			e.printStackTrace();
		}
	
		if (!ccmsg.isRequest())	{
			_direction = OUTBOUND_DIRECTION;
		}
			
        return _direction;
    }

  /**
   * Saves all the attachments in the SOAP message context 
   * and outputs the filenames as an array of string.
   *
   */
    private String[] extractAttachmentsFromContext(SOAPMessageContext aMsgContext, 
                                                   String            aDirectory, 
                                                   String            aDirection)
    throws IOException, SOAPException
    {
	// The direction only picks the file prefix; any value other than Outbound gives "inbound_".
	String _prefix = INBOUND_PREFIX;
	// The numbering for unnamed attachments restarts at 1 on each call.
	int _index = 1;

	if (aDirection.equals(OUTBOUND_DIRECTION))
	{
	  _prefix = OUTBOUND_PREFIX;
	}

	Iterator _attachs = aMsgContext.getMessage().getAttachments();
	ArrayList _attachmentsList = new ArrayList();
        while ( _attachs.hasNext() ) 
	{
       	    CCAttachmentPart _attachPart = new CCAttachmentPart();
	    // Every attachment must be a CCAttachmentPart or this cast throws.
	    _attachPart = (CCAttachmentPart) _attachs.next();

	    DataHandler _dh = _attachPart.getDataHandler();
	    // Attachments without a DataHandler are skipped and not listed.
	    if (_dh != null)
	    {
         		DataSource ds = _dh.getDataSource();
		  String _fName = ds.getName();

		  // use only the file name part of the attachment name
		  if (_fName != null)
		  {
		  	// Keeps only the last path segment of the source name.
		  	_fName = new File(_fName).getName();
		  }
	
		  // check if the attachment has a name, if not then generate one
		  if (_fName == null || "".equals(_fName) || _fName.indexOf(":") != -1)
		  {
	   	  	// Empty names and names containing ":" become attach1, attach2, and so on.
	   	  	_fName = "attach"+_index;
	   	  	_index++;
		  }

		  // Example: directory ".../attachments/42", Inbound, name "a.png" gives
		  // ".../attachments/42_inbound_a.png".
		  File destFile = new File( aDirectory +"_"+ _prefix + _fName );
		  if( ds instanceof FileDataSource ) {
		  	File current = ((FileDataSource)ds).getFile();
		  	FileUtils.copyFile( current, destFile );
             	}
		  else {
		  	OutputStream os = new java.io.FileOutputStream( destFile );
		  	try {
                    	IOUtils.readWriteStreams( ds.getInputStream(), os, 8192 );
		  	} finally {
		  	os.close();
		  	}
		   }

	          // remove the root directory from the file name
		  String _attachmentPath = destFile.getAbsolutePath();
			_attachmentPath = removeRootDirFrom(_attachmentPath, "webservices",false);

	          // add the attachment path to the list 
	          _attachmentsList.add( _attachmentPath );
	      }
        }

   	// An empty list becomes the single "Not found" entry, so callers always get at least one
   	// element.
   	String[] _array = new String[ _attachmentsList.size() ];
   	_array = (String[]) _attachmentsList.toArray( _array );

	if (_array.length == 0) {
	    _array = new String[1];
	    _array[0] = "Not found";
	}

        return _array; 
    }

  /*
   * Writes the SOAP message to a file, formats the XML using an XML formatter
   */
  private void writeSoapToXmlFile(String aSoapMsg, String aFilename)  
  {
    try {
        // Exceptions are printed and swallowed, so a failed write leaves at most a partial file
        // and the caller carries on.
        FileOutputStream _fout = new FileOutputStream( aFilename );
        try {

        // format the SOAP/XML message
        XmlFormatter formatter = new XmlFormatter();
        // The XML formatter rewrites layout only; the text comes from extractMessageFromContext.
        String _formattedMsg = formatter.formatXmlText(aSoapMsg);

        _fout.write( _formattedMsg.getBytes() );
        } finally {
        _fout.close();
        }
        }
     catch( Exception e ) {
	        e.printStackTrace();
	        }
     }


    public void debug (String message) 
    {
    	log4jCategory.debug( message );
    }
    
    public void debug (String message, Throwable t) 
    {
    	log4jCategory.debug( message, t );
    }

    public void info (String message) 
    {
    	log4jCategory.info( message );
    }

    public void warning (String message) 
    {
    	log4jCategory.warn( message );
    }

    public void warning (String message, Throwable t) 
    {
    	log4jCategory.warn( message, t );
    }

    public void error (String message) 
    {
    	log4jCategory.error( message );
    }

    public void error (String message, Throwable t) 
    {
    	log4jCategory.error( message, t );
    }

    public void fatal (String message) 
    {
    	log4jCategory.fatal( message );
    }

    public void fatal (String message, Throwable t) 
    {
    	log4jCategory.fatal( message, t );
    }

    public final boolean isDebugEnabled()
    {
    	return log4jCategory.isDebugEnabled();
    }

    public void setDebugEnabled(boolean aBoolean)
    {
		// Disabling drops to INFO, not OFF, so info, warning, error and fatal still pass.
		if ( aBoolean ) {
			log4jCategory.setLevel( Level.DEBUG );
		}
		else {
			log4jCategory.setLevel( Level.INFO );		
		}
    }

    public boolean isInfoEnabled()
    {
    	return log4jCategory.isInfoEnabled();
    }

    public boolean isWarnEnabled()
    {
    	return log4jCategory.isEnabledFor( Priority.WARN );
    }
}
