package com.jalmedex.capeconnect.soap.proxy.authenticator;

import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.wscall.WSCallRequest;
import com.jalmedex.capeconnect.wscall.WSCallResponse;

import java.util.Properties;

import javax.xml.rpc.handler.soap.SOAPMessageContext;

/**
 * This describes the authenticator interface. Authenticators take information
 * about the end user and then adds information to the soap, protocol headers 
 * or message context in order to perform authentication.
 * 
 */
public interface Authenticator
	{
	/**
	 * Initializes this Authenticator with the username and credentials provided.
	 * @param username
	 * @param credentials
	 * @throws Exception
	 */
	void init(String username, char[] credentials) throws Exception;

    /**
     * Returns a Properties object containing the transport headers to send.
     * @return the transport headers. This value can be null
     * @throws Exception
     */
    Properties getTransportHeaders() throws Exception;

    /**
     * Called before the CCMessage corresponding to the WSCallRequest is created.
     * Allows a change to be made to the WSCallRequest before its CCMessage is created 
     * @param callRequest
     * @throws Exception
     */
    void beforeEncodeRequest(WSCallRequest callRequest) throws Exception;
    
    /**
     * Called after the CCMessage corresponding to the WSCallRequest is created, allowing changes to be made 
     * to the created CCMessage
     * @param requestMsg
     * @throws Exception
     */
    void afterEncodeRequest(CCMessage requestMsg) throws Exception;

    /**
     * Called after the SOAP message of the request is built, allowing SOAP headers to be added.
     * @param soapRequest
     * @throws Exception
     */
    void afterEncodeSoap(SOAPMessageContext soapRequest) throws Exception;

    /**
     * Called before the SOAP message of the response is decoded.
     * @param soapReply
     * @throws Exception
     */
    void beforeDecodeSoap(SOAPMessageContext soapReply) throws Exception;
    
    /**
     * Called before the WSCallResponse corresponding to the CCMessage response is constructed
     * Gives a chance to deal with SOAP faults by throwing an exception
     * @param responseMsg
     * @throws Exception
     */
    void beforeDecodeResponse(CCMessage responseMsg) throws Exception;
    
    /**
     * Called after the WSCallResponse corresponding to the CCMessage response is constructed.
     * Enables the WSCallResponse to be changed or disposed of by throwing an exception
     * @param callResponse
     * @throws Exception
     */
	void afterDecodeResponse(WSCallResponse callResponse) throws Exception;

    /**
     * Performs the login, if this Authenticator needs one, before requests are sent.
     * @throws Exception
     */
    void login() throws Exception;
	}
