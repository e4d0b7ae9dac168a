/*
 * Default argument codec used on the server side. It writes the WSCall parameters to XML and reads
 * the SOAP body arguments back into a WSCall, following the operation metadata. init must be
 * called first, because both directions read the application context, the operation info or the
 * SOAP message that it stores. On writing, parameter i of the call goes to argument i. On reading,
 * getOrderedArgs first puts the child elements of the method element into the argument order. Then
 * one parameter is added to the call for each argument, either taken from the XML or from an
 * attachment.
 */
package com.jalmedex.capeconnect.soap.impl;

import com.jalmedex.capeconnect.application.ApplicationContext;
import com.jalmedex.capeconnect.application.metadata.ArgumentInfo;
import com.jalmedex.capeconnect.application.metadata.AttachmentInfo;
import com.jalmedex.capeconnect.application.metadata.InputOutputInfo;
import com.jalmedex.capeconnect.application.metadata.OperationInfo;
import com.jalmedex.capeconnect.application.metadata.Style;
import com.jalmedex.capeconnect.soap.ArgumentSerializationHelper;
import com.jalmedex.capeconnect.soap.saaj.CCSoapElement;
import com.jalmedex.capeconnect.soap.v11.saaj.SAAJ11Constants;
import com.jalmedex.capeconnect.wscall.WSCall;
import com.jalmedex.capeconnect.wscall.WSCallException;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.serialization.CCDeserializer;
import com.jalmedex.serialization.CCSerializer;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.serialization.xml.XmlWriter;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.exception.SOAPExceptionImpl;

import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.Service;
import javax.xml.rpc.encoding.SerializerFactory;
import javax.xml.rpc.encoding.TypeMapping;
import javax.xml.rpc.encoding.TypeMappingRegistry;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.Name;
import javax.xml.soap.Node;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.Text;

public class DefaultArgumentSerializationHelper implements ArgumentSerializationHelper
{

    private static final Logger logger = LogControl.getLogger(DefaultArgumentSerializationHelper.class);
    private static final I18NHelper resources = I18NHelper.getInstance(DefaultArgumentSerializationHelper.class);

    // Constants
    private static final SOAPElement[] NO_ARGS = new SOAPElement[0];

   // Attributes
    private ApplicationContext appCtx;
    /**
     * Read by getOrderedArgs for the message style and for the operation name shown in error
     * messages. It is null until init runs.
     */
    private OperationInfo opInfo;
    private SOAPMessage soapMessage;

    public DefaultArgumentSerializationHelper()
    {
    }

    /**
     * Only stores the three references, without checks or copies. Every later call depends on
     * these values not being null.
     */
    public void init(
            ApplicationContext appCtx,
            SOAPMessage soapMessage,
            OperationInfo opInfo)
            throws SOAPException
    {
        this.appCtx = appCtx;
        this.soapMessage = soapMessage;
        this.opInfo = opInfo;
    }

    public ApplicationContext getApplicationContext()
    {
        return appCtx;
    }

    public OperationInfo getOperationInfo()
    {
        return opInfo;
    }

    public SOAPMessage getSOAPMessage()
    {
        return soapMessage;
    }

    /*
     * @see com.jalmedex.capeconnect.soap.ArgumentSerializationHelper#serializeArgs(com.jalmedex.serialization.xml.XmlWriter, com.jalmedex.capeconnect.wscall.WSCall, java.lang.String, com.jalmedex.capeconnect.application.metadata.InputOutputInfo)
     */
    public void serializeArgs(XmlWriter writer, WSCall aCall, String encodingStyle, InputOutputInfo inputOutputInfo)
             throws SerializationException, SOAPException
    {
        Service service = appCtx.getService();
        TypeMappingRegistry typeRegistry = service.getTypeMappingRegistry();
        // The type mapping is chosen by encoding style from the service registry. writeArg uses it
        // to find a serializer for each argument's XML type.
        TypeMapping typeMapping = typeRegistry.getTypeMapping(encodingStyle);
        ArgumentInfo[] argInfos = inputOutputInfo.getArgs();

        // Pairing is by position: argument metadata i is written with call parameter i. With three
        // arguments, getParameter is called for 0, 1 and 2.
        for (int _index = 0, argCount = argInfos.length; _index < argCount; _index++)
        {
            ArgumentInfo _arg = argInfos[_index];
            Object _argValue;
            try
            {
                _argValue = aCall.getParameter(_index);
            }
            catch (WSCallException e)
            {
                // The error text carries the index and all the argument metadata, so a failed read
                // can be traced to one specific part.
                String msg =
                        resources.msg(
                                "soapdecoder.error.reading_param_data",
                                new Object[] { new Integer(_index),
                                        _arg.getPartName(),
                                        _arg.getXmlName(),
                                        _arg.getXmlType(),
                                        _arg.getJavaType(),
                                        e.getMessage()});

                if (logger.isDebugEnabled())
                {
                    logger.debug(msg, e);
                }
                throw new SOAPExceptionImpl(msg, e);
            }
            serializeSingleArg(writer, encodingStyle, _argValue, _arg, typeMapping);
        }
    }

    /**
     * @param writer
     * @param encodingStyle
     * @param _argValue
     * @param _arg
     * @param typeMapping
     * @throws SerializationException
     */
    protected void serializeSingleArg(XmlWriter writer, String encodingStyle, Object _argValue, ArgumentInfo _arg, TypeMapping typeMapping)
            throws SerializationException
    {

        // A protected override point. By default it ignores encodingStyle and passes straight to
        // writeArg.
        writeArg(writer, _argValue, _arg, typeMapping);
    }

    /*
     * @see com.jalmedex.capeconnect.soap.ArgumentSerializationHelper#deserializeArgs(com.jalmedex.serialization.xml.XmlReader, com.jalmedex.capeconnect.wscall.WSCall, javax.xml.soap.SOAPElement, com.jalmedex.capeconnect.application.metadata.InputOutputInfo, java.lang.String)
     */
    public void deserializeArgs(
        XmlReader reader,
        WSCall aCall,
        SOAPElement methodElement,
        InputOutputInfo inputOutputInfo,
        String encodingStyle)
        throws SerializationException, SOAPException
    {

        // This call is outside the try block, so its SOAPExceptions reach the caller unchanged.
        // Failures inside the try block are wrapped.
        SOAPElement[] soapArgs = getOrderedArgs(inputOutputInfo, methodElement);
        try
        {
            ArgumentInfo[] _args = inputOutputInfo.getArgs();
            if(_args.length > 0)
            {
                // The iterator is fetched once and shared by all arguments. For non-SOAP-encoded
                // attachment arguments, each one takes the next attachment, so their order must
                // match the order of the attachments in the message.
                Iterator _attachmentsIterator = getSOAPMessage().getAttachments();

                for (int i = 0; i < _args.length; i++)
                {
                    Object _deserArg = null;
                    ArgumentInfo _arg = _args[i];
                    Class _argType;
                    // Without a Java type the reader cannot decode the value, so the whole
                    // deserialization fails here.
                    if ((_argType = _arg.getJavaType()) == null)
                    {
                        if (logger.isDebugEnabled())
                        {
                            logger.error("no java type info found for message argument: " + _arg);
                        }
                        throw new SOAPException(resources.msg("soapdecoder.error.no.javatype", _arg));
                    }
                    // The index is valid because getOrderedArgs returns an array with one slot per
                    // argument. A slot stays null when its element was absent from the request.
                    CCSoapElement _element = (CCSoapElement) soapArgs[i];
                    // hook for attachment
                    if (_args[i].isAttachment())
                    {
                        _deserArg =
                                decodeAttachment(
                                    _element,
                                    _arg.getAttachmentInfo(),
                                    getSOAPMessage(),
                                    _attachmentsIterator,
                                    encodingStyle);
                    }
                    else 
                    {
                        // Every branch adds exactly one parameter per argument. This keeps
                        // parameter index i aligned with argument i, the same rule serializeArgs
                        // uses.
                        if (_element != null)
                        {
                            Name _jaxname = _element.getElementName();
                            QName _qname = new QName(_jaxname.getURI(), _jaxname.getLocalName());
                            CCDeserializer deserializer = null;
                            // element not present in the reader: store a null argument
                            if (reader.enterElement(_qname) == null)
                            {
                                // continue skips the shared addParameter below, so this argument
                                // still adds only one null.
                                aCall.addParameter(null);
                                continue;
                            }
                            QName elementName = _arg.getElementName();
                            // Arguments that declare an element name have a second, nested
                            // element, matching what writeArg produces. If that inner element is
                            // missing, the outer one must still be left.
                            if (elementName != null && reader.enterElement(elementName) == null)
                            {
                                aCall.addParameter(null);
                                reader.leaveElement();
                                continue;
                            }
                            // Reads the value as the argument's Java type. A null deserializer is
                            // passed, so no specific deserializer is chosen here.
                            _deserArg = reader.readObject(null, _argType, deserializer);
                            if (elementName != null)
                            {
                                reader.leaveElement();
                            }
                            // Elements are left in the reverse order of entering, inner element
                            // first, so the reader returns to the method-element level for the
                            // next argument.
                            reader.leaveElement();
                        }
                        else
                        {
                            // If the input element is missing, we store the null value
                            _deserArg = null;
                        }
                    }
                    aCall.addParameter(_deserArg);
                }
            }
        }
        catch (Exception e)
        {
            // Every failure is wrapped into a SOAPExceptionImpl that keeps the cause, including
            // the SOAPException thrown above for a missing Java type.
            if (logger.isDebugEnabled())
            {
                logger.debug("error in argument deserialization: " + e.getMessage(), e);
            }
            throw new SOAPExceptionImpl(resources.msg("soapdecoder.error.deserialization", e.getMessage()), e);
        }
    }

    /**
     * @param reader
     * @param _arg
     * @return
     * @throws SerializationException
     */
    protected Object readArg(XmlReader reader, ArgumentInfo _arg) throws SerializationException
    {
        Object _deserArg;
        // Reads one value as the argument's Java type without entering any elements. The caller
        // must already have positioned the reader.
        Class _argType = _arg.getJavaType();
        _deserArg = null;
        CCDeserializer deserializer = null;
        
        _deserArg = reader.readObject(null, _argType, deserializer);
        return _deserArg;
    }

    /**
     * @param writer
     * @param _argValue
     * @param _arg
     * @param typeMapping
     * @throws SerializationException
     */
    protected void writeArg(XmlWriter writer, Object _argValue, ArgumentInfo _arg, TypeMapping typeMapping)
            throws SerializationException
    {
        CCSerializer serializer = null;
        // The serializer factory is looked up by the argument's XML type. When no factory is
        // registered, writeObject receives a null serializer.
        SerializerFactory factory = typeMapping.getSerializer(null, _arg.getXmlType());
        if (factory != null)
        {
            serializer = (CCSerializer) factory.getSerializerAs("cc-dom-mech");
        }

        // Writes the outer element named by the argument's XML name, with an optional inner
        // element inside it. For an argument with an element name, the output is the value wrapped
        // in the inner element, which is wrapped in the outer one.
        writer.startElement(_arg.getXmlName());
        QName elementName = _arg.getElementName();
        if (elementName != null)
        {
            writer.startElement(elementName);
        }
        writer.writeObject(_argValue, serializer);
        if (elementName != null)
        {
            writer.endElement();
        }
        writer.endElement();
    }

    /**
     * Extracts the Request parameters from the SOAP Message in the request order of the parameters
     * Handal request for no arguments
     * - special document style case for arguments
     *
     * @param anInOutInfo
     * @param aMethodElement
     * @return an array of SOAP elements exaclty in the WSDL order
     * (needed for RPC messages that use inout message params)
     * @throws SOAPException
     */
    protected SOAPElement[] getOrderedArgs(InputOutputInfo anInOutInfo, SOAPElement aMethodElement)
            throws SOAPException
    {
        ArgumentInfo[] _expectedArgs = anInOutInfo.getArgs();
        int _expectedNumOfArgs = _expectedArgs.length;

        // With no expected arguments, the shared empty array is returned. deserializeArgs then
        // adds no parameters.
        if (_expectedNumOfArgs == 0)
        {
            return NO_ARGS;
        }
        // Document style allows exactly one argument, and that argument is the method element
        // itself. Two or more expected arguments are rejected.
        if (opInfo.getStyle() == Style.DOCUMENT)
        {
            if (_expectedNumOfArgs != 1)
            {
                throw new SOAPException(resources.msg("soapdecoder.error.docstyle.too.many.args", opInfo.getName()));
            }
            else
            {
                // document style: the method element itself is the single argument
                return new SOAPElement[] { aMethodElement };
            }
        }

        // reorder the returned elements based on our input args
        if(aMethodElement == null)
        {
            throw new SOAPException(resources.msg("soapdecoder.error.missing.method.element"));
        }
        // The array has one slot per expected argument. The slot for an argument with no matching
        // child stays null.
        SOAPElement[] _result = new SOAPElement[_expectedNumOfArgs];
        Iterator _children = aMethodElement.getChildElements();
        int _elemCounter = 0;
        boolean _namesInRequestMatchWsdl = true;
        while (_children.hasNext())
        {
            Node _node = (Node) _children.next();
            // Text nodes, such as whitespace between elements, are neither placed in the array nor
            // counted.
            if(_node instanceof Text)
            {
                continue;
            }

            // resolve the real part order from the request XML
            int _index = _elemCounter; // happy path
            // Children are placed by looking up their names in the part list while every name so
            // far has matched. The first unknown name switches this child and all later ones to
            // placement by position. For example, with parts a and b, children b and a go to slots
            // 1 and 0.
            if(_elemCounter == 0 || _namesInRequestMatchWsdl)
            {
                Name _nodeName = ((SOAPElement)_node).getElementName();
                _index = anInOutInfo.getPartIndexFor(_nodeName);
                if(_index < 0)
                {
                    _namesInRequestMatchWsdl = false;
                    _index = _elemCounter; // ignore the order
                }
            }

            // set the element in the resulting array
            try
            {
                // A child past the last slot throws ArrayIndexOutOfBoundsException. That is
                // reported as too many arguments.
                _result[_index] = (SOAPElement)_node;
                _elemCounter++;
            }
            catch(RuntimeException e)
            {
                throw new SOAPExceptionImpl(
                        resources.msg("soapdecoder.error.excessive.args", opInfo.getName(), e.getMessage()),
                        e);
            }
        }

        // A wrong count is an error only after the switch to placement by position. When all names
        // matched, missing arguments just stay null.
        if(_elemCounter != _expectedNumOfArgs && !_namesInRequestMatchWsdl)
        {
            throw new SOAPException(
                    resources.msg("soapdecoder.error.arg.mismatch", opInfo.getName()));
        }
        return _result;
    }

    /**
     * Returns the attachment's DataHandler, or null when no attachment is found.
     */
    private Object decodeAttachment(
        CCSoapElement aElement,
        AttachmentInfo anAttachInfo,
        SOAPMessage aSoapMessage,
        Iterator aAttachmentsIterator,
        String aEncodingStyle)
        throws SOAPException
    {

        AttachmentPart _ap = null;

        // SOAP encoding links the argument element to its attachment through a reference
        // attribute. A missing element gives null for this argument.
        if ("http://schemas.xmlsoap.org/soap/encoding/".equals(aEncodingStyle))
        {
            if (aElement == null)
            {
                return null;
            }
            // extract the id and find the matching attachment
            String _href = aElement.getAttributeValue(SAAJ11Constants.NAME_REF);
            _ap = anAttachInfo.findAttachmentByRef(_href, aSoapMessage);

        } // NONE & LITERAL
        else
        {

            // For other encoding styles, the next attachment from the shared iterator is used, in
            // message order, whatever element is given.
            _ap = aAttachmentsIterator.hasNext() ? (AttachmentPart) aAttachmentsIterator.next() : null;

        }
        return _ap != null ? _ap.getDataHandler() : null;
    }

}
