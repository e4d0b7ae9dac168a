/*
 * Converts between Java throwables and SOAP faults in both directions. encodeSoapFault first fills
 * the fault's actor, code and string from the error. It then tries to match the error to one of
 * the operation's declared faults, which picks the detail element name, encoding style and type
 * mapping used to serialize the error into the fault's detail. decodeSoapFault scans the detail
 * entries for the generic error element or a declared fault element and deserializes the payload
 * with a matching deserializer. If that fails it builds a SOAPFaultException instead, and on every
 * return path the result is wrapped as the cause of a RemoteException. Init parameters read by the
 * context constructor set the xsi:type and default-namespace behaviour of encoding, and a lazily
 * cached message field is shared across decode calls.
 */
package com.jalmedex.capeconnect.soap.impl;

import com.jalmedex.capeconnect.application.ApplicationContext;
import com.jalmedex.capeconnect.application.metadata.FaultInfo;
import com.jalmedex.capeconnect.application.metadata.Faults;
import com.jalmedex.capeconnect.application.metadata.OperationInfo;
import com.jalmedex.capeconnect.soap.CCSoapConstants;
import com.jalmedex.capeconnect.soap.MandatoryHeaderException;
import com.jalmedex.capeconnect.soap.saaj.CCDetail;
import com.jalmedex.capeconnect.soap.saaj.CCSoapFault;
import com.jalmedex.capeconnect.soap.saaj.SAAJConstants;
import com.jalmedex.capeconnect.soap.saaj.SAAJUtils;
import com.jalmedex.capeconnect.soap.v11.encoding.SoapEncXmlReaderImpl;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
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
import com.jalmedex.xml.dom.CCElement;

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

public class SoapFaultDecoderEncoder {

    private static final Logger logger =
            LogControl.getLogger(SoapFaultDecoderEncoder.class);

    /** A JavaField instance for the exception's "message" field.
     */
    private JavaField msgField;

    /** Determines whether or not namespace prefixes will be used for the
     * message-name-local name. Default value is false.
     */
    private boolean doUseDefaultNS;

    /** Whether to disable SOAP-ENC multi-refs.
     */
    private boolean disableMultirefs;

    /** Whether to use xsi:type attributes in message body */
    private boolean doWriteXsiType;

    /**
     * With this constructor every flag keeps its Java default of false, so encoding writes no
     * xsi:type attributes and never declares a default namespace.
     */
    public SoapFaultDecoderEncoder() {
    }

    /**
     * The init parameters are read once here; the map is assumed non-null. The flag
     * "writer.disableXsiType" is inverted, so leaving it unset (false as the fallback argument)
     * gives doWriteXsiType true, while "true" turns xsi:type writing off.
     */
    public SoapFaultDecoderEncoder(ApplicationContext appContext) {
        Map _initParms = appContext.getInitParams();

        doWriteXsiType = !TypeUtils.getboolean(
                _initParms.get("writer.disableXsiType"), false);

        doUseDefaultNS = TypeUtils.getboolean(
                _initParms.get("docstyle.useDefaultNS"), false);

        disableMultirefs = TypeUtils.getboolean(
                _initParms.get("soapenc.disableMultirefs"), false);
    }

    /**
     * Without operationInfo, or when it declares no faults, the error is written under the generic
     * error element with no encodingStyle attribute and the global type mapping. A declared fault
     * match replaces all three.
     */
    public void encodeSoapFault(SOAPFault aFault, Throwable anError,
            SAAJConstants constants, ApplicationContext anAppCtx,
            OperationInfo operationInfo) throws SOAPException {
        // Set defaults first
        setDefaultProperties(aFault, anError, constants);

        CCTypeMapping _typeMapping =
            CCTypeMapping.getGlobalTypeMapping();

        // Default values
        Class _faultClass = Throwable.class;
        QName _elementName = CCSoapConstants.QNAME_ERROR_ELEMENT;
        String _encodingStyle = "";

        if (operationInfo != null) {
            Faults _faults =
                operationInfo.getFaults();

            List _faultInfoList = _faults.getFaultInfos();

            // The class and registry are only needed when the operation declares faults, so the
            // lookup happens inside this branch.
            if (!_faultInfoList.isEmpty()) {
                // Operation has declared faults, attempt
                // to find one that matches

                _faultClass = anError.getClass();

                Service service = anAppCtx.getService();
                TypeMappingRegistry typeRegistry =
                    service.getTypeMappingRegistry();

                // A direct lookup by class is tried first, which hits once an earlier call has
                // cached the class through addFaultMapping below; only on a miss are the declared
                // faults scanned.
                FaultInfo _faultInfo = _faults.getFaultInfo(_faultClass);
                if (_faultInfo == null) {

                    Iterator _faultIter = _faultInfoList.iterator();
                    while (_faultInfo == null && _faultIter.hasNext()) {
                        FaultInfo _fi = (FaultInfo) _faultIter.next();

                        QName _qname = null;

                        // Generated simple faults carry their own XML type. For other errors the
                        // type comes from the type mapping registered for each declared fault's
                        // encoding, so the same class can resolve to a different type per fault.
                        if (GeneratedSimpleFault.class.isAssignableFrom(_faultClass)) {
                            _qname = ((GeneratedSimpleFault)anError).getXmlType();
                        }
                        else {
                            CCTypeMapping _typeMapping1 = (CCTypeMapping)
                                typeRegistry.getTypeMapping(StringUtils.normalizeToEmpty(_fi.getEncoding(),true));

                            CCTypeMapping.Entry _typeEntry =
                                    _typeMapping1.getTypeEntry(_faultClass);

                            if (_typeEntry != null) {
                                _qname = _typeEntry.getXmlType();
                            }
                        }

                        // Matching compares the error's XML type with the declared type name. The
                        // loop condition stops at the first match, so earlier declared faults take
                        // precedence.
                        if (_qname != null) {
                            QName faultName = _fi.getTypeName();
                            // Found a declared exception, use it
                            if ((faultName != null) && faultName.equals(_qname)) {
                                _faultInfo = _fi;
                            }
                        } else {
                            // This is logged at warning level, yet only when debug logging is
                            // enabled.
                            if (logger.isDebugEnabled()) {
                                logger.warning(
                                        "Missing type mapping for exception=" +
                                        _faultClass.getName());
                            }
                        }
                    }
                }

                // Caching the class-to-fault mapping lets the next error of the same class skip
                // the scan above.
                if (_faultInfo != null) {
                    // Add mapping so we can try to use
                    // this fault next time
                    _faults.addFaultMapping(_faultClass,_faultInfo);

                    _encodingStyle =
                        StringUtils.normalizeToEmpty(
                            _faultInfo.getEncoding(),true);

                    _elementName = _faultInfo.getElementName();
                    // The declared encoding selects the registry's type mapping, for example an
                    // empty style giving the literal mapping, replacing the global one.
                    _typeMapping = (CCTypeMapping) typeRegistry.getTypeMapping(_encodingStyle);
                }
            }
        }

        // Obtain the <detail> element from the Fault
        CCDetail _detail = (CCDetail) aFault.addDetail();

        // The error is serialized only after setDefaultProperties has set actor, code and string
        // on the same fault.
        serializeDetail(anError, _detail, _elementName, _encodingStyle, _typeMapping);
    }

    /**
     * A generated simple fault gets a dedicated serializer built from its own XML type. Other
     * errors use the type mapping's serializer for their class. If that lookup throws or returns
     * null, the Throwable serializer is used, and the element name and encoding are reset to the
     * generic ones, so decodeSoapFault will recognise the generic error element.
     */
    private void serializeDetail(Throwable anError, CCDetail _detail,
            QName _elementName, String _encodingStyle, CCTypeMapping _typeMapping)
            throws SOAPExceptionImpl {
        Class _faultClass = anError.getClass();

        try {
            CCElement _payloadRoot = _detail.getCCElement();

            CCSerializer _ccserializer;
            SerializerFactory _serializerFactory = null;

            if (GeneratedSimpleFault.class.isAssignableFrom(_faultClass)) {
                _ccserializer = new GeneratedSimpleFaultSerializer(_faultClass, ((GeneratedSimpleFault)anError).getXmlType());
            } else {
                try {
                    _serializerFactory = _typeMapping.getSerializer(_faultClass, null);
                } catch (Exception e) {
                    logger.warning("failed getting Exception serializer for " + _faultClass.getName() + " so using builtin fault serializer");
                }

                if (_serializerFactory == null) {
                    // This fallback lookup sits outside the inner try, so a failure here escapes
                    // the method unless it is a SerializationException.
                    _serializerFactory = _typeMapping.getSerializer(Throwable.class, null);
                    _encodingStyle = "";
                    _elementName = CCSoapConstants.QNAME_ERROR_ELEMENT;
                }

                _ccserializer = (CCSerializer)
                    _serializerFactory.getSerializerAs("cc-dom-mech");
            }

            // The writer appends into the detail's underlying DOM element, so everything it writes
            // lands inside the detail.
            XmlWriter _writer = new XmlWriterImpl(_payloadRoot, _typeMapping);

            // Whether to suppress xsi:type when using document-literal
            _writer.setWriteXsiType(doWriteXsiType);

            // Whether to use default namespace-prefix when appropriate
            // for the application
            if(doUseDefaultNS &&
                _elementName.getNamespaceURI().length() > 0) {

                // A default namespace is declared only when the flag is on and the element has a
                // non-empty namespace URI; the generic fallback or a namespace-less element never
                // triggers it.
                _writer.addNamespacePrefix("",
                        _elementName.getNamespaceURI());
            }

            // Only add encodingStyle attribute when an encoding style is set
            if(_encodingStyle.length() > 0) {
                // The encodingStyle attribute name comes from the detail's SAAJ constants, so it
                // follows the SOAP version of the message being built.
                Name name =
                    _detail.getConstants().getEncodingStyleName();

                _writer.addAttribute(
                    new QName(name.getURI(), name.getLocalName()),
                    _encodingStyle);
            }

            // Serialize the error object into the detail element
            _writer.writeElement(_elementName, anError, _ccserializer);
        }
        catch(SerializationException e) {
            // Only SerializationException is converted; SOAPException from the SAAJ calls and
            // runtime exceptions propagate unchanged.
            throw new SOAPExceptionImpl(e);
        }
    }

    /** A utility method to extract fault information from a throwable
     * object and then to set the appropriate values in the SOAPFault
     * instance.
     */
    private void setDefaultProperties(SOAPFault aFault, Throwable anError,
                                      SAAJConstants constants)
        throws SOAPException {

        // Default values
        String _faultActor;
        String _faultString;
        String _faultCodeString;

        // A JAX-RPC SOAPFaultException supplies its own actor and string. Its fault code is
        // re-prefixed with the fixed prefix "errorns", declared on the fault element. For example,
        // code {urn:app}Server becomes "errorns:Server" with xmlns:errorns="urn:app".
        if (anError instanceof SOAPFaultException) {
            // Propagate data from JAX-RPC fault object
            // onto the SOAPFault object

            SOAPFaultException _soapFault =
                (SOAPFaultException) anError;

            _faultActor = _soapFault.getFaultActor();
            _faultString = _soapFault.getFaultString();

            QName _faultCodeQName = _soapFault.getFaultCode();

            if(_faultCodeQName != null) {
                String _faultCodeNsPrefix = "errorns";

                String _faultCodeNsUri =
                    _soapFault.getFaultCode().getNamespaceURI();

                aFault.addNamespaceDeclaration(
                    _faultCodeNsPrefix,_faultCodeNsUri);

                _faultCodeString =
                        (new StringBuffer(_faultCodeNsPrefix))
                            .append(":")
                            .append(_soapFault.getFaultCode().getLocalPart()).toString();
            }
            else {
                // Without a fault code the receiver code is used, as for ordinary server-side
                // errors.
                _faultCodeString = makeFaultCodeString(constants.getFaultCodeReceiver());
            }
        }
        else {
            // Meaningful defaults for all non-JAX-RPC Throwables

            _faultActor = "capeconnect:wscontainer";
            // Every other throwable gets the fixed container actor and a message built by
            // extractFaultString.
            _faultString = extractFaultString(anError);

            if (anError instanceof MandatoryHeaderException) {
                _faultCodeString = makeFaultCodeString(constants.getFaultCodeMustUnderstand());
            } else {
                // The transport exceptions are matched by exact class name, so subclasses of them
                // fall through to the receiver code.
                String _errorClassName = anError.getClass().getName();

                if("com.jalmedex.capeconnect.transport.BadRequestException".equals(_errorClassName) ||
                    "com.jalmedex.capeconnect.transport.BadResponseException".equals(_errorClassName)) {
                    _faultCodeString = makeFaultCodeString(constants.getFaultCodeSender());
                }
                else {
                    _faultCodeString = makeFaultCodeString(constants.getFaultCodeReceiver());
                }
            }
        }

        // Lastly, apply the values to the fault

        aFault.setFaultActor(_faultActor);
        // The code is set as a prefixed string, so its prefix must already be declared in scope,
        // which the "errorns" declaration above ensures for SOAPFaultException codes.
        aFault.setFaultCode(_faultCodeString);
        aFault.setFaultString(_faultString);
    }

    /** Used to determine a text message to associate with a fault.
     * Falls back to the class name when there is no message and appends
     * the root cause of nested exceptions where present.
     */
    private String extractFaultString(Throwable anError) {
        // The top-level message is used, or the class name when it is null.
        String result = anError.getMessage();

        if (result == null) {
            result = anError.getClass().getName();
        }

        Throwable t;
        Throwable newT;

        // The chain is followed only through NestingException links and ends at the first cause
        // that is not one, at a null cause, or at an exception that is its own cause. For example,
        // NestingException("outer") caused by IOException("disk") yields "outer (root
        // cause='disk')".
        for (t=anError; t instanceof NestingException; t=newT) {
            newT = ((NestingException)t).getCause();
            if (newT == null || newT == t)
                break;
        }

        // When anError has no cause, or is its own cause, t stays anError and no suffix is
        // appended.
        if (t != anError) {
            result = result + " (root cause='";
            result = result + ((t.getMessage()==null)
                    ? t.getClass().getName() : t.getMessage());
            result = result + "')";
        }
        return result;
    }
    
    public Throwable decodeSoapFault(SOAPFault soapFault,
        ApplicationContext anAppCtx, OperationInfo operationInfo) {
        Throwable _result = null;
        SOAPElement _payload = null;
        QName _type = null;
        String javaClass = null;

        // A fault without a detail skips decoding and ends as a SOAPFaultException.
        CCDetail _detail = (CCDetail) soapFault.getDetail();

        if (_detail != null) {
            // Without operation info the list stays empty, so only the generic error element can
            // be recognised.
            List _faultList = Collections.EMPTY_LIST;

            if (operationInfo != null) {
                Faults _faults = operationInfo.getFaults();
                _faultList = _faults.getFaultInfos();
            }

            // The break inside the declared-fault search leaves only the inner loop. Later detail
            // entries are still examined and a later match replaces an earlier one, while the
            // generic error element ends the scan at once.
            for(Iterator detailIter = _detail.getChildElements();
                    detailIter.hasNext(); ) {

                DetailEntry entry = (DetailEntry) detailIter.next();

                Name entryName = entry.getElementName();

                if (entryName.equals(SAAJConstants.NAME_ERROR_ELEMENT)) {
                    // Generalized SOAP fault mapping

                    _type = CCSoapConstants.QNAME_ERROR_TYPE;
                    _payload = entry;
                    break;
                }
                else if(!_faultList.isEmpty()) {
                    // There may be a declared exception in
                    // list, attempt to find match by comparing
                    // element qnames
                    QName entryQName =
                        new QName(entryName.getURI(),entryName.getLocalName());

                    Iterator _faultIter = _faultList.iterator();

                    while(_faultIter.hasNext()) {
                        FaultInfo _fi = (FaultInfo) _faultIter.next();
                        QName _fiQName = _fi.getElementName();

                        if (entryQName.equals(_fiQName)) {
                            // Found a declared exception, use it
                            _type = _fi.getTypeName();
                            _payload = entry;
                            // The class name is recorded only for declared faults; it routes
                            // decoding to the generated simple fault deserializer.
                            javaClass = _fi.getClassName();
                            break;
                        }
                    }
                }
            }
        }

        // Attempt to find a compatible deserializer

        if (_payload != null) {
            Service service = anAppCtx.getService();
            TypeMappingRegistry _typeRegistry =
                service.getTypeMappingRegistry();

            // The payload's own encodingStyle, normalized to empty when absent, picks both the
            // type mapping and the reader kind below.
            String _encoding = StringUtils.normalizeToEmpty(
                    _payload.getEncodingStyle(),false);

            try {
                CCDeserializer _deserializer = null;
                CCTypeMapping _typeMapping = (CCTypeMapping)
                    _typeRegistry.getTypeMapping(_encoding);

                // If the declared class cannot be loaded, the deserializer stays null, and the
                // fault falls back to a SOAPFaultException.
                if (javaClass != null) {
                    try {
                        Class cls = ClassUtils.loadClass(javaClass);
                        _deserializer = new GeneratedSimpleFaultSerializer(cls, _type);
                    } catch (Exception e) {
                        _deserializer = null;
                    }
                } else {
                    // Generic and unmatched payloads are looked up by XML type alone, with no Java
                    // class.
                    DeserializerFactory _factory = 
                            _typeMapping.getDeserializer(null,_type);
                    
                    
                    if (_factory != null) {
                        _deserializer = (CCDeserializer) 
                        _factory.getDeserializerAs("cc-dom-mech");
                    }
                }

                if (_deserializer != null) {
                    // Determine appropriate reader impl to use

                    CCElement ccelement = (CCElement) 
                        SAAJUtils.getDOMNode(_payload);

                    // An empty encoding style means literal XML and uses the plain DOM reader; any
                    // non-empty style uses the SOAP-encoding reader.
                    XmlReader _reader = ((_encoding.length() == 0)
                            ? new XmlReaderImpl(ccelement, _typeMapping)
                            :new SoapEncXmlReaderImpl(ccelement, _typeMapping)); 
                    
                    _result = (Throwable) _reader.readObject(null,
                        null, _deserializer);
                }
            }
            catch (Throwable e) {
                // Let the default handling logic take over if
                // the deserialization failed

                _result = null;
            }
        }

        // The fallback keeps the wire data: code QName, string, actor and the raw detail element.
        if (_result == null) {
            // Propagate default values over to new SOAPFaultException instance

            _result = new SOAPFaultException(
                    
                ((CCSoapFault)soapFault).getFaultCodeQName(),
                soapFault.getFaultString(), soapFault.getFaultActor(),
                soapFault.getDetail());
        }
        else if ( _result.getMessage() == null ) {
            // may not have been able to recreate the message from the fault
            // string, if not it helps to do it here so that reporting a
            // message is same as not using a generated fault
            String msg = soapFault.getFaultString();
            if ( msg != null ) {
                setMessageField(_result,msg);
            }
        }

        // The RemoteException message is the fault string, and the decoded or fallback exception
        // is its cause.
        return new RemoteException(soapFault.getFaultString(),_result);
    }
    
    /**
     * The "message" field is resolved once through the Exception JavaType and cached in this
     * instance. A TypesException is ignored, leaving the message null.
     */
    private void setMessageField(Throwable t, String msg) {
        try {
            if (msgField == null) {
                ComplexJavaType eType = (ComplexJavaType)JavaTypeFactory.getSystemInstance().getJavaType(Exception.class);
                msgField = eType.getField("message");
            }
            msgField.set(t,msg);
        } catch (TypesException te) {
        }
    }
    
    /**
     * Joins prefix and local name with a colon; for example, prefix "soapenv" and local name
     * "Server" give "soapenv:Server".
     */
    protected String makeFaultCodeString(Name faultName) {
        return new StringBuffer()
            .append(faultName.getPrefix()).append(":")
            .append(faultName.getLocalName()).toString();
    }

}
