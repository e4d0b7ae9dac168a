package com.jalmedex.capeconnect.soap;

import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPException;

/**
 * A soap-message (context) processor.
 *
 */
public interface SoapMessageProcessor {

    /**
     * Processes a soap-message (context). The processing will typically encompass processing of
     * extra parts of the SOAP-message processing requirements such as headers and attachments, in
     * order to afford a client or server access to these blocks. These blocks must be provided by
     * the using code in the form of specialised code handlers, otherwise implying an appropriate
     * implementation of this interface is provided.
     *
     * @param aContext the soap-message context
     * @return the message context
     */
    public SOAPMessageContext processSoapCall(SOAPMessageContext aContext)
            throws SOAPException;

    /**
     * This is called in the event of some type of exception processing failure that is
     * encoundered during the reading/writing of the soap-message. It can be any type of
     * Throwable but usually is an instance of WSCallException.
     *
     * @param aContext the soap-message context
     * @param aThrowable implied instance of WSCallException
     * @return the soap-message context (from above) with the encoded SOAPFault added to the SOAP-body
     */
    public SOAPMessageContext encodeError(SOAPMessageContext aContext, Exception aThrowable)
            throws SOAPException;

}
