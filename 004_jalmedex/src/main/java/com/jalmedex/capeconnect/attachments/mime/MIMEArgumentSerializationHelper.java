/*
 * Serializes operation arguments, sending those flagged as attachments into SOAP attachment parts
 * and all others to the inherited writer. A value that is already a DataHandler is attached as is;
 * any other non-null value is converted by trying each declared MIME content type in turn. Each
 * attachment gets a fresh id; under SOAP encoding the id is registered with the writer as a
 * multi-ref and an element for the argument is written. The SOAP part is given its own content-id
 * only if it has none yet.
 */
package com.jalmedex.capeconnect.attachments.mime;

import com.jalmedex.capeconnect.application.ApplicationContext;
import com.jalmedex.capeconnect.application.metadata.ArgumentInfo;
import com.jalmedex.capeconnect.application.metadata.AttachmentInfo;
import com.jalmedex.capeconnect.application.metadata.OperationInfo;
import com.jalmedex.capeconnect.application.metadata.wsdl.mime.MimeAttachmentInfo;
import com.jalmedex.capeconnect.attachments.types.DataHandlerTypeConverter;
import com.jalmedex.capeconnect.soap.impl.DefaultArgumentSerializationHelper;
import com.jalmedex.capeconnect.soap.v11.encoding.SoapEncXmlWriter;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.xml.XmlWriter;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.TypeUtils;

import java.util.Iterator;

import javax.activation.DataHandler;
import javax.xml.rpc.encoding.TypeMapping;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

/**
 * MIME-aware version of {@link DefaultArgumentSerializationHelper}
 * 
 * 
 */
public class MIMEArgumentSerializationHelper extends DefaultArgumentSerializationHelper {

    /**
     * Message bundle for this class, used for the error text when no content type can convert a
     * value.
     */
    private static final I18NHelper resources = I18NHelper.getInstance(MIMEArgumentSerializationHelper.class);

    public void init(ApplicationContext aAppCtx, SOAPMessage aSoapMessage, OperationInfo aOpInfo) throws SOAPException {
        super.init(aAppCtx, aSoapMessage, aOpInfo);
    }

    /**
     * Override so we have hook for dealing with attachments
     */
    protected void serializeSingleArg(XmlWriter aWriter, String aEncodingStyle, Object aArgValue, ArgumentInfo aArgInfo, TypeMapping aTypeMapping) throws SerializationException {
        // Attachment arguments skip writeArg; any XML for them is written only by
        // encodeAsAttachment.
        if (aArgInfo.isAttachment()) {
            encodeAsAttachment(aArgValue, aArgInfo, aEncodingStyle, aWriter);
        } else {
            writeArg(aWriter, aArgValue, aArgInfo, aTypeMapping);
        }
    }

    /**
     * The argument's attachment info supplies both the id generator and the header form of each
     * id.
     */
    private void encodeAsAttachment(Object aArgValue, ArgumentInfo aArg, String aEncodingStyle, XmlWriter aWriter) throws SerializationException {
        AttachmentInfo _ainfo = aArg.getAttachmentInfo();
        DataHandler dh = null;

        // if value is already a datahandler, no worries mate.
        if (aArgValue instanceof DataHandler) {
            dh = (DataHandler) aArgValue;
        } else if (aArgValue != null) {
            
            // Looked up by target class and cast so a content type can be passed to convert.
            DataHandlerTypeConverter converter = (DataHandlerTypeConverter) TypeUtils.getTypeConverter(DataHandler.class);
            MimeAttachmentInfo info = (MimeAttachmentInfo) aArg.getAttachmentInfo();
            // try all of the MIME types, just for the fallback case
            Iterator iter = info.getContentTypes();
            // Stops at the first type whose conversion gives non-null; a type that throws is
            // skipped, e.g. with text/xml then application/octet-stream listed, a failure on
            // text/xml falls through to application/octet-stream.
            while (dh == null && iter.hasNext()) {
                String ct = (String) iter.next();
                try {
                    dh = converter.convert(aArgValue, ct);
                } catch (Exception e){}
            }
            if (dh == null) { 
                // Also reached when the attachment info lists no content types.
                throw new SerializationException(resources.msg("soapdecoder.error.mime.encode",aArgValue.getClass().getName())); 
            }
        }

        // create & add attachment part
        SOAPMessage soapMsg = getSOAPMessage();
        AttachmentPart _attach = soapMsg.createAttachmentPart(dh);
        // The raw id is kept for the multi-ref below, while the id2header form goes into the
        // part's Content-ID.
        String _id = _ainfo.createID();
        _attach.setContentId(_ainfo.id2header(_id));
        soapMsg.addAttachmentPart(_attach);

        // if its of encoding soapenc, add multiref stuff
        if ("http://schemas.xmlsoap.org/soap/encoding/".equals(aEncodingStyle) && aWriter instanceof SoapEncXmlWriter) {
            // if we are writing a null value...so just add "" :)
            Object _serValue = aArgValue != null ? aArgValue : new String("");
            ((SoapEncXmlWriter) aWriter).addMultiRef(_id, _serValue);
            aWriter.writeElement(aArg.getXmlName(), _serValue, null);
        }

        // need to add contentID to SOAP part if we are not already there
        SOAPPart soapPart = soapMsg.getSOAPPart();
        // Checked for every attachment, so the root id is created for the first attachment only
        // and later ones leave it unchanged.
        if (soapPart.getContentId() == null) {
            String _idRoot = _ainfo.createID();
            soapPart.setContentId(_ainfo.id2header(_idRoot));
        }
    }
}
