/*
 * Writes message output to files by writing to a temporary file first and renaming it to its final
 * name only after the stream is closed, so a file under the final name appears only once its
 * content is complete. The temporary file comes from the FileNameConstructor's createTmpFile,
 * which is given the final file. Subclasses supply the text through getFaultContent. writeFault
 * builds the fault file name from the message's application name and the extra path info, then
 * passes it to writeContent with the fault encoding. writePart copies an attachment's data-handler
 * bytes instead. Failures surface as TransportException, and the temporary file is deleted when
 * encoding or writing fails.
 */
package com.jalmedex.capeconnect.transport.file.common;

import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageAttachment;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.io.FastOutputStreamWriter;
import com.jalmedex.utils.io.IOUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.activation.DataHandler;

public abstract class ContentWriter
{
    protected static final I18NHelper resources = I18NHelper.getInstance( ContentWriter.class );
    protected static final String RESOURCE_PREFIX = "ContentWriter.";

    /**
     * Provides both the temporary file for each write and the fault output file name.
     */
    private FileNameConstructor nameCtr;
    /**
     * Read only by writeFault when it builds the fault file name.
     */
    private String extraPathInfo;

    /**
     * Used only for fault text; writeContent itself takes the encoding as a parameter.
     */
    private String faultCharEncoding;


    public ContentWriter( FileNameConstructor nameCtr, String extraPathInfo,
            String faultCharEncoding )
    {
        this.nameCtr = nameCtr;
        this.extraPathInfo = extraPathInfo;
        this.faultCharEncoding = faultCharEncoding;
    }

    
    /**
     * Writes the subclass's fault text for the message in the given encoding to a temporary file,
     * then renames that file to outputFile.
     */
    protected void writeContent( File outputFile,
            CCMessage aMessage, String charEncoding )
        throws TransportException
    {
        /*
         * write the output to the output file, counterpart to the '*.tmp' file
         * which will be renamed from  '*.tmp' -> '*' once writing complete
         */
        OutputStream os = null;
        File tmpFile = nameCtr.createTmpFile( outputFile );
        FastOutputStreamWriter writer;
        try
        {
            // If the file cannot be opened, no writer exists yet, so this handler only wraps the
            // error and throws.
            os = new FileOutputStream( tmpFile );
            writer = new FastOutputStreamWriter( os, charEncoding );
        }
        catch ( FileNotFoundException fnfExc )
        {
            throw new TransportException(
                    resources.msg( RESOURCE_PREFIX + "error.writing.output",
                    tmpFile.getAbsolutePath( ), fnfExc.getLocalizedMessage( ) ),
                    fnfExc );
        }
        catch ( UnsupportedEncodingException unspEncExc )
        {
            // The writer was never created here, so the raw stream is closed directly before the
            // partly created temporary file is removed.
            IOUtils.closeOutputStream( os );
            tmpFile.delete( );
            throw new TransportException(
                    resources.msg( RESOURCE_PREFIX + "error.writing.output",
                    tmpFile.getAbsolutePath( ), unspEncExc.getLocalizedMessage( ) ),
                    unspEncExc );
        }
                
        try
        {
            /*
             * get the content and write it out to the file
             */
            writer.write( getFaultContent( aMessage ) );
            // Flushing inside the try means a write error raised while flushing is caught below
            // and the temporary file is cleaned up.
            writer.flush( );
        }
        catch ( IOException ioExc )
        {
            IOUtils.closeWriter( writer );
            tmpFile.delete( );
            throw new TransportException(
                    resources.msg( RESOURCE_PREFIX + "error.writing.output",
                    tmpFile.getAbsolutePath( ), ioExc.getLocalizedMessage( ) ),
                    ioExc );
        }
        finally
        {
            // Runs on success as well, so the file is closed before renameFile; on the failure
            // path the writer has already been closed once above.
            IOUtils.closeWriter( writer );
        }
                
        // Reached only when no exception was thrown, so a failed write never produces a file under
        // the final name.
        renameFile( tmpFile, outputFile );
    }

    
    /**
     *  Gets the fault content from the CCMessage.
     *
     *@param  aMessage           The message to get the fault from
     *@return the fault content
     *@exception  IOException    if the fault cannot be accessed
     */
    protected abstract String getFaultContent( CCMessage aMessage )
        throws IOException;
                        

    /**
     * Streams the attachment's data handler content into a buffered temporary file, then renames
     * it to outputFile, with the same cleanup rules as writeContent.
     */
    protected void writePart( File outputFile,
            CCMessageAttachment attachment )
        throws TransportException
    {
        // write the output to the output file, counterpart to the '*.tmp' file
        // which will be renamed from  '*.tmp' -> '*' once writing complete
        File tmpFile = nameCtr.createTmpFile( outputFile );
        OutputStream ostream = null;
        try
        {
            ostream = new BufferedOutputStream( 
                    new FileOutputStream( tmpFile ) );
            DataHandler handler = attachment.getDataHandler( );
            handler.writeTo( ostream );
            ostream.flush( );
            // Closing explicitly inside the try lets a close failure be caught and reported like
            // any other write error before the rename.
            ostream.close( );
        }
        catch ( IOException ioExc )
        {
            IOUtils.closeOutputStream( ostream );
            tmpFile.delete( );
            throw new TransportException(
                    resources.msg( RESOURCE_PREFIX + "error.writing.output",
                    tmpFile.getAbsolutePath( ), ioExc.getLocalizedMessage( ) ),
                    ioExc );
        }
        finally
        {
            IOUtils.closeOutputStream( ostream );
        }

        renameFile( tmpFile, outputFile );
    }
        

    /**
     * Write out a fault in the response message to the output file
     * constructed from the application name and the extra path info.
     */
    protected void writeFault( CCMessage aResponse )
        throws TransportException
    {
        // The fault file is named from the response's application name and the extra path info
        // passed to the constructor.
        File outputFile = nameCtr.constructOutputFile( aResponse.getAppName( ),
                extraPathInfo, PartType.FAULT, 0, 0 );
        writeContent( outputFile, aResponse, faultCharEncoding );
    }
        

    /**
     * Never overwrites: an existing output file is an error, and so is a rename that File.renameTo
     * reports as failed; in both cases the temporary file is left where it is.
     */
    private void renameFile( File tmpFile, File outputFile )
        throws TransportException
    {
        if ( outputFile.exists( ) )
        {
            throw new TransportException(
                    resources.msg( RESOURCE_PREFIX + "error.response.rename.exists",
                    tmpFile.getAbsolutePath( ), outputFile.getAbsolutePath( ) ) );
        }
        else if ( !tmpFile.renameTo( outputFile ) )
        {
            throw new TransportException(
                    resources.msg( RESOURCE_PREFIX + "error.response.rename",
                    tmpFile.getAbsolutePath( ), outputFile.getAbsolutePath( ) ) );
        }
    }

}
