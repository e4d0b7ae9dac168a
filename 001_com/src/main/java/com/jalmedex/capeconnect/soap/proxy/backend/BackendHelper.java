package com.jalmedex.capeconnect.soap.proxy.backend;

import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.application.metadata.OperationInfo;
import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.wscall.WSCallException;
import com.jalmedex.capeconnect.wscall.WSCallRequest;
import com.jalmedex.capeconnect.wscall.WSCallResponse;

import java.rmi.RemoteException;
import java.util.Map;
import java.util.Properties;

import javax.xml.rpc.handler.soap.SOAPMessageContext;

/**
 * A collection of methods that a call backend requires.
 *
 */
public interface BackendHelper {
    /**
     * Returns the associated client-side backend info.
     * @return The backend info; never returns null.
     */
    public BackendInfo $_getBackendInfo();

    /**
     * Processes the response SOAP message context.
     * @param callContext The call context.
     * @param soapMessage The soap message context; might be null.
     * @param isInterceptors Set to true if the soapMessage comes from a SOAP
     * interceptor.
     * @return The processed soap message context; might be null.
     * @throws Exception If that went wrong.
     */
    public SOAPMessageContext $_processSoapMessage(CallContext callContext,
            SOAPMessageContext soapMessage, boolean isInterceptors)
    throws Exception;

    /**
     * Calls the SOAP interceptors.
     * @param outboundMessage The outbound flag.
     * @param connectionId The connection identifier.
     * @param soapMessage The soap message context.
     * @throws Exception If that went wrong.
     */
    public int $_callSoapInterceptors(boolean outboundMessage, int connectionId,
            SOAPMessageContext soapMessage)
    throws Exception;

    /**
     * Returns custom transport headers - or null if there are none to set.
     * @return The custom transport headers; might be null.
     */
    public Properties $_getCustomTransportHeaders();

    /**
     * Creates a WSCallRequest.
     *
     * @param op       the operation info
     * @param callCtx  the CallContext
     * @return         the WSCallRequest
     * @throws WSCallException if the call can not be made
     */
    public WSCallRequest $_createRequest(OperationInfo op,
            CallContext callCtx, Map parameters)
    throws WSCallException;

    /**
     * Converts a WSCallResponse to the object that represents the return value.
     *
     * @param response  the WSCallResponse
     * @return          the value object
     * @throws WSCallException if the WSCallResponse can not be
     *                         converted to a return value
     */
    public Object $_convertResponse(WSCallResponse response, OperationInfo op,
            Class expectedClass, Map dataTypeMap)
    throws WSCallException;

    /**
     * Converts an invocation error on the server side into a meaningful
     * application exception.
     *
     * @param  t  the invocation error
     * @return kind of Exception
     */
    public Throwable $_convertError(Throwable t);

    /**
     * Does the actual sending and receiving.
     * @param request The call or soap request.
     * @param encoding The encoding desired for the response.
     * @return The response; or null if there is none.
     * @throws RemoteException if the call failed at the transport level.
     */
    public CCMessage $_doSend(CCMessage request, boolean encoding) throws RemoteException;

    /**
     * Fired just after encoding the call request into a soap message context.
     * @param request The call request.
     * @return The soap message context; might be null.
     * @throws Exception If that went wrong.
     */
    public SOAPMessageContext $_encodeCallRequestToSoap(WSCallRequest request) throws Exception;

    /**
     * Fired just after encoding a soap message context.
     * @param callContext The call context.
     * @param soap The soap message context.
     * @return The call message; might not be null.
     * @throws Exception If that went wrong.
     */
    public CCMessage $_encodeSoapToText(CallContext callContext, SOAPMessageContext soap)
    throws Exception;

    /**
     * Fired just after decoding a request.
     * @param request The call message.
     * @return The soap message; might not be null.
     * @throws Exception If that went wrong.
     */
    public SOAPMessageContext $_decodeTextToSoap(CCMessage request) throws Exception;

    /**
     * Fired just before decoding a soap message context into a call response.
     * @param soap The soap message context.
     * @return The call response; might not be null.
     * @throws Exception If that went wrong.
     */
    public WSCallResponse $_decodeSoapToCallResponse(SOAPMessageContext soap) throws Exception;
}
