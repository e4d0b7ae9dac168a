/*
 * Handles WS-Addressing headers on the service side of a JAX-RPC handler chain. handleRequest
 * reads the addressing headers from the incoming SOAP message, validates them and stores them as
 * "wsa.request.properties". handleResponse later uses that stored value to build reply headers,
 * unless "wsa.response.headers" is already set, and writes them into the outgoing message. The
 * response path therefore needs handleRequest to have run on the same message context first.
 * handleFault reuses the response path, and the static block loads two binding factory classes
 * when the class initializes.
 */
package com.jalmedex.ws.addressing.runtime.handlers;

import com.jalmedex.capeconnect.application.metadata.OperationInfo;
import com.jalmedex.utils.PropertySupport;
import com.jalmedex.utils.exception.JAXRPCExceptionImpl;
import com.jalmedex.ws.addressing.AddressingProperties;
import com.jalmedex.ws.addressing.AddressingProvider;
import com.jalmedex.ws.addressing.runtime.SOAPAddressingUtils;

import java.net.URI;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.GenericHandler;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPMessage;

public class ServerSOAPAddressingHandler extends GenericHandler {
    static Class soapBindingFactoryClass;
    static Class wsdlBindingFactoryClass;


    static {
        /* force classload in my classloader only at runtime if not already loaded */
        if (soapBindingFactoryClass == null)
            soapBindingFactoryClass = loadClass("com.jalmedex.ws.addressing.soap.SOAPAddressingBindingFactory");
        soapBindingFactoryClass.getName();

        if (wsdlBindingFactoryClass == null)
            wsdlBindingFactoryClass = loadClass("com.jalmedex.ws.addressing.wsdl.WSDLAddressingBindingFactory");
        wsdlBindingFactoryClass.getName();

    }

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError, which is an Error. A missing factory
     * class therefore fails initialization of this handler and is not caught by handlers that
     * catch only Exception.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


    public ServerSOAPAddressingHandler() {
        super();
    }


    /**
     * These names tell the JAX-RPC runtime which headers this handler understands.
     */
    public QName[] getHeaders() {
        return SOAPAddressingUtils.getUnderstoodHeaders();
    }


    public boolean handleRequest(MessageContext messageContext) {
        SOAPMessageContext soapCtx = (SOAPMessageContext) messageContext;
        AddressingProperties props;
        try {
            // When this returns null, nothing is stored, and the request passes on without
            // addressing properties.
            props = SOAPAddressingUtils.readMessageHeaders(soapCtx);
        }
        catch ( Exception e) {
            throw new JAXRPCExceptionImpl("failed reading WS-Addressing headers from message. Reason: " + e.getMessage(), e);
        }
        if ( props != null) {
            // Validation runs outside the try block, so its exception propagates as thrown and is
            // not wrapped in JAXRPCExceptionImpl.
            props.validate();  // throws if the headers are invalid
            messageContext.setProperty("wsa.request.properties", props);
        }

        return true;
    }


    public boolean handleResponse(MessageContext messageContext) {
        SOAPMessage message = ((SOAPMessageContext) messageContext).getMessage();
        if ( message == null)
            return true;  // nothing to write headers into

        AddressingProperties infoHeaders = (AddressingProperties) messageContext.getProperty("wsa.response.headers");
        try {
            if ( infoHeaders == null) {       // no response headers yet - build them as a reply to the request
                AddressingProperties requestHeaders = (AddressingProperties) messageContext.getProperty("wsa.request.properties");
                if ( requestHeaders == null)
                    return true;  // not an addressing request

                // The reply headers are created by the same provider that parsed the request.
                com.jalmedex.ws.addressing.AddressingProvider provider = requestHeaders.getProvider();
                infoHeaders = provider.newAddressingProperties(null);

                // the action is taken from the operation output in both the fault and the normal case
                boolean isFault = message.getSOAPBody().hasFault();
                OperationInfo op = (OperationInfo) messageContext.getProperty("_op_");
                PropertySupport props;
                if ( isFault)
                    props = op.getOutput();
                else
                    props = op.getOutput();
                // The action URI comes from the operation metadata. initializePropertiesAsReply
                // combines it with the request headers and the fault flag to fill infoHeaders.
                URI action = (URI) props.getProperty("wsa.action.uri");
                provider.initializePropertiesAsReply(infoHeaders, requestHeaders,
                                            provider.newAttributedURI(action), isFault);
                // The built headers are also stored in the context, so the value in
                // "wsa.response.headers" matches what is written into the message.
                infoHeaders.validate();
                messageContext.setProperty("wsa.response.headers", infoHeaders);
            }
            // else response headers already supplied are applied as they are

            SOAPAddressingUtils.applyMessageHeaders((SOAPMessageContext) messageContext, infoHeaders, true, false);
        }
        catch ( Exception e) {
            // Any failure in building, validating or writing, including a SOAPException from
            // reading the body, surfaces as JAXRPCExceptionImpl with the cause attached.
            throw new JAXRPCExceptionImpl("failed preparing and writing WS-Addressing response headers. Reason: " + e.getMessage(), e);
        }
        return true;
    }



    /**
     * Faults take the same path as normal responses, and handleResponse checks hasFault itself to
     * mark the reply as a fault.
     */
    public boolean handleFault(MessageContext messageContext) {
        return handleResponse(messageContext);
    }



}
