/*
 * Writes a response whose content is not SOAP. A fault becomes a text file holding the SOAP fault
 * string, and a normal response becomes one file per attachment, with the root part not written. A
 * normal response with no attachments is rejected. File naming and writing come from
 * ContentWriter; this class chooses the part type and numbering.
 */
package com.jalmedex.capeconnect.transport.file.common;

import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.io.MessageWriter;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.io.File;
import java.io.IOException;

import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;

public class NonSOAPContentWriter extends ContentWriter
                                    implements MessageWriter
{
    private static final Logger logger = 
        LogControl.getLogger( NonSOAPContentWriter.class );

    /**
     * Hold the same values given to the superclass constructor, which keeps its own copies
     * private.
     */
    private FileNameConstructor nameCtr;
    private String extraPathInfo;


    public NonSOAPContentWriter( FileNameConstructor nameCtr,
                                String extraPathInfo,
                                String faultCharEncoding )
    {
        super( nameCtr, extraPathInfo, faultCharEncoding );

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
            if ( numberOfParts == 0 )
            {
                // With no attachments there would be nothing to write, so the response is refused,
                // not turned into an empty output.
                throw new TransportException(
                        resources.msg( RESOURCE_PREFIX + "error.response.no_attachments",
                        aMessage.getAppName( ), 
                        "jalmedex.file.drop.FileContentIsSoap" ) );
            }
            
            // Parts are numbered from 1 with the total passed along; e.g. three attachments give
            // numbers 1, 2, 3 of 3, while getAttachment reads indexes 0 to 2. If one write fails,
            // files already renamed stay in place.
            for ( int i = 0; i < numberOfParts; i++ )
            {
                File outputFile =
                        nameCtr.constructOutputFile( aMessage.getAppName( ),
                        extraPathInfo, PartType.ATTACHMENT, i + 1, numberOfParts );
                writePart( outputFile, aMessage.getAttachment( i ) );
            }
        }
    }

    
    /**
     *  Gets the fault content from the CCMessage.
     *
     *@param  aMessage           The message to get the fault from
     *@return the fault content
     *@exception  IOException    if the fault cannot be accessed
     */
    protected String getFaultContent( CCMessage aMessage )
        throws IOException
    {
        // Takes the fault string from the SOAP body of the message in the call context; the cast
        // requires that context to be a SOAPMessageContext.
        SOAPMessageContext context = 
                (SOAPMessageContext)aMessage.getCallContext( );
        String faultString;
        try
        {
            SOAPFault fault = context.getMessage( ).getSOAPPart( ).
                    getEnvelope( ).getBody( ).getFault( );
            faultString = fault.getFaultString( );
        }
        catch ( SOAPException soapExc )
        {
            // SOAP parsing errors are rethrown as TransportException with the extraction error
            // message.
            throw new TransportException(
                    resources.msg( "ContentWriter.error.response_extract",
                    soapExc.getMessage( ) ), soapExc ); 
        }
        // At debug level the full root part text is appended after a separator line, so the fault
        // file also carries the details.
        if ( logger.isDebugEnabled( ) )
        {
            faultString = faultString + "\n===== fault details ====\n"
                    + ( aMessage.getRootPartText( ) );
        }
        return faultString;
    }
}
