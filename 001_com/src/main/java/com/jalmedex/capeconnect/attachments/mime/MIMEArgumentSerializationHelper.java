package com.jalmedex.capeconnect.attachments.mime;

import com.jalmedex.capeconnect.CapeConnectException;
import com.jalmedex.capeconnect.application.metadata.ArgumentInfo;
import com.jalmedex.capeconnect.application.metadata.AttachmentInfo;
import com.jalmedex.capeconnect.application.metadata.InputOutputInfo;
import com.jalmedex.capeconnect.attachments.mime.wsdl.MimeAttachmentInfo;
import com.jalmedex.capeconnect.attachments.types.DataHandlerTypeConverter;
import com.jalmedex.capeconnect.soap.impl.DefaultArgumentSerializationHelper;
import com.jalmedex.capeconnect.soap.metadata.SoapOperationInfo;
import com.jalmedex.capeconnect.soap.saaj.CCSoapElement;
import com.jalmedex.capeconnect.soap.saaj.CCSoapMessage;
import com.jalmedex.capeconnect.soap.v11.encoding.SoapEncXmlWriter;
import com.jalmedex.capeconnect.soap.v11.saaj.SAAJ11Constants;
import com.jalmedex.capeconnect.wscall.WSCall;
import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.serialization.xml.XmlWriter;
import com.jalmedex.utils.ArrayUtils;
import com.jalmedex.utils.TypeUtils;

import java.util.Iterator;
import java.util.List;

import javax.activation.DataHandler;
import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.TypeMapping;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

/**
 * Routes arguments marked as attachments into MIME attachment parts instead of the body, and
 * collects received attachment parts once the body has been read.
 */
public class MIMEArgumentSerializationHelper extends
        DefaultArgumentSerializationHelper {

    /**
     * Kept across decodeAttachment calls so that literal arguments found by position take
     * successive parts in message order rather than restarting at the first part.
     */
    private Iterator         attachments;            // need to remember this
                                                     // between args

    private int              attachmentsSeen = 0;    // remember how many we've
                                                     // seen

    public void init(SOAPMessageContext soapCtx, SOAPMessage soapMessage,
            SoapOperationInfo opInfo) throws SOAPException {
        super.init(soapCtx, soapMessage, opInfo);
    }

    public void serializeArgs(XmlWriter headerWriter, XmlWriter bodyWriter,
            WSCall aCall, String encodingStyle,
            InputOutputInfo inputOutputInfo, boolean isRequest)
            throws SerializationException, SOAPException {

        super.serializeArgs(headerWriter, bodyWriter, aCall, encodingStyle,
                inputOutputInfo, isRequest);

        // Runs only after super.serializeArgs, by which time serializeSingleArg has added every
        // attachment part for this call to the message.
        writeAttachments(isRequest);
    }

    protected void serializeSingleArg(XmlWriter writer, String encodingStyle,
            Object argValue, ArgumentInfo argInfo, TypeMapping typeMapping,
            boolean isRequest) throws SerializationException {

        // Attachment arguments skip the type mapping entirely; only their reference, if any, goes
        // into the body.
        if (argInfo.isAttachment()) {
            encodeAsAttachment(argValue, argInfo, encodingStyle, writer);
        } else {
            super.serializeSingleArg(writer, encodingStyle, argValue, argInfo,
                    typeMapping, isRequest);
        }
    }

    // -------------------------------------------------------------------------
    // DESERIALIZATION
    // -------------------------------------------------------------------------

    public void deserializeArgs(XmlReader headerReader, XmlReader bodyReader,
            WSCall aCall, SOAPElement methodElement,
            InputOutputInfo inputOutputInfo, String encodingStyle,
            boolean isRequest) throws SerializationException, SOAPException {

        super.deserializeArgs(headerReader, bodyReader, aCall, methodElement,
                inputOutputInfo, encodingStyle, isRequest);

        List list = ((CCSoapMessage) getSOAPMessage()).getAttachmentList();
        // With no attachments in the received message, setAttachments is never called.
        if (list != null && list.size() > 0) {
            AttachmentPart[] attachments = (AttachmentPart[]) ArrayUtils
                    .listToArray(
                            list,
                            AttachmentPart.class);
            setAttachments(isRequest, attachments);
        }
    }

    // -------------------------------------------------------------------------
    //
    // HELPER METHODS
    //
    // -------------------------------------------------------------------------

    /**
     * Encode an object as an attachment part.
     */
    private void encodeAsAttachment(Object aArgValue, ArgumentInfo aArg,
            String aEncodingStyle, XmlWriter aWriter)
            throws SerializationException {

        // Assumes the argument metadata holds MIME attachment info; any other AttachmentInfo type
        // fails here with a ClassCastException.
        MimeAttachmentInfo _ainfo = (MimeAttachmentInfo) aArg
                .getAttachmentInfo();

        // create the datahandler
        DataHandler dh = null;
        // A DataHandler is used as is; a null value skips conversion and leaves dh null.
        if (aArgValue instanceof DataHandler) {
            dh = (DataHandler) aArgValue;
        } else if (aArgValue != null) {
            DataHandlerTypeConverter converter = (DataHandlerTypeConverter) TypeUtils
                    .getTypeConverter(DataHandler.class);

            // -------------------------------------------------------------------------
            // there could be multiple content types for this argument, so
            // just loop until one of them works.
            // -------------------------------------------------------------------------
            MimeAttachmentInfo info = (MimeAttachmentInfo) aArg
                    .getAttachmentInfo();
            Iterator iter = info.getContentTypes();

            // Stops at the first declared content type that converts; converter exceptions are
            // swallowed so the next type can be tried.
            while (dh == null && iter.hasNext()) {
                String ct = (String) iter.next();
                try {
                    dh = converter.convert(aArgValue, ct);
                } catch (Exception e) {
                    // try the next content type
                }
            }
            // Reached when no content type converted, including when none are declared.
            if (dh == null) {
                throw new SerializationException(CapeConnectException.BUNDLE,
                        new ResourceKey("capeconnect.mime.encode"),
                        new Object[] { aArgValue.getClass().getName() }, (Throwable) null);
            }
        }

        // create the attachment part and add to soap message
        SOAPMessage soapMsg = getSOAPMessage();
        AttachmentPart _attach = soapMsg.createAttachmentPart(dh);

        // The id has the form partName=uuid@domain, the prefix findWsiAttachment matches on when
        // reading literal messages.
        String _id = MIMEHelper.createPartID(_ainfo);

        String _idHeader = new StringBuffer().append('<').append(_id).append(
                '>').toString();

        // The header carries the id in angle brackets while the href uses "cid:id";
        // findAttachmentByRef maps both forms to the bracketed one.
        _attach.setContentId(_idHeader);
        soapMsg.addAttachmentPart(_attach);

        // add id to the appropriate xml element
        if ("http://schemas.xmlsoap.org/soap/encoding/".equals(aEncodingStyle)) {

            // A null argument is written as an empty string so the element and multi-ref still get
            // a value.
            Object _serValue = (aArgValue != null) ? aArgValue : new String("");

            String _ref = new StringBuffer().append("cid:").append(_id)
                    .toString();

            if (aWriter instanceof SoapEncXmlWriter) {
                ((SoapEncXmlWriter) aWriter).addMultiRef(_ref, _serValue);
                aWriter.writeElement(aArg.getXmlName(), _serValue, null);
            } else {
                aWriter.startElement(aArg.getXmlName());
                aWriter.addAttribute(new QName("href"), _ref);
                aWriter.endElement();
            }
        }

        // set the content-id on the ROOT soap part to meet WSI, unless
        // already set
        SOAPPart soapPart = soapMsg.getSOAPPart();
        // Set only once per message, so several attachment arguments share one root Content-ID.
        if (soapPart.getContentId() == null) {
            soapPart.setContentId(new StringBuffer().append('<').append(
                    MIMEHelper.createRootID()).append('>').toString());
        }
    }

    /**
     * Decode an attachment to be used as the value for an argument. Must be
     * called with the element that has the reference in the SOAP message
     * 
     * @param aElement
     *            The element from the ROOT document corresponding to the
     *            attachment in the SOAP message
     * @param anAttachInfo
     *            Metadata for the attachment referred to by aElement
     */
    protected Object decodeAttachment(CCSoapElement aElement,
            AttachmentInfo anAttachInfo, String aEncodingStyle)
            throws SOAPException {

        // 1. nil element means no attachment
        if (aElement != null) {
            // An xsi:nil="true" element returns null before attachmentsSeen is incremented, so it
            // does not count as a consumed part.
            String isNil = aElement
                    .getAttributeNS(
                            "http://www.w3.org/2001/XMLSchema-instance", "nil");
            if ("true".equals(isNil)) {
                return null;
            }
        }

        // 2. with attachments - decode
        AttachmentPart _ap = null;
        if ("http://schemas.xmlsoap.org/soap/encoding/".equals(aEncodingStyle)) {

            _ap = decodeSoapEncAttachment(aElement);

        } else {

            _ap = decodeLiteralAttachment(anAttachInfo);

        }
        // count this attachment as seen
        attachmentsSeen++;

        // Null when no part matched; otherwise the part's DataHandler.
        return (_ap != null) ? _ap.getDataHandler() : null;
    }

    /**
     * Literal attachment may or may not be correct. The problem being, we have
     * no way to know if the part found is for this argument or not because the
     * SOAP element is not present. This method is fragile and will only work if
     * the ordering of elements in the ROOT equals the ordering of the elements
     * in the mime parts. When debugging, take the ROOT part and read the
     * elements in order, then print the mime parts in order. The mapping should
     * be obvious
     */
    private AttachmentPart decodeLiteralAttachment(AttachmentInfo anAttachInfo)
            throws SOAPException {
        AttachmentPart _ap = null;

        // 1. use partName to find wsi attachment
        if (attachmentsSeen == 0 || attachments == null) {
            String partName = anAttachInfo.getArgumentInfo().getPartName();
            _ap = MIMEHelper.findWsiAttachment(getSOAPMessage(), partName);

            // report error if we failed to find previous parts
            if (_ap == null && attachmentsSeen > 0) {
                throw new SOAPException(new StringBuffer().append(
                        "missing attachment for part '").append(
                        anAttachInfo.getArgumentInfo().getPartName()).append(
                        '\'').toString());
            }
        }
        // 2. not found so use next available in message
        if (_ap == null) {
            // The iterator starts at the first part of the message and is then shared by all later
            // literal arguments.
            if (attachments == null) {
                attachments = getSOAPMessage().getAttachments();
            }
            _ap = (attachments.hasNext()) ? (AttachmentPart) attachments.next()
                    : null;
        }
        return _ap;
    }

    /**
     * If the encoding is SOAP-ENC, then there must be an href on the source
     * element. Yes, unlike literal, we can be precise about how to find the
     * attachment
     */
    private AttachmentPart decodeSoapEncAttachment(CCSoapElement aElement) {

        AttachmentPart _ap = null;

        // potentially get it from the element
        if (aElement != null) {

            // A missing href gives a null reference, for which findAttachmentByRef returns null.
            String _href = aElement.getAttributeValue(SAAJ11Constants.NAME_REF);

            _ap = MIMEHelper.findAttachmentByRef(_href, getSOAPMessage());
        }

        return _ap;
    }
}
