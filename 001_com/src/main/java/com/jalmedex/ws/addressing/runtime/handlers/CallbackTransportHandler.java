/*
 * Receives WS-Addressing callback messages from the transport and dispatches them to the message
 * processors registered for the wsa:RelatesTo ids they carry. handle binds a reset call context to
 * the application context, reads the transport request into a message, passes it to process, and
 * then completes the transport response. process turns the message into a SOAP context, reads its
 * addressing headers and looks up one processor per RelatesTo id through AddressingCorrelator. A
 * TransportException from reading, missing headers or failing processors ends in an error response
 * written by handle.
 */
package com.jalmedex.ws.addressing.runtime.handlers;

import com.jalmedex.capeconnect.application.ApplicationContext;
import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.application.CallContextFactory;
import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageFactory;
import com.jalmedex.capeconnect.soap.SoapMessageProcessor;
import com.jalmedex.capeconnect.soap.SoapParserWriter;
import com.jalmedex.capeconnect.soap.impl.SoapParserWriterImpl;
import com.jalmedex.capeconnect.transport.EndpointProvider;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.TransportHandler;
import com.jalmedex.capeconnect.transport.TransportReaderWriter;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.ws.addressing.AddressingProperties;
import com.jalmedex.ws.addressing.Relationship;
import com.jalmedex.ws.addressing.runtime.SOAPAddressingUtils;
import com.jalmedex.ws.addressing.runtime.transport.AddressingCorrelator;

import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPException;

public class CallbackTransportHandler
    implements TransportHandler
{
    private static final Logger logger = LogControl.getLogger(CallbackTransportHandler.class);
    private static final SoapParserWriter soapParserWriter = new SoapParserWriterImpl();

    /**
     * Shared by every request this handler serves and stored into each call context under the key
     * "_a_c_".
     */
    private final ApplicationContext appCtx;

    public CallbackTransportHandler( ApplicationContext appCtx )
    {
        this.appCtx = appCtx;
    }

    public void handle( TransportReaderWriter aReaderWriter )
    {
        // The context returned by the reset receives the application context, so it is in place
        // before the request is read or processed.
        CallContext ctx = CallContextFactory.resetCurrentContext();
        ctx.setProperty( "_a_c_", appCtx );

        // A message created with no originating request serves as the holder that requestToMessage
        // fills from the transport.
        CCMessage requestMsg = CCMessageFactory.getInstance().createResponseMessage( null );
        requestMsg.setAppName( appCtx.getApplicationName() );
        // A TransportException from reading, processing or writing lands in the catch below; other
        // runtime exceptions leave this method.
        try
        {
            // Parse the request
            aReaderWriter.requestToMessage( requestMsg );

            // Process the callback message
            process( requestMsg );

            // Ensure transport output.
            aReaderWriter.messageToResponse( null );

            return;
        }
        catch( TransportException e )
        {
            // Input Error (parsing failed etc...)
            logger.warning( "failed to parse message. Reason: " + e.getMessage() );
            // The error response is built against requestMsg, which may be only partly filled if
            // reading failed.
            CCMessage responseMsg = CCMessageFactory.getInstance().createResponseMessage( requestMsg );
            aReaderWriter.errorToResponse( e, responseMsg, requestMsg );
            return;
        }
    }

    private CCMessage process( CCMessage requestMsg )
            throws TransportException
    {
        AddressingProperties props = null;
        SOAPMessageContext soapCtx = null;
        try
        {
            // Any exception while converting the message or reading its headers becomes one
            // TransportException with a fixed message.
            soapCtx = soapParserWriter.messageToSoap( requestMsg );
            props = SOAPAddressingUtils.readMessageHeaders( soapCtx );
        }
        catch( Exception e ) {
            throw new TransportException("parsing failed");
        }

        if( props == null ) {
            throw new TransportException("invalid callback with no WS-Addressing headers");
        }

        // Pull the correlation id from the message
        Relationship[] corrId = props.getRelatesTo();
        // A callback without RelatesTo cannot be matched to an outstanding request, so it is
        // rejected before any processor runs.
        if ((corrId == null) || (corrId.length == 0))
        {
            throw new TransportException("invalid callback with no wsa:RelatesTo header");
        }
        else
        {
            // Pass the message to the handler of every matching
            // correlation id.
            SOAPException failure = null;
            // Every id is tried even after a failure. With ids A, B and C, where B has no
            // registered processor and C throws, A's processor runs, B is logged and skipped, C is
            // logged, and the loop ends with a TransportException carrying C's message.
            for (int i = 0; i < corrId.length; i++)
            {

                // Look up correlation id
                SoapMessageProcessor handler = AddressingCorrelator.callbackReceived(corrId[i].getID());
                if( handler == null) {
                    logger.warning("response to unknown message wsa:RelatesTo='" + corrId[i].getID() + "' ignored.");
                    continue;
                }

                // Execute handler
                try
                {
                    // Every matched processor receives the same SOAPMessageContext instance, one
                    // after another in RelatesTo order.
                    handler.processSoapCall(soapCtx);
                }
                catch (SOAPException e)
                {
                    // logged and reported after the remaining handlers have run
                    logger.warning("callback processing failed for wsa:RelatesTo='" + corrId[i].getID() + "'. Reason: " + e.getMessage());
                    failure = e;
                }
            }
            // Only the last SOAPException is reported; earlier ones appear only in the log.
            if (failure != null) {
                throw new TransportException("callback processing failed: " + failure.getMessage());
            }
        }
        // The result is always null, and handle ignores it.
        return null;
    }

    public String getName() {
        return "callback";
    }

    /**
     * This handler exposes no endpoint provider, and getImplementation likewise returns null.
     */
    public EndpointProvider getEndpointProvider() {
        return null;
    }

    public Object getImplementation() {
        return null;
    }
}
