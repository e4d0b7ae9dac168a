/*
 * Decodes an incoming SOAP reply for one known operation and hands its outcome to an
 * AsyncResponse. The constructor fixes the response holder, the application context and the
 * operation. processSoapCall stores the operation and context in the SOAP context under "_op_" and
 * "_a_c_", decodes the message into a WSCallResponse, and splits its parameters into a return
 * value and a map of the other outputs keyed by part name. Decoding errors and parameter failures
 * are passed to the response as an exception rather than thrown. getResult returns the same
 * response object the caller supplied.
 */
package com.jalmedex.ws.addressing.runtime.handlers;

import com.jalmedex.capeconnect.application.ApplicationContext;
import com.jalmedex.capeconnect.application.metadata.ArgumentInfo;
import com.jalmedex.capeconnect.application.metadata.InputOutputInfo;
import com.jalmedex.capeconnect.application.metadata.OperationInfo;
import com.jalmedex.capeconnect.soap.SoapDecoderEncoder;
import com.jalmedex.capeconnect.soap.SoapMessageProcessor;
import com.jalmedex.capeconnect.soap.impl.SoapDecoderEncoderImpl;
import com.jalmedex.capeconnect.soap.proxy.AsyncResponse;
import com.jalmedex.capeconnect.wscall.WSCallException;
import com.jalmedex.capeconnect.wscall.WSCallResponse;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPException;

public class SOAPCallbackProcessor implements SoapMessageProcessor {
    /**
     * Receives either the return values or an exception from processSoapCall; the caller reads it
     * back through getResult.
     */
    private final AsyncResponse response;
    private final OperationInfo operation;
    private final ApplicationContext appCtx;


    public SOAPCallbackProcessor(AsyncResponse response, ApplicationContext appCtx, OperationInfo op) {
        this.response = response;
        this.operation = op;
        this.appCtx = appCtx;
    }

    public SOAPMessageContext processSoapCall(SOAPMessageContext soapContext) throws javax.xml.soap.SOAPException {

        soapContext.setProperty("_op_", operation);   // must set any miss properties that are need for decoding
        soapContext.setProperty("_a_c_", appCtx);   // must set any miss properties that are need for decoding

        SoapDecoderEncoder enc = new SoapDecoderEncoderImpl(appCtx);
        WSCallResponse callResponse = (WSCallResponse) enc.soapToCall(soapContext, false);
        // A decoding error ends processing here: the throwable goes to the response, and no return
        // values are set.
        if ( callResponse.errorOccurred()) {
            this.response.setException(callResponse.getThrowable());
            return soapContext;
        }

        InputOutputInfo output = operation.getOutput();
        ArgumentInfo[] args = output.getArgs();

        Object returnValue = null;
        Map inout = Collections.EMPTY_MAP;
        try {
            ArgumentInfo returnArg = operation.getReturnArg();

            // Parameters are matched to output arguments by position, so parameter i belongs to
            // args[i]. The parameter whose ArgumentInfo is the same object as the return argument
            // (an identity check) becomes the return value, and every other one goes into the map.
            // For example, args [ret, a, b] give the return value p0 and the map {a=p1, b=p2}.
            int paramCount = callResponse.getParameterCount();
            for ( int i=0; i < paramCount; i++) {
                Object param = callResponse.getParameter(i);
                if ( args[i] == returnArg)
                    returnValue = param;
                else {
                    // The map is created only when the first non-return output appears. An
                    // operation with only a return value therefore passes the immutable
                    // Collections.EMPTY_MAP.
                    if ( inout == Collections.EMPTY_MAP)
                        inout = new HashMap(11);
                    inout.put(args[i].getPartName(), param);
                }
            }
            this.response.setReturnValues(returnValue, inout);
        }
        catch (WSCallException e) {
            this.response.setException(e);
        }
        return soapContext;
    }

    public SOAPMessageContext encodeError(SOAPMessageContext requestMsgContext, Exception exception) throws SOAPException {
        return null;
    }

    public AsyncResponse getResult() {
        return response;
    }

    public OperationInfo getOperation() {
        return operation;
    }

    public ApplicationContext getAppCtx() {
        return appCtx;
    }
}
