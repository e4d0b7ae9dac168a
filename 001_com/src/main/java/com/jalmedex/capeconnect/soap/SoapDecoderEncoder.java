package com.jalmedex.capeconnect.soap;

import com.jalmedex.capeconnect.wscall.WSCall;

import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPException;

/**
 * Interface for encoding and decoding between {@link com.jalmedex.capeconnect.wscall.WSCall} and SOAP. 
 *
 */
public interface SoapDecoderEncoder {
    /**
     * Message property used to indicate the type of message this is.
     */
    String PROP_MESSAGE_TYPE = "_sde_mt_";
    /**
     * Message property used to indicate the operation this is.
     */
    String PROP_OPERATION = "_op_";

    /**
     * Extract a Call from the SOAP message.
     */
    WSCall soapToCall(SOAPMessageContext context, boolean server) throws SOAPException;

    /**
     * Put a Call into the SOAP message.
     */
    SOAPMessageContext callToSoap(WSCall call) throws SOAPException;

    /**
     * Put an error into the SOAP message.
     */
    SOAPMessageContext errorToSoap(SOAPMessageContext context, Throwable error) throws SOAPException;
}
