package com.jalmedex.capeconnect.soap.impl;

import com.jalmedex.capeconnect.CapeConnectException;
import com.jalmedex.capeconnect.application.ApplicationContext;
import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.application.CallContextFactory;
import com.jalmedex.capeconnect.application.metadata.FaultInfo;
import com.jalmedex.capeconnect.application.metadata.Faults;
import com.jalmedex.capeconnect.application.metadata.OperationInfo;
import com.jalmedex.capeconnect.soap.CCSoapConstants;
import com.jalmedex.capeconnect.soap.MandatoryHeaderException;
import com.jalmedex.capeconnect.soap.metadata.SoapFaultInfo;
import com.jalmedex.capeconnect.soap.saaj.CCDetail;
import com.jalmedex.capeconnect.soap.saaj.CCSoapFault;
import com.jalmedex.capeconnect.soap.saaj.SAAJConstants;
import com.jalmedex.capeconnect.soap.saaj.SAAJUtils;
import com.jalmedex.capeconnect.soap.v11.encoding.SoapEncXmlReaderImpl;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.resource.CCResourceBundleUtils;
import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.CCDeserializer;
import com.jalmedex.serialization.CCSerializer;
import com.jalmedex.serialization.CCTypeMapping;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.generated.GeneratedSimpleFault;
import com.jalmedex.serialization.types.ComplexJavaType;
import com.jalmedex.serialization.types.JavaField;
import com.jalmedex.serialization.types.JavaTypeFactory;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.serialization.xml.XmlWriter;
import com.jalmedex.serialization.xml.dom.XmlReaderImpl;
import com.jalmedex.serialization.xml.dom.XmlWriterImpl;
import com.jalmedex.utils.ClassUtils;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.utils.exception.NestingException;
import com.jalmedex.utils.exception.SOAPExceptionImpl;
import com.jalmedex.xml.DOMNamespaces;
import com.jalmedex.xml.QNameUtils;
import com.jalmedex.xml.dom.CCElement;

import java.lang.reflect.Constructor;
import java.rmi.RemoteException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.Service;
import javax.xml.rpc.encoding.DeserializerFactory;
import javax.xml.rpc.encoding.SerializerFactory;
import javax.xml.rpc.encoding.TypeMappingRegistry;
import javax.xml.rpc.soap.SOAPFaultException;
import javax.xml.soap.DetailEntry;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;

/**
 * Encodes exceptions into SOAPFault objects and decodes SOAPFault objects
 * back into exceptions.
 * <p/>
 * When encoding, the fault code, fault string and fault actor are set from
 * the exception, and the exception itself is serialized into the fault
 * detail, using the operation's fault infos where one matches.
 * <p/>
 * When decoding, the detail entries are matched against the operation's
 * fault infos and deserialized where possible; otherwise a generic
 * SOAPFaultException is built from the fault. The result is returned as a
 * RemoteException, wrapping the decoded exception if needed.
 */
public class SoapFaultDecoderEncoder {

    private static final Logger logger = LogControl.getLogger(
            SoapFaultDecoderEncoder.class);

    /**
     * This is the call-context key under which encode and decode store the matched fault info.
     */
    public static final String PROP_FAULT_INFO = "_p_fault_info_";

    // PROP_DISABLE_DETAIL_XSITYPE: boolean
    // - set TRUE to disable adding xsi:type(s) within the detail/payload
    // - defaults to the value of "writer.disableXsiType"
    public static final String PROP_DISABLE_DETAIL_XSITYPE =
            "writer.disableDetailXsiType";

    /**
     * Both flags stay false here, so the detail gets no xsi:type and no default namespace
     * declaration.
     */
    public SoapFaultDecoderEncoder() {}

    public SoapFaultDecoderEncoder(ApplicationContext appContext) {
        if (appContext != null) {
            Map _initParms = appContext.getInitParams();
            boolean doWriteXsiType = !TypeUtils.getboolean(
                                    _initParms.get("writer.disableXsiType"),
                                    false);
            // When writer.disableDetailXsiType is unset, this falls back to writer.disableXsiType.
            // For example, with disableXsiType=true and no detail setting, doWriteXsiType is
            // false, the default is true, and no xsi:type is written in the detail.
            this.doWriteDetailXsiType = !TypeUtils.getboolean(
                                    _initParms.get(PROP_DISABLE_DETAIL_XSITYPE),
                                    !doWriteXsiType);
            this.doUseDefaultNS = TypeUtils.getboolean(
                _initParms.get("docstyle.useDefaultNS"),
                false);
        }
    }

    /**
     * Fills in the fault information from the exception. The fault info they
     * get back will consist of one detail element.
     */
    public void encodeSoapFault(SOAPFault aFault, Throwable anError,
            SAAJConstants constants, ApplicationContext anAppCtx,
            OperationInfo operationInfo)
            throws SOAPException {

        // This must run before the detail check below. For a SOAPFaultException it can attach that
        // exception's detail, and then no detail is serialized from the error.
        setDefaultProperties(aFault, anError, constants);

        // TODO: need to access the service executor context!
        CCTypeMapping _typeMapping = CCTypeMapping.getGlobalTypeMapping();

        Class _faultClass = Throwable.class;
        QName _elementName = CCSoapConstants.QNAME_ERROR_ELEMENT;
        String _encodingStyle = "";

        if (operationInfo != null && anAppCtx != null) {
            Faults _faults = operationInfo.getFaults();
            List _faultInfoList = _faults.getFaultInfos();
            if (! _faultInfoList.isEmpty()) {
                // The error's own class is used only when the operation declares faults. Otherwise
                // the generic Throwable element is written.
                _faultClass = anError.getClass();

                Service service = anAppCtx.getService();
                TypeMappingRegistry typeRegistry = service.getTypeMappingRegistry();

                // Try to retrieve the fault info based on the class of the exception
                SoapFaultInfo _faultInfo = (SoapFaultInfo) _faults.getFaultInfo(_faultClass);
                if (_faultInfo == null) {
                    Iterator _faultIter = _faultInfoList.iterator();
                    while (_faultInfo == null && _faultIter.hasNext()) {
                        SoapFaultInfo _fi = (SoapFaultInfo) _faultIter.next();

                        // Retrieve the QName associated with the incoming exception class (if any)
                        QName _qname = null;
                        if (GeneratedSimpleFault.class.isAssignableFrom(_faultClass)) {
                            _qname = ((GeneratedSimpleFault)anError).getXmlType();
                        } else {
                            CCTypeMapping _faultTypeMapping =
                                    (CCTypeMapping)typeRegistry.getTypeMapping(
                                        StringUtils.normalizeToEmpty(
                                            _fi.getEncoding(), true));
                            CCTypeMapping.Entry _typeEntry =
                                    _faultTypeMapping.getTypeEntry(_faultClass);
                            if (_typeEntry != null) {
                                _qname = _typeEntry.getXmlType();
                            }
                        }

                        // Match faultInfo based on class name (if fault info had class name specified)
                        // OTHERWISE, try to match faultInfo based on xml type (& encoding)
                        String _fiClassName = _fi.getClassName();
                        // A class-name match is kept even when the exception has no type
                        // mapping; otherwise the fault info's type name must equal the
                        // resolved QName.
                        if ((_fiClassName != null && _faultClass.getName().equals(_fiClassName)) ||
                            (_fiClassName == null && _qname != null && _qname.equals(_fi.getTypeName()))) {
                            QName faultName = _fi.getTypeName();
                            if (_fiClassName != null || (faultName != null && faultName.equals(_qname))) {
                                _faultInfo = _fi;
                            }
                        } else if (logger.isDebugEnabled()) {
                            // This is logged at warning level, but only when debug is enabled, and
                            // once for each fault info that does not match.
                            logger.warning("Missing type mapping for exception=" +
                                    _faultClass.getName());
                        }
                    }
                }

                // If we found a match, use the info to map the fault
                if (_faultInfo != null) {
                    // PROBLEM: possible re-entrant problems, assuming
                    // that single threaded...
                    CallContextFactory.getCurrentContext().setProperty(
                            PROP_FAULT_INFO, _faultInfo);
                    // Caching the mapping lets getFaultInfo(_faultClass) find it directly on later
                    // calls, skipping this loop.
                    _faults.addFaultMapping(_faultClass, _faultInfo);
                    _encodingStyle = StringUtils.normalizeToEmpty(
                            _faultInfo.getEncoding(), true);
                    _elementName = _faultInfo.getElementName();
                    _typeMapping =
                            (CCTypeMapping)typeRegistry.getTypeMapping(_encodingStyle);
                }
            }
        }

        // An existing detail is never replaced, so the fault always carries exactly one detail.
        if (aFault.getDetail() == null) {
            CCDetail _detail = (CCDetail)aFault.addDetail();
            serializeDetail(anError, _detail, _elementName, _encodingStyle,
                    _typeMapping);
        }
    }

    /**
     * Writes anError as a single element under the detail. Serialization failures surface as
     * SOAPExceptionImpl.
     */
    private void serializeDetail(
            Throwable anError,
            CCDetail _detail,
            QName _elementName,
            String _encodingStyle,
            CCTypeMapping _typeMapping) throws SOAPExceptionImpl {
        Class _faultClass = anError.getClass();
        try {
            // Retrieve the DOM element
            CCElement _payloadRoot = _detail.getCCElement();

            SerializerFactory _serializerFactory = null;
            CCSerializer _ccserializer = null;

            // Generated simple faults bring their own XML type and keep the element name the
            // caller chose.
            if (GeneratedSimpleFault.class.isAssignableFrom(_faultClass)) {
                _ccserializer = new GeneratedSimpleFaultSerializer(_faultClass,
                        ((GeneratedSimpleFault)anError).getXmlType());
            } else {
                try {
                    // Query the type mapping for a serializer for the exception
                    _serializerFactory = _typeMapping.getSerializer(_faultClass, null);
                } catch (Exception ignore) {
                    logger.warning(
                            CCResourceBundleUtils.formatMessage(
                            CapeConnectException.BUNDLE,
                            new ResourceKey("capeconnect.soap.impl.faultcoder.noser"),
                            new Object[] { _faultClass.getName() }),
                            ignore);
                }

                // No serializer for the exception class: fall back to the generic Throwable serializer
                if (_serializerFactory == null) {
                    // The fallback resets the encoding and element name, so the generic error
                    // element is written without an encodingStyle attribute, even if a fault info
                    // matched.
                    _serializerFactory = _typeMapping.getSerializer(Throwable.class, null);
                    _encodingStyle = "";
                    _elementName = CCSoapConstants.QNAME_ERROR_ELEMENT;
                }
                _ccserializer = (CCSerializer)_serializerFactory.getSerializerAs(
                        "cc-dom-mech");
            }

            // Initialize the xml writer
            XmlWriter _writer = new XmlWriterImpl(_payloadRoot, _typeMapping);
            // configurable xsi:types within the detail
            _writer.setWriteXsiType(doWriteDetailXsiType);
            // configurable default namespace (e.g. for DOC/LIT)
            if (this.doUseDefaultNS && _elementName.getNamespaceURI().length() > 0) {
                // An empty prefix makes this the default namespace. Element names with no
                // namespace are left alone.
                _writer.addNamespacePrefix("", _elementName.getNamespaceURI());
            }

            // Set the encodingStyle attribute if we are serializing with a SOAP specification encoding
            if (_encodingStyle.length() > 0) {
                Name name = _detail.getConstants().getEncodingStyleName();
                _writer.addAttribute(new QName(name.getURI(), name.getLocalName()), _encodingStyle);
            }

            // Serialize the throwable
            _writer.writeElement(_elementName, anError, _ccserializer);
        } catch (SerializationException e) {
            throw new SOAPExceptionImpl(e);
        }
    }

    /**
     * Set the important fault properties (faultcode, faultstring, faultactor).
     * @param aFault the SOAPFault to be modified.
     * @param anError the original error object that caused the fault.
     */
    private void setDefaultProperties(
            SOAPFault aFault, Throwable anError, SAAJConstants constants)
            throws SOAPException {
        // We need to extract the actor, fault string and fault code
        String _faultActor;
        String _faultString;
        String _faultCodeString;

        // The DOM node is needed so fault-code prefixes resolve against the namespaces in scope at
        // the fault element.
        CCElement fault = (CCElement)SAAJUtils.getDOMNode(aFault);

        if (anError instanceof SOAPFaultException) {
            SOAPFaultException _soapFault = (SOAPFaultException)anError;
            _faultActor = _soapFault.getFaultActor();
            _faultString = _soapFault.getFaultString();

            // Determine faultcode string
            QName _faultCodeQName = _soapFault.getFaultCode();
            // A SOAPFaultException without a fault code is reported as a receiver fault.
            if (_faultCodeQName != null) {
                _faultCodeString = QNameUtils.toString(
                        _faultCodeQName,
                        new DOMNamespaces(fault, true),
                        true);
            } else {
                _faultCodeString = makeFaultCodeString(
                        constants.getFaultCodeReceiver());
            }

            // Kludge: import the detail from the SOAPFaultException
            if (_soapFault.getDetail() != null) {
                // The old detail is detached first so the fault does not end up with two detail
                // children.
                if (aFault.getDetail() != null) {
                    aFault.getDetail().detachNode();
                }
                aFault.addChildElement(_soapFault.getDetail());
            }
        } else {
            // Fix up the elements of the SOAPFault
            _faultActor = "capeconnect:wscontainer";
            _faultString = extractFaultString(anError);
            // A mandatory-header failure takes precedence over the sender/receiver split.
            if (anError instanceof MandatoryHeaderException) {
                // MUST fault code if mandatory header not supported
                _faultCodeString = makeFaultCodeString(
                        constants.getFaultCodeMustUnderstand());
            } else {
                // Bad requests/responses are reported as sender faults,
                // everything else as receiver faults.
                String _errorClassName = anError.getClass().getName();
                // The comparison is on the exact class name, so subclasses of these exceptions are
                // reported as receiver faults.
                if ("com.jalmedex.capeconnect.transport.BadRequestException".equals(_errorClassName) ||
                    "com.jalmedex.capeconnect.transport.BadResponseException".equals(_errorClassName)) {
                    _faultCodeString = makeFaultCodeString(
                            constants.getFaultCodeSender());
                } else {
                    _faultCodeString = makeFaultCodeString(
                            constants.getFaultCodeReceiver());
                }
            }
        }

        // Finish up
        aFault.setFaultActor(_faultActor);
        aFault.setFaultCode(_faultCodeString);
        aFault.setFaultString(_faultString);
    }


    //==========================================================================
    // Helper-Methods
    //==========================================================================

    private String extractFaultString(Throwable anError) {
        // Builds the fault string from the error's message and, if it wraps nested errors, appends
        // the root cause. For example: "Outer failed [root cause='IOException(no message)']".
        String result;

        result = getNonNullMsg(anError);

        // Walk down the chain of nested exceptions to the root cause
        Throwable t = anError;
        String causeMsg = null;
        // Only NestingException causes are followed. A cause of another type ends the walk after
        // that step, and a null or self-referencing cause stops it so the loop cannot spin.
        while (t instanceof NestingException) {
            Throwable newT = ((NestingException)t).getCause();
            if (newT == null || newT == t) { break; }
            t = newT;
            if (t.getMessage() != null) {
                causeMsg = t.getMessage();
            }
        }
        // causeMsg from the loop is overwritten here with the root's message, or its class name
        // when it has no message.
        if (t != anError) {
            causeMsg = getNonNullMsg(t);
            result += " [root cause='" + causeMsg + "']"; 
        }

        return result;
    }

    /**
     * Never returns null. A missing message becomes the simple class name plus "(no message)"; for
     * example, java.io.IOException gives "IOException(no message)".
     */
    private String getNonNullMsg(Throwable t) {
        String msg = t.getMessage();
        if (msg == null) {
            msg = t.getClass().getName();
            int index = msg.lastIndexOf('.');
            msg = index >= 0 ? msg.substring(index + 1) : msg;
            msg += "(no message)";
        }
        return msg;
    }

    //==========================================================================
    // Decode-Methods
    //==========================================================================

    /**
     * Decodes a SOAPFault into an exception. If an exception is recorded in
     * the call context, it is returned directly. Otherwise the fault detail
     * is deserialized into a defined fault where possible. If no fault could
     * be deserialized, a generic SOAPFaultException is built from the fault.
     * The faultstring is used to populate the message of an exception that
     * has none.
     * @param soapFault the SOAPFault.
     * @param anAppCtx
     * @param operationInfo
     * @return a RemoteException containing the fault information, or the
     *         exception recorded in the call context.
     */
    public Throwable decodeSoapFault(
            SOAPFault soapFault,
            ApplicationContext anAppCtx,
            OperationInfo operationInfo) {

        // Does the context contain the original exception?
        CallContext callCtx = CallContextFactory.getCurrentContext();

        // An exception recorded in the call context is returned as is, without wrapping or parsing
        // the fault.
        java.lang.Exception known =
                (java.lang.Exception)callCtx.getProperty("_msg_exc_");
        if (known != null) {
            return known;
        }

        Throwable _result = null;
        SOAPElement _payload = null;
        QName _type = null;
        String javaClass = null;

        // Look for a known fault element in the detail
        CCDetail _detail = (CCDetail)soapFault.getDetail();
        if (_detail != null) {

            // Iterate through the soap:details and see if any of them are
            // defined faults of the operation. In that case, then
            // use the defined fault instead

            List _faultList = Collections.EMPTY_LIST;
            if (operationInfo != null) {
                Faults _faults = operationInfo.getFaults();
                _faultList = _faults.getFaultInfos();
            }

            Iterator detailIter = _detail.getChildElements();

            while (detailIter.hasNext()) {
                DetailEntry entry = (DetailEntry)detailIter.next();
                Name entryName = entry.getElementName();

                // The generic error element ends the scan, so detail entries after it are ignored.
                if (entryName.equals(SAAJConstants.NAME_ERROR_ELEMENT)) {
                    // TODO: re-write handling of the default fault..
                    _type = CCSoapConstants.QNAME_DEFAULT_ERROR_TYPE;
                    _payload = entry;
                    break;
                } else if (!_faultList.isEmpty()) {
                    QName entryQName = new QName(entryName.getURI(), entryName.getLocalName());

                    Iterator _faultIter = _faultList.iterator();
                    while (_faultIter.hasNext()) {
                        FaultInfo _fi = (FaultInfo) _faultIter.next();
                        QName _fiQName = _fi.getElementName();
                        if (entryQName.equals(_fiQName)) {
                            // store the fault info
                            // PROBLEM: possible re-entrant problems, assuming
                            // that single threaded...
                            CallContextFactory.getCurrentContext().setProperty(
                                    PROP_FAULT_INFO, _fi);
                            
                            _type = _fi.getTypeName();
                            _payload = entry;
                            javaClass = _fi.getClassName();
                            // This exits only the fault-info loop. The scan of detail entries goes
                            // on, so a later matching entry replaces this one.
                            break;
                        }
                    }
                }
            }
        }

        // If we were able to retrieve the payload, try to create a deserializer
        if (_payload != null && anAppCtx != null) {

            Service service = anAppCtx.getService();
            TypeMappingRegistry _typeRegistry = service.getTypeMappingRegistry();

            // An empty encoding selects the literal reader below, and any other value selects the
            // SOAP-encoding reader.
            String _encoding =
                    StringUtils.normalizeToEmpty(_payload.getEncodingStyle(), false);
            // Any failure while deserializing is swallowed. The result stays null and a
            // SOAPFaultException is built instead.
            try {
                CCDeserializer _deserializer = null;

                CCTypeMapping _typeMapping = (CCTypeMapping)_typeRegistry.getTypeMapping(_encoding);
                if (javaClass != null) {
                    try {
                        // If the class cannot be loaded, there is no deserializer, and the result
                        // falls back to a generic SOAPFaultException.
                        Class cls = ClassUtils.loadClass(javaClass);
                        _deserializer = new GeneratedSimpleFaultSerializer(cls, _type);
                    } catch (Exception ignore) {
                        _deserializer = null;
                    }
                } else {
                    // Without a class name, the deserializer is found by XML type alone.
                    DeserializerFactory _factory = _typeMapping.getDeserializer(null, _type);
                    if (_factory != null) {
                        _deserializer = (CCDeserializer)_factory.getDeserializerAs(
                                "cc-dom-mech");
                    }
                }

                if (_deserializer != null) {
                    CCElement ccelement = (CCElement)SAAJUtils.getDOMNode(_payload);
                    XmlReader _reader = _encoding.length() == 0 ?
                                        (XmlReader)new XmlReaderImpl(ccelement, _typeMapping) :
                                        (XmlReader)new SoapEncXmlReaderImpl(ccelement,
                                                _typeMapping, Collections.EMPTY_LIST);

                    // A nil payload: build the exception from the faultstring
                    if (javaClass != null &&  _reader.isNil()) {
                        try {
                            Constructor cons = _deserializer.getJavaClass().getConstructor(
                                    new Class[] { String.class });
                            _result = (Throwable) cons.newInstance(new Object[] { soapFault.getFaultString() });
                        } catch (Exception eatit) {
                            // Do nothing
                            }
                    }
                    if (_result == null) {
                        _result = (Throwable)_reader.readObject(null, null, _deserializer);
                    }
                }
            } catch (Throwable ignore) {
            }
        }

        // Build a SOAPFaultException from the fault, and attach it to a decoded RemoteException
        if (_result == null || _result instanceof RemoteException) {
            Throwable t = new SOAPFaultException(
                    ((CCSoapFault)soapFault).getFaultCodeQName(),
                    soapFault.getFaultString(),
                    soapFault.getFaultActor(),
                    soapFault.getDetail());
            if (_result != null) {
                ((RemoteException) _result).detail = t;
            } else {
                _result = t;
            }
        }

        // If the exception has no message, transfer one from the SOAP fault
        if (_result.getMessage() == null) {
            String msg = soapFault.getFaultString();
            if (msg != null) {
                setMessageField(_result, msg);
            }
        }

        // create the Fault by either casting to RemoteException or wrapping nested
        return (_result instanceof RemoteException)
                ? (RemoteException)_result
                : new RemoteException(soapFault.getFaultString(), _result);
    }

    /**
     * Sets Exception's "message" field directly. The field handle is looked up once for each
     * encoder instance, and a type failure leaves the message unchanged.
     */
    private void setMessageField(Throwable t, String msg) {
        try {
            if (msgField == null) {
                ComplexJavaType eType = (ComplexJavaType)
                    JavaTypeFactory.getSystemInstance().getJavaType(Exception.class);
                msgField = eType.getField("message");
            }
            msgField.set(t, msg);
        } catch (TypesException e) {
            // Fail silently...
        }
    }

    protected String makeFaultCodeString(Name faultName) {
        // The prefix is used as given, so prefix "env" with local name "Server" gives
        // "env:Server", and an empty prefix gives ":Server".
        return faultName.getPrefix() + ":" + faultName.getLocalName();
    }

    //==================================================================
    // Instance vars
    //==================================================================

    private JavaField msgField;
    private boolean doUseDefaultNS;
    private boolean doWriteDetailXsiType;
}
