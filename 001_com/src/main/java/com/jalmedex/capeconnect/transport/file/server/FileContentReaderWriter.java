/*
 * Server-side file-drop transport: it turns one dropped input file into a request message and
 * writes the response back out as files. requestToMessage must run first, because
 * setRequestInfoFromFile derives the application name and extra path info from where the file sits
 * beneath the input directory. That extra path info is kept in a field and later steers the output
 * and failed-file names. Content is read either as SOAP text or as non-SOAP content wrapped in the
 * configured envelope, and messageToResponse picks the matching writer by the same flag. When a
 * fault response is written or an error is reported, the input file, if still present, is moved to
 * the failed directory.
 */
package com.jalmedex.capeconnect.transport.file.server;

import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.application.metadata.OperationInfo;
import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.security.principal.CallerIdentity;
import com.jalmedex.capeconnect.soap.RequestUri;
import com.jalmedex.capeconnect.transport.Endpoint;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.TransportReaderWriter;
import com.jalmedex.capeconnect.transport.file.FileDropConfig;
import com.jalmedex.capeconnect.transport.file.FileDropEndpoint;
import com.jalmedex.capeconnect.transport.file.common.FileNameConstructor;
import com.jalmedex.capeconnect.transport.file.common.NonSOAPContentWriter;
import com.jalmedex.capeconnect.transport.file.common.SOAPContentWriter;
import com.jalmedex.capeconnect.transport.io.MessageContentReader;
import com.jalmedex.capeconnect.transport.io.MessageWriter;
import com.jalmedex.capeconnect.transport.io.TextContentReader;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.FileUtils;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.exception.ExceptionUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import javax.activation.FileTypeMap;
import javax.activation.MimetypesFileTypeMap;

public class FileContentReaderWriter implements TransportReaderWriter
{
    private static final Logger logger =
        LogControl.getLogger(FileContentReaderWriter.class);

    private static final I18NHelper resources =
            I18NHelper.getInstance(FileContentReaderWriter.class);

    private static final String RESOURCE_PREFIX = "FileContentReaderWriter.";

    /**
     * The dropped file this instance handles; its name also seeds the output file names.
     */
    private File inputFile;
    /**
     * Holds the resolved output and failed directories and the output file pattern; shared by
     * writers and moveInputFileToFailed.
     */
    private FileNameConstructor outputFileCtr;

    /**
     * Loaded lazily by getFileTypeMap on the first non-SOAP read, then reused.
     */
    private FileTypeMap mimeTypesMap;

    private FileDropConfig config;

    /*
     * input directory expanded to absolute format
     */
    private File inputDir;

    /*
     * extra path info 
     *   coded in the input file path e.g.
     *   ${input-directory}/appname/extra_path_1/extra_path_2/...
     */
    private String extraPathInfo;

    private Endpoint endpoint;


    public FileContentReaderWriter( File inputFile, Endpoint endpoint,
            FileDropConfig config)
    {
        // Starts empty, so writers and failed-file moves get an empty extra path if the request
        // path was never parsed.
        this.extraPathInfo = "";
        this.inputFile = inputFile;
        this.config = config;
        // Resolved once so setRequestInfoFromFile can measure the input file path against this
        // root.
        this.inputDir = FileUtils.resolveRelativePath(
                config.getInputDirectory( ) );
        this.outputFileCtr = new FileNameConstructor( inputFile.getName( ),
                FileUtils.resolveRelativePath( config.getOutputDirectory( ) ),
                config.getOutputFilePattern( ),
                FileUtils.resolveRelativePath( config.getFailedDirectory( ) ) );
        this.endpoint = endpoint;
    }


    /**
     * Fills the request message with its application name, context properties and optional caller
     * identity, then reads the file content into it.
     */
    public void requestToMessage( CCMessage aMessage )
        throws TransportException
    {        
        setRequestInfoFromFile( this.inputFile, endpoint, aMessage );
        aMessage.getCallContext( ).setProperty( "_r_u_",
                RequestUri.WILDCARD);
        
        String userName = config.getUserName( );
        // A null or empty configured user name leaves the caller principal unset.
        if ( !StringUtils.isNullOrEmpty( userName, false ) )
        {
            aMessage.getCallContext( ).setCallerPrincipal(
                    new CallerIdentity( userName ) );
        }

        InputStream istream = null;
        try
        {
            MessageContentReader contentReader = null;

            if ( config.isFileContentSOAP( ) )
            {
                /*
                 * read the whole file as the SOAP text of the message
                 */
                int contentLength = ( this.inputFile.length( ) > Integer.MAX_VALUE )
                        ? -1 : (int)this.inputFile.length( );
                istream = new FileInputStream( this.inputFile );
                // An int cannot hold sizes above Integer.MAX_VALUE bytes, so a file that large
                // (for example 3 GB) is passed with length -1.
                contentReader = new TextContentReader( istream, contentLength,  
                        config.getCharacterEncoding( ) );
            }
            else
            {
                /*
                 * read the file as non-SOAP content, wrapped in the
                 * configured SOAP envelope
                 */
                contentReader = new NonSOAPContentReader(
                        this.inputFile,
                        getFileTypeMap( ),
                        config.getSoapEnvelope( ) );
            }

            contentReader.readContentTo( aMessage );
        }
        catch ( FileNotFoundException fnfExc )
        {
            fnfExc.printStackTrace( );
            // Raised when the input file cannot be opened; it is wrapped with the file's absolute
            // path.
            throw new TransportException(
                    resources.msg( RESOURCE_PREFIX + "error.no_such_file",
                    this.inputFile.getAbsolutePath( ) ), fnfExc );
        }
        finally
        {
            if ( istream != null )
            {
                // A close failure is only logged, so it cannot replace the result or an exception
                // already thrown.
                try
                {
                    istream.close( );
                }
                catch ( IOException ioExc )
                {
                    logger.error( resources.msg( RESOURCE_PREFIX + "error.close.infile",
                            this.inputFile.getAbsolutePath( ),
                            ioExc.getLocalizedMessage( ) ), ioExc );
                }
            }
        }
    }


    /**
     * Logs the root text of both messages and the exception, then moves the input file to the
     * failed directory; it does not throw TransportException itself.
     */
    public void errorToResponse(
            TransportException transportException,
            CCMessage aResponse,
            CCMessage aRequest )
    {
        String errorInfo = 
                resources.msg(
                    RESOURCE_PREFIX + "error.read_or_write",
                    getTextAtAnyCost( aResponse ),
                    getTextAtAnyCost( aRequest ),
                    transportException.getMessage( ) );
        logger.error( errorInfo, transportException );
        
        // The input file may already be gone, for example after messageToResponse moved it for a
        // fault response.
        if ( this.inputFile.exists( ) )
        {
            moveInputFileToFailed( aRequest.getAppName( ),
                    this.inputFile );
        }
    }


    /**
     * A null response writes nothing.
     */
    public void messageToResponse( CCMessage responseMessage )
        throws TransportException
    {
        if ( responseMessage != null )
        {
            OperationInfo opInfo = 
                (OperationInfo)responseMessage.getCallContext().getProperty( "_op_" );

            // A response to an operation flagged one-way is rejected before any file is written.
            if ( opInfo != null && opInfo.isOneWay() )
            {
                throw new TransportException(
                        resources.msg( RESOURCE_PREFIX + "error.sendfault.oneway",
                        opInfo.getName() ) );
            }
            
            MessageWriter contentWriter = null;
            
            // The same SOAP flag that chose the reader chooses the writer, so output takes the
            // same form as the input.
            if ( this.config.isFileContentSOAP( ) )
            {
                contentWriter = 
                    new SOAPContentWriter(
                            this.outputFileCtr,
                            this.extraPathInfo,
                            config.getCharacterEncoding( ) );
            }
            else
            {
                contentWriter = 
                    new NonSOAPContentWriter(
                            this.outputFileCtr,
                            this.extraPathInfo,
                            config.getCharacterEncoding( ) );
            }

            contentWriter.writeFrom( responseMessage );

            // Only a fault moves the input file to the failed directory, and only after the fault
            // output has been written.
            if ( responseMessage.isFault( ) )
            {
                if ( this.inputFile.exists( ) )
                {
                    moveInputFileToFailed( responseMessage.getAppName( ),
                        this.inputFile);
                }
            }
        }
    }


    /**
     * Produces text for log messages: a null message or null root text gives 'null', and a read
     * failure gives the exception's stack trace instead of throwing.
     */
    protected String getTextAtAnyCost( CCMessage message )
    {
        if ( message == null )
        {
            return "'null'";
        }
        else
        {
            try
            {
                return ( message.getRootPartText( ) == null )
                        ? "'null'"
                        : message.getRootPartText( );
            }
            catch ( IOException ioExc )
            {
                return ExceptionUtils.stackTraceToString( ioExc );
            }
        }
    }


    private FileTypeMap getFileTypeMap( )
        throws TransportException
    {
        // Loaded once per instance; a missing map file throws TransportException, and the field
        // stays null so a later call retries.
        if ( this.mimeTypesMap == null )
        {
            InputStream mimeStream = null;
            try
            {
                mimeStream = new FileInputStream( config.getMimeTypesMapFile( ) );
                this.mimeTypesMap = new MimetypesFileTypeMap( mimeStream );
            }
            catch ( FileNotFoundException fnfExc )
            {
                throw new TransportException(
                        resources.msg( RESOURCE_PREFIX + "error.mime.types",
                        config.getMimeTypesMapFile( ),
                        fnfExc.getLocalizedMessage( ) ),
                        fnfExc );
            }
            finally
            {
                if ( mimeStream != null )
                {
                    try
                    {
                        mimeStream.close( );
                    }
                    catch ( IOException ioExc )
                    {
                        logger.error( resources.msg( RESOURCE_PREFIX + "error.close.infile",
                                config.getMimeTypesMapFile( ),
                                ioExc.getLocalizedMessage( ) ), ioExc );
                    }
                }
            }
        }
        return this.mimeTypesMap;
    }

    
    /**
     * Set the application name based on the input file path. Input path is
     * layed out in the following format:
     * <code>${input-directory}/${application-name}/request_file</code>
     * e.g. <code>${input-directory}/enquiry_service/customer.xml</code>
     * <p>
     * Also set the extra path info if any e.g.
     * <code>${input-directory}/enquiry_service/extralevel1/extralevel2/customer.xml</code>
     *
     * @param inputFile the file used as input on which the request is based.
     * @param rcvEndpoint the file endpoint.
     * @param message the message to add application name and context to.
     */
    protected void setRequestInfoFromFile( File inputFile,
                                           Endpoint rcvEndpoint,
                                           CCMessage message )
        throws TransportException
    {
        // Canonical forms of both paths let the root's length serve as the offset where the file
        // path continues below the input directory.
        String inputRootPath = getCanonicalPath( this.inputDir );
        int index = inputRootPath.length( );
        String partialPath = getCanonicalPath( inputFile );
        // Skips separators after the root; this requires the file path to be longer than the root
        // path, otherwise charAt runs past the end.
        while ( partialPath.charAt( index ) == File.separatorChar )
        {
            index++;
        }
        int endOfAppIndex = partialPath.indexOf( File.separatorChar, index );
        // A file lying directly in the input directory has no application segment and is rejected.
        if ( endOfAppIndex < 0 )
        {
            throw new TransportException(
                    resources.msg( RESOURCE_PREFIX + "error.invalid.input.dir",
                    inputFile.getAbsolutePath( ) ) );
        }
        String appName = partialPath.substring( index, endOfAppIndex );
        
        // Index now sits on the separator after the application name, so the extra path keeps its
        // leading separator.
        index += appName.length( ); // move after application name
        int extraPathStart = index;
        // Example: root /in and file /in/app/x/y/c.xml (length 17) give index 7, extraPathEnd
        // 17-5-1=11 and extra path "/x/y"; the file /in/app/c.xml (length 13) gives
        // substring(7,7), which is empty.
        int extraPathEnd = partialPath.indexOf( File.separatorChar, index) 
                > 0
                ? partialPath.length( ) - inputFile.getName( ).length( ) - 1
                : partialPath.length( ) - inputFile.getName( ).length( );
        this.extraPathInfo = partialPath.substring( extraPathStart, extraPathEnd ); 
        
        if ( logger.isDebugEnabled( ) )
        {
            logger.debug( "Setting application name to "
                    + appName + ", extra path info \""
                    + this.extraPathInfo + "\"" );
        }
        message.setAppName( appName );
        CallContext callContext = message.getCallContext();
        // The extra path is also placed in the call context, not only in the field used by the
        // writers.
        callContext.setProperty( "_p_i_", this.extraPathInfo );

        if ( rcvEndpoint != null )
        {            
            // The endpoint must be a FileDropEndpoint; any other type makes this cast throw
            // ClassCastException.
            FileDropEndpoint msgEndpoint = (FileDropEndpoint)rcvEndpoint;
            
            if ( logger.isDebugEnabled( ) )
            {
                // The URL is built only for debug logging; a malformed URL is logged and does not
                // stop the endpoint from being stored.
                try
                {
                    String msgEndpointStr = msgEndpoint.getUrl( )
                            .toExternalForm( );
                    logger.debug( "Setting message endpoint to "
                            + msgEndpointStr );
                }
                catch ( MalformedURLException malfUrlExc )
                {
                    logger.error( 
                            resources.msg( "FileContentReaderWriter.error.file.endpoint.url",
                            msgEndpoint ), malfUrlExc );
                }
            }
            
            callContext.setProperty( "_r_e", msgEndpoint );
        }
    }

    /**
     * Move the input file to the failed file location.
     */
    private void moveInputFileToFailed( String appName, File inputFile )
    {
        // Moving is best effort: an error building the failed-file name or a failed rename is
        // logged, nothing is thrown, and the file stays in place.
        File failedFile = null;
        try
        {
            failedFile =
                    outputFileCtr.constructFailedFile( appName, extraPathInfo );
        }
        catch ( TransportException transExc )
        {
            logger.error( resources.msg( RESOURCE_PREFIX + "error.inputfile.move",
                    transExc.getLocalizedMessage() ), transExc);
            return;
        }
        if ( !inputFile.renameTo( failedFile ) )
        {
            logger.error( resources.msg( RESOURCE_PREFIX + "error.inputfile.move",
                    inputFile.getAbsolutePath( ) + " -> " + failedFile.getAbsolutePath( ) ) );
        }
    }

    private String getCanonicalPath( File file )
        throws TransportException
    {
        try
        {
            return file.getCanonicalPath( );
        }
        catch ( IOException ioExc )
        {
            // Wraps the IOException so callers see only TransportException, with the file's
            // absolute path in the message.
            throw new TransportException(
                    resources.msg( RESOURCE_PREFIX + "error.canonicalise.file_path",
                    file.getAbsolutePath( ), ioExc.getLocalizedMessage( ) ),
                    ioExc );
        }
    }
}
