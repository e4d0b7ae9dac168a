package com.jalmedex.capeconnect.soap.proxy.authenticator;

import com.jalmedex.capeconnect.api.call.WSCallRequest;
import com.jalmedex.capeconnect.api.call.WSCallResponse;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.api.message.CCMessage;
import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueException;

import java.net.URL;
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
	 * Sets the url of the server that this Authenticator is being used to communicate with.
	 * @param serverUrl
	 * @throws CCException
	 */
	void setServerUrl(URL serverUrl) throws CCException;
	
	/**
	 * Initializes this Authenticator with the username and credentials provided.
	 * @param username
	 * @param credentials
	 * @throws CCException
	 */
	void init(String username, char[] credentials) throws CCException;

	/**
     * Returns an array of CCValue that will be inserted into the SOAP header.
     * @return - An array of CCValue contaning SOAP header XML. This value can
     * be null
     * @throws CCValueException
     */
    CCValue[] getSoapHeaders() throws CCValueException;
    
    /**
     * Returns a Properties object containing the transport headers to send.
     * @return the transport headers. This value can be null
     * @throws CCException
     */
    Properties getTransportHeaders() throws CCException;

    /**
     * Called before the CCMessage corresponding to the WSCallRequest is created.
     * Allows a change to be made to the WSCallRequest before its CCMessage is created 
     * @param callRequest
     * @throws CCException
     */
    void beforeEncodeRequest(WSCallRequest callRequest) throws CCException;
    
    /**
     * Called after the CCMessage corresponding to the WSCallRequest is created, allowing changes to be made 
     * to the created CCMessage
     * @param requestMsg
     * @throws CCException
     */
    void afterEncodeRequest(CCMessage requestMsg) throws CCException;
    
    /**
     * Called before the WSCallResponse corresponding to the CCMessage response is constructed
     * Gives a chance to deal with SOAP faults by throwing an exception
     * @param responseMsg
     * @throws CCException
     */
    void beforeDecodeResponse(CCMessage responseMsg) throws CCException;
    
    /**
     * Called after the WSCallResponse corresponding to the CCMessage response is constructed.
     * Enables the WSCallResponse to be changed or disposed of by throwing an exception
     * @param callResponse
     * @throws CCException
     */
	void afterDecodeResponse(WSCallResponse callResponse) throws CCException;

    /**
     * Called before the SOAP message of a request of the newer call core is built.
     * Allows a change to be made to the WSCallRequest, or a login before the first call
     * @param callRequest
     * @throws Exception
     */
    void beforeEncodeRequest(com.jalmedex.capeconnect.wscall.WSCallRequest callRequest) throws Exception;

    /**
     * Called after the SOAP message of the request is built, allowing SOAP headers to be added.
     * @param soapRequest
     * @throws Exception
     */
    void afterEncodeSoap(SOAPMessageContext soapRequest) throws Exception;

    /**
     * Called after the message of a request of the newer call core is created
     * @param requestMsg
     * @throws Exception
     */
    void afterEncodeRequest(com.jalmedex.capeconnect.message.CCMessage requestMsg) throws Exception;

    /**
     * Called before the message of a response of the newer call core is decoded
     * @param responseMsg
     * @throws Exception
     */
    void beforeDecodeResponse(com.jalmedex.capeconnect.message.CCMessage responseMsg) throws Exception;

    /**
     * Called before the SOAP message of the response is decoded.
     * @param soapReply
     * @throws Exception
     */
    void beforeDecodeSoap(SOAPMessageContext soapReply) throws Exception;

    /**
     * Called after the response of the newer call core is constructed
     * @param callResponse
     * @throws Exception
     */
    void afterDecodeResponse(com.jalmedex.capeconnect.wscall.WSCallResponse callResponse) throws Exception;

    /**
     * Performs the login, if this Authenticator needs one, before requests are sent.
     * @throws Exception
     */
    void login() throws Exception;
	}
