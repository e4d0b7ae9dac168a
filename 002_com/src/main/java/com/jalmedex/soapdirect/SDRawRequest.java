package com.jalmedex.soapdirect;

import com.jalmedex.capeconnect.api.call.WSCallResponse;
import com.jalmedex.capeconnect.api.message.CCMessage;
import com.jalmedex.capeconnect.api.message.CCMessageDecoder;
import com.jalmedex.capeconnect.api.message.EncoderDecoderFactory;
import com.jalmedex.soap.encoding.CCSoapErrorCodeMapper;

/**
 * A raw XML request from a client.
 * 
 * The request text is sent as-is to a target URI through a transport
 * mechanism, and the reply is decoded as a SOAP response.
 */
public class SDRawRequest
{
    protected CCMessageDecoder decoder;
    /**
     * One transport instance is shared by every request that keeps the default.
     */
    protected static SDTransportMechanism defaultTransport = new SDSOAPHTTPTransport();
    protected SDTransportMechanism transport;

    protected SDUri targetURI;
    protected String request;

    static {
        // Runs once when the class loads, before any request is built, to put SOAP error code
        // mapping into client mode.
        CCSoapErrorCodeMapper.setAsClient();
    }


    /**
     * Construct a new SDRawRequest from a SOAP action.
     *
     * @param soapAction the SOAP action identifying the target service.
     * @param message the SOAP request message as a String.
     */
    public SDRawRequest(String soapAction, String message)
    {
        this(new SDUri(soapAction), message);
    }


    /**
     * Construct a new SDRawRequest for the given target URI.
     *
     * @param uri the URI of requested service.
     * @param message the SOAP request message as a String.
     */
    public SDRawRequest(SDUri uri, String message)
    {
        this.targetURI = uri;
        this.request = message;
        this.decoder = EncoderDecoderFactory.getDecoderForFormat("soap");
        // The request uses the shared default until setTransportMechanism replaces it for this
        // request only.
        this.transport = defaultTransport; // create a link to the default
    }


    /**
     * Invoke this XML request against the given XML router
     * 
     * @param servletURL the URL for an HTTP servlet XML router
     * @return the XML reply
     */
    public SDReply invoke(String servletURL)
        throws SDTransportFailureException, SDInvalidSOAPException
    {
        WSCallResponse reply = null;
        try {
            // The request text is sent as-is, with no headers and no attachments.
            SDMessage replySDMsg = transport.send(servletURL, this.targetURI, new SDMessage(this.request, null, null));
            CCMessage replyMsg = replySDMsg.getCCMessage();

            reply = decoder.decodeResponse(replyMsg);

        } catch (SDTransportFailureException tfexc) {
            throw tfexc;
        } catch (Exception ccexc) {
            throw new SDInvalidSOAPException(ccexc);
        }

        return new SDReply(reply);
    }


    /**
     * No null check; a null transport makes invoke fail inside the catch and come back as
     * SDInvalidSOAPException.
     */
    public void setTransportMechanism(SDTransportMechanism transport)
    {
        this.transport = transport;
    }


    public SDTransportMechanism getTransportMechanism()
    {
        return transport;
    }


    public String toString()
    {
        return request;
    }

}
