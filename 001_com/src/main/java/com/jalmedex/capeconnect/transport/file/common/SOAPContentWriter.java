/*
 * Writes a response as SOAP text. A fault is written through writeContent as the message's root
 * part text, and a normal response becomes a single BODY file holding the root part's bytes.
 * Responses with attachments are rejected, since only the root part can be written.
 */
package com.jalmedex.capeconnect.transport.file.common;

import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.io.MessageWriter;

import java.io.File;
import java.io.IOException;

public class SOAPContentWriter extends ContentWriter 
                                    implements MessageWriter
{
    private FileNameConstructor nameCtr;
    private String extraPathInfo;


    /**
     * The encoding given here becomes the superclass's fault encoding, so fault text is written in
     * it.
     */
    public SOAPContentWriter( FileNameConstructor nameCtr, String extraPathInfo,
                         String requestCharEncoding )
    {
        super( nameCtr, extraPathInfo, requestCharEncoding );

        this.nameCtr = nameCtr;
        this.extraPathInfo = extraPathInfo;
    }


    public void writeFrom( CCMessage aMessage )
        throws TransportException
    {
        if ( aMessage.isFault( ) )
        {
            writeFault( aMessage );
        }
        else
        {
            int numberOfParts = aMessage.getAttachmentCount( );
            // Any attachment makes the message unwritable here, so nothing is written and an error
            // names the application.
            if ( numberOfParts != 0 )
            {
                throw new TransportException(
                        resources.msg( RESOURCE_PREFIX + "error.writer.cant_handle_attachments",
                        aMessage.getAppName( ),
                        "jalmedex.file.drop.FileContentIsSoap" ) );
            }
                
            // Body files use part numbers 0 and 0, as there is only ever one part.
            File outputFile =
                    nameCtr.constructOutputFile( aMessage.getAppName( ),
                    extraPathInfo, PartType.BODY, 0, 0 );
            writePart( outputFile, aMessage.getRootPart( ) );
        }
    }

    
    /**
     * Return the root part text of the message.
     *@param  aMessage           The message to get the fault from
     *@return the fault content
     *@exception  IOException    if the text cannot be accessed
     */
    protected String getFaultContent( CCMessage aMessage )
        throws IOException
    {
        // Returns the whole root part text unchanged, so a fault file holds the complete SOAP
        // envelope.
        return aMessage.getRootPartText( );
    }
            
}
