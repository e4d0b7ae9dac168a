package com.jalmedex.capeconnect.soap.impl;

import com.jalmedex.capeconnect.application.ApplicationContext;
import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.application.metadata.ArgumentInfo;
import com.jalmedex.capeconnect.application.metadata.BindingInfo;
import com.jalmedex.capeconnect.application.metadata.InputOutputInfo;
import com.jalmedex.capeconnect.application.metadata.OperationInfo;
import com.jalmedex.capeconnect.application.metadata.ServiceInfo;
import com.jalmedex.capeconnect.application.metadata.Style;
import com.jalmedex.capeconnect.soap.ArgumentSerializationHelper;
import com.jalmedex.capeconnect.soap.ArgumentSerializationHelperFactory;
import com.jalmedex.capeconnect.soap.RequestUri;
import com.jalmedex.capeconnect.soap.SoapDecoderEncoder;
import com.jalmedex.capeconnect.soap.saaj.CCSoapBody;
import com.jalmedex.capeconnect.soap.saaj.CCSoapElement;
import com.jalmedex.capeconnect.soap.saaj.CCSoapEnvelope;
import com.jalmedex.capeconnect.soap.saaj.CCSoapFault;
import com.jalmedex.capeconnect.soap.saaj.CCSoapMessage;
import com.jalmedex.capeconnect.soap.saaj.SAAJConstants;
import com.jalmedex.capeconnect.soap.saaj.SAAJUtils;
import com.jalmedex.capeconnect.soap.v11.encoding.SoapEncXmlReaderImpl;
import com.jalmedex.capeconnect.soap.v11.encoding.SoapEncXmlWriterImpl;
import com.jalmedex.capeconnect.transport.Endpoint;
import com.jalmedex.capeconnect.wscall.WSCall;
import com.jalmedex.capeconnect.wscall.WSCallRequest;
import com.jalmedex.capeconnect.wscall.WSCallResponse;
import com.jalmedex.capeconnect.wscall.impl.WSCallRequestImpl;
import com.jalmedex.capeconnect.wscall.impl.WSCallResponseImpl;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.serialization.xml.XmlWriter;
import com.jalmedex.serialization.xml.dom.XmlReaderImpl;
import com.jalmedex.serialization.xml.dom.XmlWriterImpl;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.utils.assertion.Assert;
import com.jalmedex.utils.exception.SOAPExceptionImpl;
import com.jalmedex.xml.dom.CCElement;

import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.Service;
import javax.xml.rpc.encoding.TypeMapping;
import javax.xml.rpc.encoding.TypeMappingRegistry;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;
import javax.xml.soap.Text;

/**
 * The <code>SoapDecoderEncoderImpl</code> converts SOAP messages into {@link
 * WSCall}s and vice versa.
 *
 */
public class SoapDecoderEncoderImpl implements SoapDecoderEncoder {
    /** Logger */
    private static final Logger logger = LogControl.getLogger(SoapDecoderEncoder.class);
    /** I18n */
    private static final I18NHelper resources = I18NHelper.getInstance(SoapDecoderEncoderImpl.class);
    /** The property name for disabling multi-reference. */
    public static final String PROP_DISABLE_MREF = "soapenc.disableMultirefs";
    /** The property name for using the default namespace. */
    public static final String PROP_USE_DEFAULT_NS = "docstyle.useDefaultNS";
    /** The property name for disabling writing of the xsi:type attribute. */
    public static final String PROP_DISABLE_XSITYPE = "writer.disableXsiType";
    /** The property name for enabling strict SOAPAction handling. */
    public static final String PROP_STRICT_SOAP_ACTION = "enable.strict.soapaction";

    static {
        // Initialize attachment support through this class's loader; any failure is ignored.
        try {
            Class.forName("com.jalmedex.capeconnect.attachments.AttachmentInitializer", true,
                    SoapDecoderEncoderImpl.class.getClassLoader());
        } catch (Throwable t) {
            // attachment support is optional
        }
    }

    /** Whether a SOAPAction mismatch is an error rather than a warning */
    private boolean doStrictSoapActionCheck;
    /** Whether a single document-style argument uses the default namespace */
    private boolean doUseDefaultNS;
    /** Whether multi-reference encoding is disabled */
    private boolean disableMultirefs;
    /** Whether xsi:type attributes are written */
    private boolean doWriteXsiType;
    /** The object that encodes and decodes SOAP Exceptions */
    private SoapFaultDecoderEncoder soapFaultDecoderEncoder;

    public SoapDecoderEncoderImpl(ApplicationContext appContext) {
        soapFaultDecoderEncoder = new SoapFaultDecoderEncoder(appContext);
        Map initParams = appContext.getInitParams();
        doStrictSoapActionCheck = TypeUtils.getboolean(initParams.get(PROP_STRICT_SOAP_ACTION), false);
        // Inverted flag: xsi:type is written by default and turned off by the property. The other
        // three flags default to off.
        doWriteXsiType = !TypeUtils.getboolean(initParams.get(PROP_DISABLE_XSITYPE), false);
        doUseDefaultNS = TypeUtils.getboolean(initParams.get(PROP_USE_DEFAULT_NS), false);
        disableMultirefs = TypeUtils.getboolean(initParams.get(PROP_DISABLE_MREF), false);
    }

    /**
     * Converts a SOAPMessage to a WSCall.
     *
     * @param   soapCtx a SOAP request or response
     * @param   isRequest if <code>true</code>, then it is a SOAPRequest;
     *          otherwise, it is a SOAPResponse
     * @return a {@link WSCall} object that represents the <code>soapCtx</code>
     * @throws SOAPException if the SOAPMessage object cannot be converted to
     *         a {@link WSCall} object
     */
    public WSCall soapToCall(SOAPMessageContext soapCtx, boolean isRequest) throws SOAPException {
        if (isRequest) {
            return requestToCall(soapCtx);
        } else {
            return responseToCall(soapCtx);
        }
    } // end soapToCall(SOAPMessageContext, boolean)

    /**
     * Converts a {@link WSCall} to a SOAPMessage.
     *
     * @param   aCall the {@link WSCall} object to be converted
     * @return a SOAP request or response
     * @throws SOAPException cannot convert the {@link WSCall} object to a SOAPMessage
     */
    public SOAPMessageContext callToSoap(WSCall aCall) throws SOAPException {
        CallContext callCtx = aCall.getCallContext();
        SOAPMessageContext soapCtx = (SOAPMessageContext) callCtx;
        boolean isRequest = aCall.isRequest();
        CCSoapMessage incomingMsg = (CCSoapMessage) callCtx.getProperty("_m_");
        // A request is built from scratch and has no incoming message under "_m_"; a response must
        // carry the request's message there. Any other combination fails this assertion.
        Assert.Invariant((isRequest == (incomingMsg == null)), "call2Soap isRequest but _incomingMsg not null");
        if (!isRequest) {
            // The request message is kept on the context under "_m_r_" while the response is
            // built.
            soapCtx.setProperty("_m_r_", incomingMsg);
            WSCallResponse callResponse = (WSCallResponse) aCall;
            // One-way operations send no reply, so the context is returned with a null message and
            // nothing is serialized.
            if (callResponse.getRequest().isOneWay()) {
                soapCtx.setMessage(null);
                return soapCtx;
            }
            // A failed call is sent as a SOAP fault instead of an argument body.
            if (callResponse.errorOccurred()) {
                return errorToSoap(soapCtx, callResponse.getThrowable());
            }
            /* Else its a valid response and we fall into code below */
        }

        try {
            OperationInfo op = (OperationInfo) soapCtx.getProperty("_op_");
            // A response is built with the same SAAJ constants as the request it answers; a new
            // request uses the defaults.
            SAAJConstants constants = (incomingMsg == null) ? SAAJUtils.DEFAULT_CONSTANTS : incomingMsg.getConstants();
            CCSoapMessage resultMsg = new CCSoapMessage(constants);
            CCSoapBody soapBody = (CCSoapBody) resultMsg.getSOAPPart().getEnvelope().getBody();
            CCElement bodyElement = soapBody.getCCElement();
            
            ApplicationContext appCtx = callCtx.getApplicationContext();
            Service service = appCtx.getService();
            TypeMappingRegistry typeRegistry = service.getTypeMappingRegistry();
            InputOutputInfo inputOrOutput = (isRequest ? op.getInput() : op.getOutput());
            // A null encoding becomes the empty string, which means literal. The type mapping is
            // looked up by that same string.
            String encodingStyle = StringUtils.normalizeToEmpty(inputOrOutput.getEncoding(), false);
            TypeMapping typeMapping = typeRegistry.getTypeMapping(encodingStyle);
            XmlWriter writer = null;
            boolean soapEnc = (encodingStyle.length() > 0);
            // The multi-reference writer is used only for SOAP-encoded messages with multirefs
            // enabled. Literal messages always get the plain writer.
            if (soapEnc && (!disableMultirefs)) {
                writer = new SoapEncXmlWriterImpl(bodyElement, typeMapping, bodyElement);
            }
            if (writer == null) {
                writer = new XmlWriterImpl(bodyElement, typeMapping);
            }

            if (soapEnc) {
                Name encodingStyleName = constants.getEncodingStyleName();
                // The encodingStyle attribute name depends on the SOAP version's constants.
                // Literal bodies get no such attribute.
                writer.addAttribute(new QName(encodingStyleName.getURI(), encodingStyleName.getLocalName()), encodingStyle);
            }

            // Writing xsi:type is on unless "writer.disableXsiType" is set.
            writer.setWriteXsiType(doWriteXsiType);

            /* RPC style wraps the arguments in an operation element. */
            Style style = op.getStyle();

            if (style == Style.RPC) {
                String opName = op.getName();
                String ns = inputOrOutput.getNamespace();

                // The "methodns" prefix is declared only for a non-empty namespace, so an
                // operation with no namespace gets an unqualified wrapper.
                if ( ! StringUtils.isNullOrEmpty(ns, false)) {
                    writer.addNamespacePrefix("methodns", ns);
                }
                /* start the body element, will be closed at end of this method */
                writer.startElement(new QName(ns, (isRequest ? opName : (opName + "Response"))));
            }
            else
            { // use the default namespace for this element when serializing, if requested.
                ArgumentInfo[] argInfos = inputOrOutput.getArgs();
                // The default namespace is declared only for exactly one argument with the
                // property on. An argument with an empty namespace adds nothing.
                if (argInfos.length == 1 && doUseDefaultNS) {
                    QName argName = argInfos[0].getXmlName();
                    if (argName.getNamespaceURI().length() > 0) {
                        writer.addNamespacePrefix("", argName.getNamespaceURI());
                    }
                }
            }
            //Write the arguments from within the body element
            serializeArgs(appCtx, aCall, op, resultMsg, writer, encodingStyle, inputOrOutput);
            if (style == Style.RPC) {
                writer.endElement();
            }

            soapCtx.setMessage(resultMsg);
        }
        catch (SOAPException se) {
            throw se;
        } catch (SerializationException e) {
            String msg = resources.msg("soapdecoder.error.serializing_call_to_soap", e.getMessage());
            if (logger.isDebugEnabled()) {
                logger.debug(msg, e);
            }
            // Other failures become SOAP exceptions carrying the cause; details are logged only at
            // debug level.
            throw new SOAPExceptionImpl(msg, e);
        } catch (Exception e) {
            String msg = resources.msg("soapdecoder.error.call_to_soap", e.getMessage());
            if (logger.isDebugEnabled()) {
                logger.debug(msg, e);
            }
            throw new SOAPExceptionImpl(msg, e);
        }
        // The same context object passed in through the call is returned, now holding the new
        // message.
        return soapCtx;
    } // end callToSoap(WSCall)

    /**
     * Create a WSCallRequest from a SOAP Message.
     *
     * @param   soapCtx is the incoming SOAP message being decoded
     * @return  a WSCallRequest
     * @throws  SOAPException if any SOAP-related problem occurs
     */
    private WSCallRequest requestToCall(SOAPMessageContext soapCtx) throws SOAPException {
        CCSoapMessage soapMessage = (CCSoapMessage) soapCtx.getMessage();
        SOAPBody body = soapMessage.getSOAPPart().getEnvelope().getBody();

        //Find the application that was picked up by the routing
        ApplicationContext appCtx = (ApplicationContext) soapCtx.getProperty("_a_c_");
        String appName = appCtx.getApplicationName();

        //Find the operation name
        ServiceInfo serviceInfo = appCtx.getServiceInfo();
        // Without service metadata no operation can be resolved. The error names the receiving
        // endpoint's URI, or a placeholder when none is recorded.
        if (serviceInfo == null) {
            // Get the endpoint that the soap arrived on
            CallContext callContext = (CallContext) soapCtx;
            Endpoint receivedOnEndpoint = (Endpoint) callContext.getProperty("_r_e");
            String endpointStr = (receivedOnEndpoint == null
                    ? resources.msg("soapdecoder.extra.no_endpoint")
                    : receivedOnEndpoint.getUri());
            throw new SOAPException(resources.msg("soapdecoder.error.no_app_for_endpoint", endpointStr));
        }

        OperationInfo operation = null;
        QName methodName = null;
        CCSoapElement methodElement = (CCSoapElement) getOperationElement(body);
        // The operation element's qualified name is the key for the operation lookup.
        if (methodElement != null) { // body has an operation name element
            Name jaxName = methodElement.getElementName();
            methodName = new QName(jaxName.getURI(), jaxName.getLocalName());
        }
        else { // is it a doc/lit, 1 operation location?
            // With no element in the body, the first binding (in iterator order) whose only
            // operation is document style is taken. A binding with two or more operations, or an
            // RPC one, never matches this way.
            Iterator iterator = serviceInfo.getBindings();
            while (iterator.hasNext() && (operation == null)) {
                BindingInfo bindingInfo = (BindingInfo) iterator.next();
                Iterator iter = bindingInfo.getOperations();
                OperationInfo firstOpInfo = (OperationInfo) iter.next();
                if (firstOpInfo != null && !iter.hasNext()) { // there is only 1 operation in this binding
                    // Only if the style is doc/lit can the empty operation name match it.
                    if (firstOpInfo.getStyle() == Style.DOCUMENT) { // then we have a match with doc/lit style binding
                        operation = firstOpInfo;
                    }
                }
            }
            if (operation == null) { // no single document-style operation matched
                // Falls back to looking up the operation registered under the no-argument name.
                methodName = BindingInfo.QNAME_NO_ARGS;
            }
        }

        if (operation == null) {
            // Reached with the element's qualified name, or with the no-argument name; skipped
            // when the single-operation scan already matched.
            operation = serviceInfo.findOperation(methodName);
        }
        if (operation == null) {
            throw new SOAPException(resources.msg("soapdecoder.error.no_op_match", appName,
                    (methodName == null ? resources.msg("unknown") : methodName.toString())));
        }
        // callToSoap, responseToCall and errorToSoap read the operation back from "_op_", so it
        // must be stored before any of them runs for this context.
        soapCtx.setProperty("_op_", operation);

        // The expected SOAPAction comes from the operation, so this check can only run once the
        // operation is resolved.
        checkSoapAction(appName, soapCtx, operation);

        WSCallRequest result = new WSCallRequestImpl(appName, operation.isOneWay(), (CallContext) soapCtx,
                operation.getBindingInfo().getInterfaceName(), operation.getMethodInfo());

        // Decode the request arguments into the call
        InputOutputInfo inputOutputInfo = operation.getInput();
        // The operation element may be null here, as with an empty document-style body; argument
        // decoding then gets no reader.
        deserializeArgs(appCtx, operation, result, soapMessage, inputOutputInfo, methodElement);

        return result;
    }

    /**
     * Create a WS-Call Response Context for the request.
     *
     * @param soapCtx  is the SOAP context for the SOAP incoming response
     * @return  a WSCallResponse
     * @throws  javax.xml.soap.SOAPException if any SOAP-related problem occurs
     */
    private WSCallResponse responseToCall(SOAPMessageContext soapCtx) throws SOAPException {
        ApplicationContext appCtx = (ApplicationContext) soapCtx.getProperty("_a_c_");
        // The operation must already be stored under "_op_" on this context.
        OperationInfo operation = (OperationInfo) soapCtx.getProperty("_op_");

        WSCallResponse result = new WSCallResponseImpl(appCtx.getApplicationName());
        result.setCallContext((CallContext) soapCtx);
        String intfName = operation.getBindingInfo().getInterfaceName();
        result.setInterfaceName(intfName);

        CCSoapMessage soapMessage = (CCSoapMessage) soapCtx.getMessage();
        // With no response message, the result has neither arguments nor a throwable.
        if (soapMessage != null) {
            SOAPPart part = soapMessage.getSOAPPart();
            CCSoapEnvelope envelope = (CCSoapEnvelope) part.getEnvelope();
            SOAPBody body = envelope.getBody();

            // Resolve SOAP response faults
            SOAPFault fault = body.getFault();
            if (fault != null) {
                if (soapCtx == null) {
                    result.setThrowable(null);
                } else {
                    // A fault is turned into the result's throwable, and the body is not read for
                    // arguments.
                    Throwable throwable = soapFaultDecoderEncoder.decodeSoapFault(fault, appCtx, operation);
                    result.setThrowable(throwable);
                }
            } else {
                CCSoapElement methodElement = (CCSoapElement) getOperationElement(body);
                InputOutputInfo inputOutputInfo = operation.getOutput();
                deserializeArgs(appCtx, operation, result, soapMessage, inputOutputInfo, methodElement);
            }
        }

        return result;
    }

    /**
     * Transform a Throwable into a SOAPFault element.
     *
     * @param   soapRequestMsgCtx the message context that receives the fault message
     * @param   anError the error to encode as a SOAP fault
     * @return  the message context, now holding a soap fault within its soap body element
     * @throws  javax.xml.soap.SOAPException if any SOAP-related problem occurs
     */
    public SOAPMessageContext errorToSoap(SOAPMessageContext soapRequestMsgCtx, Throwable anError)
            throws SOAPException {
        if (logger.isDebugEnabled()) {
            logger.debug("errorToSoap(SOAPMessageContext)", anError);
        }

        CallContext callCtx = (CallContext) soapRequestMsgCtx;
        ApplicationContext appCtx = callCtx.getApplicationContext();
        OperationInfo operation = (OperationInfo) soapRequestMsgCtx.getProperty("_op_");
        // The fault message uses the default SAAJ constants rather than those of the incoming
        // message.
        SOAPMessage message = new CCSoapMessage();
        SOAPEnvelope envelope = message.getSOAPPart().getEnvelope();
        // The message is attached before the fault is added, so the context holds the fault once
        // encoding finishes.
        soapRequestMsgCtx.setMessage(message);
        SOAPBody body = envelope.getBody();
        CCSoapFault fault = (CCSoapFault) body.addFault();
        SAAJConstants saajConstants = fault.getConstants();

        // Encode the Exception as a SOAP fault
        soapFaultDecoderEncoder.encodeSoapFault(fault, anError, saajConstants, appCtx, operation);

        return soapRequestMsgCtx;
    }

    /**
     * Deserialize the body elements for this message.
     *
     * @param   appCtx type information for matching
     * @param   operation the metadata describing this operation
     * @param   aCall The WSCall instance within which to store the values found
     * @param   soapMessage The message that contains the body
     * @param   inputOutputInfo the metadata used to deserialize the body of the message
     * @param   methodElement the body element to deserialize
     * @throws  SOAPException if a problem occurs
     */
    protected void deserializeArgs(ApplicationContext appCtx, OperationInfo operation, WSCall aCall,
                                   SOAPMessage soapMessage, InputOutputInfo inputOutputInfo,
                                   CCSoapElement methodElement) throws SOAPException {
        Service service = appCtx.getService();
        TypeMappingRegistry typeRegistry = service.getTypeMappingRegistry();

        String encodingStyle = StringUtils.normalizeToEmpty(inputOutputInfo.getEncoding(), false);
        TypeMapping typeMapping = typeRegistry.getTypeMapping(encodingStyle);
        // An encoding with no registered type mapping cannot be decoded and is rejected with the
        // encoding named.
        if (typeMapping == null) {
            throw new SOAPException(resources.msg("soapdecoder.error.encoding", encodingStyle));
        }
        ArgumentSerializationHelper helper = ArgumentSerializationHelperFactory.getInstance().getHelper(inputOutputInfo.getMessageType());
        // The helper is picked by message type and must be initialised before use.
        helper.init(appCtx, soapMessage, operation);
        XmlReader reader = null;
        try {
            // With no operation element the reader stays null and is passed to the helper that
            // way.
            if (methodElement != null) {
                CCElement rootElement;
                // RPC arguments sit inside the operation element. Document-style arguments are the
                // body's own children, so reading starts at the parent, the Body.
                if (operation.getStyle() == Style.RPC) {
                    rootElement = methodElement.getCCElement();
                }
                else {
                    rootElement = ((CCSoapElement) methodElement.getParent()).getCCElement();
                }
                // An empty encoding means literal and gets the plain reader. Any other value is
                // read as SOAP-encoded.
                reader = (encodingStyle.length() == 0) ? new XmlReaderImpl(rootElement, typeMapping)
                        : new SoapEncXmlReaderImpl(rootElement, typeMapping);
            }
            helper.deserializeArgs(reader, aCall, methodElement, inputOutputInfo, encodingStyle);
        } catch (SerializationException e) {
            // Serialization errors surface as SOAP exceptions keeping the original cause.
            throw new SOAPExceptionImpl(e.getMessage(), e);
        }
    }

    /**
     * Write the Java call into a SOAP body.
     *
     * @param   appCtx type information for serialization
     * @param   aCall contains the request or response arguments for this operation
     * @param   opInfo The metadata describing this operation
     * @param   soapMsg The SOAP request or response to modify to contain call arguments
     * @param   writer The Capeconnect dom writer instance
     * @param   encodingStyle Identifies this message for serialization
     * @param   inputOutputInfo The input or output of the remote service to be called
     * @throws  SerializationException if a serialization problem occurs writing the message body
     */
    protected void serializeArgs(ApplicationContext appCtx, WSCall aCall, OperationInfo opInfo, SOAPMessage soapMsg,
                                 XmlWriter writer, String encodingStyle,
                                 InputOutputInfo inputOutputInfo) throws SerializationException, SOAPException {
        ArgumentSerializationHelper helper = ArgumentSerializationHelperFactory.getInstance().getHelper(inputOutputInfo.getMessageType());
        // Serialization uses the same helper choice and initialisation as deserializeArgs.
        helper.init(appCtx, soapMsg, opInfo);
        helper.serializeArgs(writer, aCall, encodingStyle, inputOutputInfo);
    }

    /**
     * This method looks for the appropriate element corresponding to the operation name.
     *
     * @param body the SOAP body to search
     * @return the operation element, or <code>null</code> if none is found
     */
    private SOAPElement getOperationElement(SOAPBody body) {
        SOAPElement result = null;

        SAAJConstants soapConstants = ((CCSoapBody) body).getConstants();

        Name rootName = soapConstants.getRootName();
        Iterator children = body.getChildElements();
        while (children.hasNext()) {
            Object child = children.next();

            // Whitespace and other text nodes between body entries are never candidates.
            if (child instanceof Text) {
                continue;
            }

            // With a root attribute name, an element whose root value parses as true wins at once.
            // The first element with no root attribute is kept as a fallback. Elements whose root
            // value is false are never picked. For children A(root=0), B(no attribute), C(root=1)
            // the result is C; without C it is B. An empty body, or one with only text, yields
            // null.
            if (rootName == null) {
                // When this SOAP version defines no root attribute, the first element child is
                // taken as is.
                result = (SOAPElement) child;
                break;
            }

            SOAPElement candidateElement = (SOAPElement) child;
            String rootValue = candidateElement.getAttributeValue(rootName);
            if (rootValue == null) {
                if (result == null) {
                    result = candidateElement;
                }
            } else {
                boolean rootBool = TypeUtils.getboolean(rootValue);
                if (rootBool) {
                    result = candidateElement;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Checks for a matching soapAction.
     *
     * @param   appName name of the deployed application that is checking
     * @param   soapCtx the incoming message context
     * @param   operation the metadata for the message to be processed
     * @throws  SOAPException the property {@link #PROP_STRICT_SOAP_ACTION}
     *          is <code>true</code> and the soapAction was not as expected
     */
    private void checkSoapAction(String appName, SOAPMessageContext soapCtx, OperationInfo operation) throws SOAPException {
        String expectedSoapAction = operation.getSoapAction();
        RequestUri requestUri = (RequestUri) soapCtx.getProperty("_r_u_");
        if (logger.isDebugEnabled()) {
            logger.debug("requestToCall() SOAPAction: Actual='" + requestUri + "' Expected='" + expectedSoapAction + "'");
        }
        String error = null;

        // A missing request URI is an error only if the operation declares an action. A present
        // URI must match the expected action unless it is the wildcard. Both null passes silently.
        if (requestUri == null && expectedSoapAction != null) {
            error = resources.msg("soapdecoder.error.missing.requesturi");
        } else if ((requestUri != null && !requestUri.matches(expectedSoapAction) && !requestUri.equals(RequestUri.WILDCARD))) {
            error = resources.msg("soapdecoder.error.soapaction",
                    new Object[]{appName, operation.getName(), expectedSoapAction, requestUri.toString()});
        }

        if (error != null) {
            // In strict mode a mismatch rejects the request; otherwise it is only logged and
            // decoding goes on.
            if (doStrictSoapActionCheck) {
                throw new SOAPException(error);
            } else {
                /* Log as a warning. */
                logger.warning(error);
            }
        }
    }
    
}
