package com.jalmedex.capeconnect.soap;

import com.jalmedex.capeconnect.wscall.WSCall;

import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPException;

/**
 * Converts a SOAP message context to a WSCall and back, and writes exceptions into the context as
 * SOAP faults. isServerSide on soapToCall selects server or client decoding.
 */
public interface SoapDecoderEncoder
{

    public static final String PROP_OPERATION = "_op_";

    /**
     * @param aSoapContext the soap-message context containing the call
     * @param isServerSide boolean server-side flag, if false the decoder will assume a client decode
     * @return a wrapper (wscall) object that provides a generic staged mechanism for delivering
     *         the parts (arguments, which could be nested) of a soap-message as a stream of strongly
     *         typed objects.
     */
    public WSCall soapToCall(SOAPMessageContext aSoapContext, boolean isServerSide)
            throws SOAPException;

    /**
     * @param aCall the chunked wscall object conatining the call
     * @return the soap-message context containing the call
     */
    public SOAPMessageContext callToSoap(WSCall aCall)
            throws SOAPException;

    /**
     * Decode the error info in the passed exception into the SOAPMessage within the soap-message context.
     * Namely adds a SOAP fault in the body of the SOAP envelope of the context's soap-message.
     *
     * @param aSoapContext the soap-message context containing the SOAP-to-encode exception info
     * @param ex the exception to be  decoded
     * @return the soap-message context (from above) with the SOAPFault added to the SOAP-body
     */
    public SOAPMessageContext errorToSoap(SOAPMessageContext aSoapContext, Throwable ex)
            throws SOAPException;

}
