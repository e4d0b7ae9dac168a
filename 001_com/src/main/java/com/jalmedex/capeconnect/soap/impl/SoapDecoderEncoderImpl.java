/*
 * Converts SOAP messages held in a SOAPMessageContext into WSCall request or response objects, and
 * converts WSCall objects and errors back into SOAP messages. On the incoming side, soapToCall
 * dispatches to requestToCall or responseToCall. Each finds the operation element in the body,
 * resolves the SoapOperationInfo, and passes body and header readers to an
 * ArgumentSerializationHelper. On the outgoing side, callToSoap picks the message to write into,
 * builds a SOAP-encoded or plain XmlWriter on the body, wraps RPC arguments in an operation
 * element and lets the helper write them. The steps share state only through context properties:
 * "_op_" holds the operation, "_m_r_" the request message, "_resp_msg_" a prepared response and
 * "_sde_mt_" a one-time message-type override. All behaviour flags are read once, in the
 * constructor.
 */
package com.jalmedex.capeconnect.soap.impl;

import com.jalmedex.capeconnect.application.ApplicationContext;
import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.application.metadata.BindingInfo;
import com.jalmedex.capeconnect.application.metadata.InputOutputInfo;
import com.jalmedex.capeconnect.application.metadata.OperationInfo;
import com.jalmedex.capeconnect.application.metadata.ServiceInfo;
import com.jalmedex.capeconnect.soap.ArgumentSerializationHelper;
import com.jalmedex.capeconnect.soap.ArgumentSerializationHelperFactory;
import com.jalmedex.capeconnect.soap.RequestUri;
import com.jalmedex.capeconnect.soap.SoapDecoderEncoder;
import com.jalmedex.capeconnect.soap.metadata.SoapInputOutputInfo;
import com.jalmedex.capeconnect.soap.metadata.SoapOperationInfo;
import com.jalmedex.capeconnect.soap.metadata.Style;
import com.jalmedex.capeconnect.soap.saaj.CCSoapBody;
import com.jalmedex.capeconnect.soap.saaj.CCSoapElement;
import com.jalmedex.capeconnect.soap.saaj.CCSoapEnvelope;
import com.jalmedex.capeconnect.soap.saaj.CCSoapFault;
import com.jalmedex.capeconnect.soap.saaj.CCSoapMessage;
import com.jalmedex.capeconnect.soap.saaj.SAAJConstants;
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
import com.jalmedex.serialization.CCTypeMappingRegistry;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.serialization.xml.XmlWriter;
import com.jalmedex.serialization.xml.dom.XmlReaderImpl;
import com.jalmedex.serialization.xml.dom.XmlWriterImpl;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.utils.exception.SOAPExceptionImpl;
import com.jalmedex.utils.exception.TypeConversionException;
import com.jalmedex.xml.dom.CCElement;

import java.util.Collections;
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
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;
import javax.xml.soap.Text;

/**
 * The instance holds only the fault codec and six flags, all assigned in the constructor and never
 * changed afterwards, so one instance can be shared by calls that use the same application
 * settings.
 */
public class SoapDecoderEncoderImpl implements SoapDecoderEncoder {
    /**
     * The logger is obtained under the interface class, not this implementation class.
     */
    private static final Logger            logger          = LogControl.getLogger(SoapDecoderEncoder.class);
    private static final I18NHelper        resources       = I18NHelper.getInstance(SoapDecoderEncoderImpl.class);

    /**
     * When true, callToSoap passes disableRefs=true to createXmlWriter, so even SOAP-encoded
     * bodies are written with the plain XmlWriterImpl instead of SoapEncXmlWriterImpl.
     */
    public static final String PROP_DISABLE_MREF            = "soapenc.disableMultirefs";

    /**
     * When true, a document-style message with exactly one argument that has a non-empty namespace
     * gets that namespace bound as the default namespace on the body writer.
     */
    public static final String PROP_USE_DEFAULT_NS          = "docstyle.useDefaultNS";
    /**
     * Read inverted: the flag defaults to false, so xsi:type writing is on unless this property is
     * set to true.
     */
    public static final String PROP_DISABLE_XSITYPE         = "writer.disableXsiType";
    /**
     * When true, a missing or non-matching SOAPAction makes checkSoapAction throw a SOAPException;
     * when only the logging property is set, the same case is just logged as a warning.
     */
    public static final String PROP_STRICT_SOAP_ACTION      = "enable.strict.soapaction";
    public static final String PROP_LOG_WRONG_SOAPACTION    = "log.wrong.soapaction";
    /**
     * If set to true, encodingStyle attributes are written on the SOAP Body element.
     */
    public static final String PROP_ENCODINGSTYLE_ON_BODY   = "soapenc.style.onbody";

    private SoapFaultDecoderEncoder soapFaultDecoderEncoder;
    private boolean doStrictSoapActionCheck;
    private boolean doUseDefaultNS;
    private boolean disableMultirefs;
    private boolean doWriteXsiType;
    private boolean doLogSoapActionMismatch;
    private boolean doEncStyleOnBody;

    static {
        // Loading the class with initialize=true runs its static initializer. Any Throwable, for
        // example when the class is not on the classpath, is swallowed so that this class still
        // loads without attachment support.
        try {
            // activate AttachmentInitializer
            Class.forName("com.jalmedex.capeconnect.attachments.AttachmentInitializer",
                          true, SoapDecoderEncoderImpl.class.getClassLoader());
        } catch(Throwable t) {
        }
    }

    /**
     * A null appContext leads to an empty parameter map, so every flag takes its default: strict
     * check off, xsi:type on, default namespace off, multirefs on, mismatch logging off,
     * encodingStyle on the wrapper rather than the body.
     */
    public SoapDecoderEncoderImpl(ApplicationContext appContext) {
        this.soapFaultDecoderEncoder = new SoapFaultDecoderEncoder(appContext);
        Map initParams = (appContext == null ? Collections.EMPTY_MAP : appContext.getInitParams());
        this.doStrictSoapActionCheck = TypeUtils.getboolean(initParams.get(PROP_STRICT_SOAP_ACTION), false);
        // The negation turns the "disable" property into a positive flag. An absent value gives
        // false, so doWriteXsiType is true.
        this.doWriteXsiType  = ! TypeUtils.getboolean(initParams.get(PROP_DISABLE_XSITYPE), false);
        this.doUseDefaultNS = TypeUtils.getboolean(initParams.get(PROP_USE_DEFAULT_NS), false);
        this.disableMultirefs = TypeUtils.getboolean(initParams.get(PROP_DISABLE_MREF), false);
        this.doLogSoapActionMismatch = TypeUtils.getboolean(initParams.get(PROP_LOG_WRONG_SOAPACTION), false);
        this.doEncStyleOnBody = TypeUtils.getboolean(initParams.get(PROP_ENCODINGSTYLE_ON_BODY), false);
    }


    /**
     * A direction flag selects the path: true decodes an incoming request with the input
     * descriptor, false decodes a response with the output descriptor.
     */
    public WSCall soapToCall(SOAPMessageContext soapCtx, boolean isRequest) throws SOAPException {
        if(isRequest) {
            return requestToCall(soapCtx);
        }

        return responseToCall(soapCtx);
    }


    /**
     * Chooses the message to write into, then writes the call's arguments into its body. Requests
     * reuse the incoming message. One-way responses clear the message. Failed responses go to
     * errorToSoap. For other responses, createSoapResponse builds a new message only when no
     * request message was stored yet.
     */
    public SOAPMessageContext callToSoap(WSCall aCall) throws SOAPException {
        CallContext callCtx             = aCall.getCallContext();
        SOAPMessageContext soapCtx      = (SOAPMessageContext) callCtx;
        boolean isRequest               = aCall.isRequest();
        CCSoapMessage incomingMsg       = (CCSoapMessage) soapCtx.getMessage();
        CCSoapMessage resultMsg         = null;

        if(isRequest) {
            resultMsg = incomingMsg;
            // Storing the request lets a later createSoapResponse copy its SAAJ constants into the
            // response.
            soapCtx.setProperty("_m_r_", incomingMsg);
        } else {
            WSCallResponse callResponse = (WSCallResponse) aCall;
            // A one-way operation has no response, so the context is returned with a null message
            // and nothing is serialized.
            if(callResponse.getRequest().isOneWay()) {
                soapCtx.setMessage(null);
                return soapCtx;
            }

            if(callResponse.errorOccurred()) {
                // This is set before errorToSoap so that createSoapResponse can build the fault
                // message with the request's constants.
                if(soapCtx.getProperty("_m_r_") == null) {
                    soapCtx.setProperty("_m_r_", incomingMsg);
                }
                return errorToSoap(soapCtx, callResponse.getThrowable());
            }

            // Reuse the incoming message unless no request message is stored in the context
            if(soapCtx.getProperty("_m_r_") == null) {
                soapCtx.setProperty("_m_r_", incomingMsg);
            }
            else {
                resultMsg = incomingMsg;
            }
        }

        try {
            // The operation must already be in the context. If it is missing, the dereference
            // below throws and the general catch wraps the error into a SOAPExceptionImpl.
            SoapOperationInfo operation = (SoapOperationInfo) soapCtx.getProperty("_op_");
            if(resultMsg == null) {
                resultMsg = createSoapResponse(soapCtx);
            }
            // From here on the context carries the message being written; it is set again after
            // serialization.
            soapCtx.setMessage(resultMsg);
            CCSoapBody soapBody = (CCSoapBody) resultMsg.getSOAPPart().getEnvelope().getBody();
            CCElement bodyElement = soapBody.getCCElement();
            TypeMappingRegistry typeRegistry = null;
            // The registry comes from the service when one is available; otherwise a fresh
            // CCTypeMappingRegistry is used, for example when there is no application context.
            if(callCtx.getApplicationContext() != null && callCtx.getApplicationContext().getService() != null) {
                typeRegistry = callCtx.getApplicationContext().getService().getTypeMappingRegistry();
            } else {
                typeRegistry = new CCTypeMappingRegistry();
            }
            SoapInputOutputInfo inputOrOutput = (SoapInputOutputInfo) (isRequest ? operation.getInput() : operation.getOutput());
            // A null encoding becomes the empty string, which selects the literal type mapping.
            // Any non-empty value turns on SOAP encoding below.
            String encodingStyle = StringUtils.normalizeToEmpty(inputOrOutput.getEncoding(), false);
            TypeMapping typeMapping = typeRegistry.getTypeMapping(encodingStyle);
            XmlWriter writer = createXmlWriter(bodyElement, typeMapping, encodingStyle, disableMultirefs);
            writer.setWriteXsiType(doWriteXsiType);
            boolean soapEnc = encodingStyle.length() > 0;
            Name encodingStyleName = null;
            if(soapEnc) {
                SAAJConstants constants = resultMsg.getConstants();
                encodingStyleName = constants.getEncodingStyleName();
                // The writer is still positioned on the body element, so the attribute lands on
                // Body. Nulling encodingStyleName stops the check further down from writing it a
                // second time on the wrapper.
                if(doEncStyleOnBody) {
                    writer.addAttribute(new QName(encodingStyleName.getURI(), encodingStyleName.getLocalName()),
                                        encodingStyle);
                    encodingStyleName = null;
                }
            }
            Style style = operation.getStyle();
            // RPC style wraps all arguments in one element named after the operation; document
            // style writes the arguments directly under Body.
            if(style == Style.RPC) {
                QName methodName = inputOrOutput.getBodyElementName();
                // With no explicit body element name, the wrapper is built from the operation
                // name. For operation "getQuote", the input wrapper is "getQuote" and the output
                // wrapper is "getQuoteResponse", both in the descriptor's namespace.
                if(methodName == null) {
                    methodName = new QName(inputOrOutput.getNamespace(),
                                           inputOrOutput.isInput() ? operation.getName()
                                                                   : operation.getName() + "Response");
                }
                String ns = methodName.getNamespaceURI();
                if(!StringUtils.isNullOrEmpty(ns, false)) {
                    // A new prefix is declared only when the body does not already have one for
                    // the wrapper's namespace; otherwise the existing prefix is reused.
                    if(bodyElement.getPrefixForURI(ns) == null) {
                        String tns = "ns";
                        // Candidate prefixes grow by appending the loop index, so the sequence is
                        // "ns", "ns0", "ns01", "ns012" and so on. The loop stops at the first
                        // candidate that is not yet bound to a namespace on the body, and that
                        // prefix is then bound to the wrapper's namespace.
                        for(int i = 0; soapBody.getNamespaceURI(tns) != null; tns = tns + i, i++);
                        writer.addNamespacePrefix(tns, ns);
                    }
                }
                writer.startElement(methodName);
            }

            // Here the attribute is written when the body-level option is off. In RPC style it
            // follows startElement, so it targets the wrapper element.
            if(soapEnc && encodingStyleName != null) {
                writer.addAttribute(new QName(encodingStyleName.getURI(),
                                              encodingStyleName.getLocalName()),
                                    encodingStyle);
            }

            // This applies only with exactly one document-style argument, so that a single default
            // namespace cannot clash between several parts.
            if(doUseDefaultNS && style == Style.DOCUMENT && inputOrOutput.getArgs().length == 1) {
                QName argName = inputOrOutput.getArgs()[0].getXmlName();
                // QName returns an empty string, never null, for a missing namespace, so arguments
                // without a namespace leave the default namespace unbound.
                if(argName.getNamespaceURI().length() > 0) {
                    writer.addNamespacePrefix("", argName.getNamespaceURI());
                }
            }

            serializeArgs(callCtx, aCall, operation, resultMsg, writer, encodingStyle, inputOrOutput);
            // Closes the wrapper opened for RPC, after the helper has written all arguments inside
            // it.
            if(style == Style.RPC) {
                writer.endElement();
            }

            soapCtx.setMessage(resultMsg);
            return soapCtx;
        } catch(SOAPException se) {
            throw se;
        } catch(SerializationException e) {
            String msg = resources.msg("soapdecoder.error.serializing_call_to_soap",
                                       e.getMessage());
            if(logger.isDebugEnabled()) {
                logger.debug(msg, e);
            }
            throw new SOAPExceptionImpl(msg, e);
        } catch(Exception e) {
            String msg = resources.msg("soapdecoder.error.call_to_soap", e.getMessage());
            if(logger.isDebugEnabled()) {
                logger.debug(msg, e);
            }
            throw new SOAPExceptionImpl(msg, e);
        }
    }


    /**
     * The SOAP-encoded writer is used only when the encoding style is non-blank and references are
     * not disabled; every other case gets the plain XmlWriterImpl. For example, encoding "" gives
     * XmlWriterImpl, while a non-empty encoding with disableRefs=false gives SoapEncXmlWriterImpl.
     */
    protected XmlWriter createXmlWriter(CCElement rootElement,
                                        TypeMapping typeMapping,
                                        String encodingStyle,
                                        boolean disableRefs)
        throws SerializationException
    {
        XmlWriter writer = null;
        if(! StringUtils.isNullOrEmpty(encodingStyle, true) && ! disableRefs) {
            writer = new SoapEncXmlWriterImpl(rootElement, typeMapping, rootElement);
        }
        if(writer == null) {
            writer = new XmlWriterImpl(rootElement, typeMapping);
        }
        return writer;
    }


    /**
     * Picks the response message in order: a prepared message under "_resp_msg_", then a new
     * message built with the stored request's constants, then a new message with default constants
     * when no request was stored.
     */
    protected CCSoapMessage createSoapResponse(SOAPMessageContext soapCtx) {
        CCSoapMessage request = (CCSoapMessage)soapCtx.getProperty("_m_r_");
        CCSoapMessage result = (CCSoapMessage)soapCtx.getProperty("_resp_msg_");
        if(result == null) {
            if(request == null) {
                result = new CCSoapMessage();
            } else {
                result = new CCSoapMessage(request.getConstants());
            }
        }
        return result;
    }


    // SOAP -> Call

    private WSCallRequest requestToCall(SOAPMessageContext soapCtx) throws SOAPException {
        // Decodes an incoming request. The operation is resolved once and cached under "_op_", so
        // later steps such as callToSoap for the response can find it without a second lookup.
        CCSoapMessage soapMessage = (CCSoapMessage) soapCtx.getMessage();
        SOAPBody body = soapMessage.getSOAPPart().getEnvelope().getBody();

        CallContext callContext = (CallContext) soapCtx;
        ApplicationContext appCtx = callContext.getApplicationContext();
        String appName = (appCtx == null ? "(none)" : appCtx.getApplicationName());

        // The result may be null, for example for an empty body; getOperationForElement and
        // deserializeArgs both handle a null element.
        CCSoapElement methodElement = (CCSoapElement) getOperationElement(body);

        SoapOperationInfo operation = (SoapOperationInfo) soapCtx.getProperty("_op_");
        // A null service info means no application is bound to the endpoint. The error names the
        // receiving endpoint taken from "_r_e", or a fixed text when none is known.
        if(operation == null) {
            ServiceInfo serviceInfo = (appCtx == null ? null : appCtx.getServiceInfo());
            if(serviceInfo == null) {
                Endpoint receivedOnEndpoint = (Endpoint) callContext.getProperty("_r_e");
                String endpointStr =  (receivedOnEndpoint == null ? resources.msg("soapdecoder.extra.no_endpoint") : receivedOnEndpoint.getUri());
                throw new SOAPException(resources.msg("soapdecoder.error.no_app_for_endpoint", endpointStr));
            }

            operation = getOperationForElement(appCtx, methodElement);
            soapCtx.setProperty("_op_", operation);
        }

        // The SOAPAction check runs before the call is built, so in strict mode a mismatch rejects
        // the request before any arguments are deserialized.
        checkSoapAction(appName, soapCtx, operation);

        // always create new result message ...
        WSCallRequest result = new WSCallRequestImpl(appName, operation.isOneWay(),
                                                     (CallContext) soapCtx,
                                                     operation.getBindingInfo().getInterfaceName(),
                                                     operation.getMethodInfo());

        // A request is always decoded against the operation's input descriptor.
        SoapInputOutputInfo inputOutputInfo = (SoapInputOutputInfo) operation.getInput();
        deserializeArgs((CallContext) soapCtx, operation, result, soapMessage, inputOutputInfo, methodElement);
        return result;
    }

    /**
     * Looks for a operation who's name matches the element.
     */
    protected SoapOperationInfo getOperationForElement(ApplicationContext appCtx,
                                                       CCSoapElement methodElement)
        throws SOAPException
    {
        // With an element, its qualified name is looked up in the service. Without one, the first
        // binding whose only operation is document-style supplies that operation. Failing that,
        // the lookup uses BindingInfo.QNAME_NO_ARGS. For example, an empty body and one binding
        // with a single document operation resolve to that operation directly.
        QName methodName = null;
        SoapOperationInfo operation = null;

        // Try and find a matching operation
        ServiceInfo serviceInfo = appCtx.getServiceInfo();

        if(methodElement != null) {
            Name jaxName = methodElement.getElementName();
            methodName = new QName(jaxName.getURI(), jaxName.getLocalName());
        }
        else {
            Iterator iterator = serviceInfo.getBindings();

            // Loop while bindings and while we have no Op
            while(iterator.hasNext() && operation == null) {
                BindingInfo bindingInfo = (BindingInfo) iterator.next();

                Iterator iter = bindingInfo.getOperations();
                SoapOperationInfo firstOpInfo = (SoapOperationInfo) iter.next();
                if(firstOpInfo != null) {
                    // More then one operation now need a name or method binding info
                    if(!iter.hasNext() && firstOpInfo.getStyle() == Style.DOCUMENT) {
                        operation = firstOpInfo;
                    }
                }
            }

            if(operation == null) {
                methodName = BindingInfo.QNAME_NO_ARGS;
            }
        }

        if(operation == null) {
            operation = (SoapOperationInfo) serviceInfo.findOperation(methodName);
        }

        // No match by any route is reported as a SOAPException that names the application and the
        // name that was looked up.
        if(operation == null) {
            throw new SOAPException(resources.msg("soapdecoder.error.no_op_match", appCtx.getApplicationName(), (methodName == null ? resources.msg("unknown") : methodName.toString() )));
        }

        return operation;
    }


    // SOAP -> response

    private WSCallResponse responseToCall(SOAPMessageContext soapCtx) throws SOAPException {
        // Decodes a response on the calling side. The application context comes from "_a_c_", and
        // the operation must already be stored under "_op_" because it is dereferenced right away.
        ApplicationContext appCtx = (ApplicationContext) soapCtx.getProperty("_a_c_");
        String appName = (appCtx == null ? "(none)" : appCtx.getApplicationName());
        SoapOperationInfo operation = (SoapOperationInfo) soapCtx.getProperty("_op_");

        WSCallResponse callResponse = new WSCallResponseImpl(appName);
        callResponse.setCallContext((CallContext) soapCtx);
        String intfName = operation.getBindingInfo().getInterfaceName();
        callResponse.setInterfaceName(intfName);

        // note that the response object may not have been set, in which case there are no arguments
        CCSoapMessage soapResponse = (CCSoapMessage) soapCtx.getMessage();

        // A null message gives a response with neither arguments nor a throwable, as for a one-way
        // call.
        if(soapResponse != null) {
            SOAPPart part = soapResponse.getSOAPPart();
            CCSoapEnvelope envelope = (CCSoapEnvelope) part.getEnvelope();
            SOAPBody body = envelope.getBody();
            SOAPFault fault = body.getFault();
            if(fault != null) {
                if(soapCtx == null) {
                    callResponse.setThrowable(null);
                } else {
                    // The fault is turned back into a Throwable by the fault codec and stored on
                    // the response instead of arguments.
                    Throwable throwable = soapFaultDecoderEncoder.decodeSoapFault(fault,
                                                                                  appCtx,
                                                                                  operation);
                    callResponse.setThrowable(throwable);
                }
            } else {
                // With no fault, the output arguments are read from the response body using the
                // output descriptor.
                CCSoapElement methodElement = (CCSoapElement) getOperationElement(body);
                deserializeArgs((CallContext) soapCtx, operation, callResponse, soapResponse,
                                (SoapInputOutputInfo) operation.getOutput(), methodElement);
            }
        }

        return callResponse;
    }

    // Errors -> SOAP


    public SOAPMessageContext errorToSoap(SOAPMessageContext soapRequestMsgCtx,
                                          Throwable anError)
        throws SOAPException
    {
        // Builds a fault response for anError and makes it the context's message. The operation
        // may still be null here if the failure happened before it was resolved; it is passed
        // as-is to the fault codec.
        if(logger.isDebugEnabled()) {
            logger.debug("errorToSoap(SOAPMessageContext)", anError);
        }
        CallContext callCtx             = (CallContext) soapRequestMsgCtx;
        ApplicationContext appCtx       = callCtx.getApplicationContext();

        OperationInfo operation         = (OperationInfo) soapRequestMsgCtx.getProperty("_op_");
        SOAPMessage message             = createSoapResponse(soapRequestMsgCtx);
        SOAPEnvelope envelope           = message.getSOAPPart().getEnvelope();
        soapRequestMsgCtx.setMessage(message);
        SOAPBody body                   = envelope.getBody();
        // The fault is added to the body of the message chosen by createSoapResponse, so a
        // prepared "_resp_msg_" receives the fault.
        CCSoapFault fault               = (CCSoapFault) body.addFault();
        SAAJConstants saajConstants     = fault.getConstants();

        // The fault's own SAAJ constants are passed on so that the fault content follows the same
        // SOAP constants as the message.
        soapFaultDecoderEncoder.encodeSoapFault(fault, anError, saajConstants, appCtx, operation);

        return soapRequestMsgCtx;
    }


    // Argument serialization

    protected void deserializeArgs(CallContext callCtx,
                                   SoapOperationInfo operation,
                                   WSCall aCall,
                                   SOAPMessage soapMessage,
                                   SoapInputOutputInfo inputOutputInfo,
                                   CCSoapElement methodElement)
        throws SOAPException
    {
        // Without an application context, a fresh CCTypeMappingRegistry is used. With one, the
        // service must be present, because its registry is read without a null check.
        ApplicationContext appCtx = callCtx.getApplicationContext();
        TypeMappingRegistry typeRegistry;

        if(appCtx == null) {
            typeRegistry = new CCTypeMappingRegistry();
        } else {
            Service service = appCtx.getService();
            typeRegistry = service.getTypeMappingRegistry();
        }

        String encodingStyle = StringUtils.normalizeToEmpty(inputOutputInfo.getEncoding(), false);
        TypeMapping typeMapping = typeRegistry.getTypeMapping(encodingStyle);
        // An encoding style with no registered type mapping is rejected before any reader is
        // built.
        if(typeMapping == null) {
            throw new SOAPException(resources.msg("soapdecoder.error.encoding", encodingStyle));
        }

        // The helper is picked by message type, possibly overridden once through "_sde_mt_", and
        // is given the context, message and operation before it reads anything.
        ArgumentSerializationHelper helper = createArgumentSerializationHelper(inputOutputInfo, callCtx);
        helper.init((SOAPMessageContext) callCtx, soapMessage, operation);

        try {
            XmlReader bodyReader = null;
            if(methodElement != null) {
                // RPC reads the children of the wrapper element. Document style reads from the
                // element's parent, the body, so the reader can reach every body part. Without an
                // element, bodyReader stays null.
                CCElement rootElement = (operation.getStyle() == Style.RPC ? methodElement.getCCElement() : (CCElement) methodElement.getParent());
                bodyReader = createXmlReader(rootElement, typeMapping, encodingStyle, soapMessage);
            }

            // The header reader stays null when the envelope has no header; the helper receives
            // null in that case.
            XmlReader headerReader = null;
            SOAPHeader header = soapMessage.getSOAPPart().getEnvelope().getHeader();
            if(header != null) {
                headerReader = createXmlReader(((CCSoapElement)header).getCCElement(), typeMapping, encodingStyle, soapMessage);
            }
            helper.deserializeArgs(headerReader,
                                   bodyReader,
                                   aCall,
                                   methodElement,
                                   inputOutputInfo,
                                   encodingStyle,
                                   aCall.isRequest());
        } catch(SerializationException e) {
            // Serialization failures reach the caller as SOAPExceptionImpl with the original
            // message and cause.
            throw new SOAPExceptionImpl(e.getMessage(), e);
        }
    }


    protected XmlReader createXmlReader(CCElement rootElement,
                                        TypeMapping typeMapping,
                                        String encodingStyle,
                                        SOAPMessage message)
        throws SerializationException
    {
        // A blank encoding style gives a plain DOM reader. Any other style gives the SOAP-encoded
        // reader, which also gets the message's attachment list.
        if(StringUtils.isNullOrEmpty(encodingStyle, true)) {
            return new XmlReaderImpl(rootElement, typeMapping);
        }
        return new SoapEncXmlReaderImpl(rootElement, typeMapping, ((CCSoapMessage)message).getAttachmentList());
    }


    protected void serializeArgs(CallContext callCtx,
                                 WSCall aCall,
                                 SoapOperationInfo opInfo,
                                 SOAPMessage soapMsg,
                                 XmlWriter bodyWriter,
                                 String encodingStyle,
                                 InputOutputInfo inputOutputInfo)
        throws SerializationException, SOAPException
    {
        // create argument serializer ...
        ArgumentSerializationHelper helper = createArgumentSerializationHelper(inputOutputInfo, callCtx);
        helper.init((SOAPMessageContext) callCtx, soapMsg, opInfo);

        // get the header element from the SOAP message, and create header writer
        CCElement headerElement = ((CCSoapElement) soapMsg.getSOAPPart().getEnvelope().getHeader()).getCCElement();
        // The header writer always has references disabled, so it is always a plain XmlWriterImpl,
        // and it shares the body writer's type mapping.
        XmlWriter headerWriter = createXmlWriter(headerElement, bodyWriter.getSerializationContext().getTypeMapping(), encodingStyle, true);

        // call the serialization helper
        helper.serializeArgs(headerWriter, bodyWriter, aCall, encodingStyle, inputOutputInfo, aCall.isRequest());
    }


    protected ArgumentSerializationHelper createArgumentSerializationHelper(InputOutputInfo inputOutputInfo, CallContext callCtx)
        throws SOAPException
    {
        // A message type stored under "_sde_mt_" takes precedence. It is removed once read, so the
        // next helper creation, for example for the response, falls back to the descriptor's
        // message type.
        String type = (String)callCtx.getProperty("_sde_mt_");
        if(type == null) {
            type = inputOutputInfo.getMessageType();
        } else {
            callCtx.removeProperty("_sde_mt_");
        }
        return ArgumentSerializationHelperFactory.getInstance().getHelper(type);
    }


    /**
     * Finds the element that represents the operation. Text nodes are skipped. When the constants
     * define no root attribute name, the first element wins. Otherwise the first element with a
     * true root attribute wins, elements marked false are skipped, and the first element with no
     * root attribute is the fallback. For children A (no attribute), B root="0" and C root="1",
     * the result is C; without C it is A. An empty body yields null.
     */
    protected SOAPElement getOperationElement(SOAPBody body) throws SOAPException {
        SOAPElement result = null;
        SAAJConstants soapConstants = ((CCSoapBody) body).getConstants();
        Name rootName = soapConstants.getRootName();

        Iterator children = body.getChildElements();
        while(children.hasNext()) {
            Object child = children.next();
            // Ignore the text elements
            if(child instanceof Text) {
                continue;
            }
            // Handle the case where we aren't honoring root attribute
            if(rootName == null) {
                // Use the first element
                result = (SOAPElement)child;
                break;
            }

            SOAPElement candidateElement = (SOAPElement) child;
            String rootValue = candidateElement.getAttributeValue(rootName);

            if(rootValue == null) {
                // Returning first element when no root attribute is specified
                if(result == null) {
                    result = candidateElement;
                }
                continue;
            }

            try {
                // A value that cannot be read as a boolean stops the scan with a SOAPExceptionImpl
                // rather than being treated as false.
                boolean rootBool = TypeUtils.getboolean(rootValue);
                if(!rootBool) {
                    continue;
                }
                // We hava a true root, return it
                result = candidateElement;
            } catch(TypeConversionException e) {
                throw new SOAPExceptionImpl("invalid boolean value '" + rootValue + "' for 'root' attribute");
            }
            break;
        }

        return result;
    }

    /**
     * This checks for a SOAPAction header matching the SOAPAction specified in
     * the operation info object and will throw an exception when property
     * PROP_STRICT_SOAP_ACTION has been set to true
     */
    protected void checkSoapAction(String appName,
                                   SOAPMessageContext soapCtx,
                                   SoapOperationInfo operation)
        throws SOAPException
    {
        // With both flags off, the SOAPAction is not checked at all, not even for debug logging.
        if(! doStrictSoapActionCheck && ! doLogSoapActionMismatch) {
            // no check needed, bail out ...
            return;
        }

        String expectedSoapAction = operation.getSoapAction();
        // The actual SOAPAction is read from the "_r_u_" property as a RequestUri.
        RequestUri requestUri = (RequestUri) soapCtx.getProperty("_r_u_");
        if(logger.isDebugEnabled()) {
            logger.debug("requestToCall() SOAPAction: Actual='" + requestUri + "' Expected='" + expectedSoapAction + "'");
        }
        String error = null;
        // A missing header counts as an error only when the operation declares an expected
        // SOAPAction.
        if(requestUri == null && expectedSoapAction != null) {
            // no SOAPAction header
            error = resources.msg("soapdecoder.error.missing.requesturi");
        } else {
            // A header equal to RequestUri.WILDCARD is accepted whatever the expected action.
            if(requestUri != null && ! requestUri.matches(expectedSoapAction) && ! requestUri.equals(RequestUri.WILDCARD)) {
                // SOAPAction header mismatch
                error = resources.msg(
                    "soapdecoder.error.soapaction",
                    new Object[] {appName, operation.getName(), expectedSoapAction, requestUri.toString()});
            }

        }
        if(error != null) {
            // Strict mode throws first, so when both flags are set a mismatch is thrown and not
            // logged.
            if(doStrictSoapActionCheck) {
                throw new SOAPException(error);
            }
            if(doLogSoapActionMismatch) {
                logger.warning(error);
            }
        }
    }
}
