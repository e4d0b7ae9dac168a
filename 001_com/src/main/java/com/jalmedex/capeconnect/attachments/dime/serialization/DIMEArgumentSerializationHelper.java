/*
 * Serializes and deserializes SOAP operation arguments as DIME messages. Body writers and readers
 * are wrapped in DIME decorators, so attachment-typed arguments can add or take message
 * attachments while the inherited helper does the XML work. Afterwards the "_dime_layout_"
 * property of the operation's InputOutputInfo is enforced. On output a closed layout rejects held
 * attachments, and the DIME content type, a root Content-Id and the envelope namespace header are
 * then set. On input, attachments the arguments did not consume are either rejected (closed
 * layout) or kept (open layout).
 */
package com.jalmedex.capeconnect.attachments.dime.serialization;

import com.jalmedex.capeconnect.CapeConnectException;
import com.jalmedex.capeconnect.application.metadata.InputOutputInfo;
import com.jalmedex.capeconnect.attachments.dime.DIMEConstants;
import com.jalmedex.capeconnect.attachments.mime.MIMEHelper;
import com.jalmedex.capeconnect.soap.impl.DefaultArgumentSerializationHelper;
import com.jalmedex.capeconnect.soap.metadata.SoapOperationInfo;
import com.jalmedex.capeconnect.wscall.WSCall;
import com.jalmedex.resource.CCResourceBundleUtils;
import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.serialization.xml.XmlWriter;
import com.jalmedex.utils.exception.SOAPExceptionImpl;

import java.util.ArrayList;
import java.util.List;

import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

/**
 * A specialization of the DefaultArgumentSerializationHelper that is
 * able to handle DIME messages.  A DIME message always has the
 * content type application/dime.
 */
public class DIMEArgumentSerializationHelper extends DefaultArgumentSerializationHelper
{
    /* (non-Javadoc)
     * @see com.jalmedex.capeconnect.soap.impl.DefaultArgumentSerializationHelper#init(javax.xml.rpc.handler.soap.SOAPMessageContext, javax.xml.soap.SOAPMessage, com.jalmedex.capeconnect.soap.metadata.SoapOperationInfo)
     */
    public void init(SOAPMessageContext soapCtx, SOAPMessage soapMessage, SoapOperationInfo opInfo) throws SOAPException
    {
        // Adds nothing to the inherited initialization.
        super.init(soapCtx, soapMessage, opInfo);
    }

    /* (non-Javadoc)
     * @see com.jalmedex.capeconnect.soap.ArgumentSerializationHelper#serializeArgs(com.jalmedex.serialization.xml.XmlWriter, com.jalmedex.serialization.xml.XmlWriter, com.jalmedex.capeconnect.wscall.WSCall, java.lang.String, com.jalmedex.capeconnect.application.metadata.InputOutputInfo, boolean)
     */
    public void serializeArgs(XmlWriter headerWriter, XmlWriter bodyWriter,
            WSCall aCall, String encodingStyle, InputOutputInfo inputOutputInfo,
            boolean isRequest)
    throws SerializationException, SOAPException
    {
        SOAPMessage message = getSOAPMessage();
        // The decorator lets attachment serializers such as DIMESerializableFactory add parts to
        // this same message while arguments are written.
        DIMEXmlWriter dimeBodyWriter = new DIMEXmlWriter(bodyWriter, message);

        super.serializeArgs(headerWriter, dimeBodyWriter, aCall, encodingStyle, inputOutputInfo, isRequest);
        
        // These are the attachments the helper holds for this direction. They are checked only
        // after the arguments have been written.
        AttachmentPart[] parts = getAttachments(isRequest);
        boolean hasAttachments = parts != null && parts.length > 0;
        if (hasAttachments) {
            String layout = (String)inputOutputInfo.getProperty("_dime_layout_");
            // With a closed layout, any held attachment fails the call before writeAttachments
            // runs. An open or missing layout writes them.
            if (DIMEConstants.URI_LAYOUT_CLOSED.equals(layout)) {
                throw new SOAPException(
                    CCResourceBundleUtils.formatMessage(
                        CapeConnectException.BUNDLE,
                        new ResourceKey("capeconnect.dime.closed.extra"),
                        null));
            }
            writeAttachments(isRequest);
        }
        MimeHeaders mimeHeaders = message.getMimeHeaders();
        // The content type is forced to application/dime whether or not there are attachments.
        mimeHeaders.setHeader("content-type", DIMEConstants.CONTENT_TYPE);
        
        SOAPPart soapPart = message.getSOAPPart();
        String[] idHeaders = soapPart.getMimeHeader("Content-Id");
        // An existing Content-Id is kept. Otherwise a generated root id is set, wrapped in angle
        // brackets.
        if (idHeaders == null || idHeaders.length == 0) {
            soapPart.setMimeHeader("Content-Id",
                    new StringBuffer()
                        .append('<')
                        .append(MIMEHelper.createRootID())
                        .append('>').toString());
        }

        // Record the envelope namespace URI in the dime-uri-type header
        // of the SOAPPart.
        soapPart.setMimeHeader(DIMEConstants.URI_TYPE, soapPart.getEnvelope().getElementName().getURI());
    }

    /* (non-Javadoc)
     * @see com.jalmedex.capeconnect.soap.ArgumentSerializationHelper#deserializeArgs(com.jalmedex.serialization.xml.XmlReader, com.jalmedex.serialization.xml.XmlReader, com.jalmedex.capeconnect.wscall.WSCall, javax.xml.soap.SOAPElement, com.jalmedex.capeconnect.application.metadata.InputOutputInfo, java.lang.String, boolean)
     */
    public void deserializeArgs(XmlReader headerReader, XmlReader bodyReader,
            WSCall aCall, SOAPElement methodElement,
            InputOutputInfo inputOutputInfo, String encodingStyle,
            boolean isRequest) throws SerializationException, SOAPException
    {
        // The reader walks the message's attachments in order, and deserializers take them one by
        // one as arguments refer to them.
        DIMEXmlReader dimeReader = new DIMEXmlReader(bodyReader, getSOAPMessage());
        super.deserializeArgs(headerReader, dimeReader, aCall, methodElement, inputOutputInfo, encodingStyle, isRequest);
        // Held attachments are cleared first. They stay null unless the layout is open.
        setAttachments(isRequest, null);
        
        String layout = (String)inputOutputInfo.getProperty("_dime_layout_");
        // With a closed layout, every attachment must have been consumed by an argument; any
        // leftover fails deserialization.
        if (DIMEConstants.URI_LAYOUT_CLOSED.equals(layout)) {
            // A closed layout allows no trailing attachments.
            if (dimeReader.hasMoreAttachments()) {
                throw new SOAPExceptionImpl(
                        CCResourceBundleUtils.formatMessage(
                                CapeConnectException.BUNDLE,
                                new ResourceKey("capeconnect.dime.closed.trailing"),
                                null));
            }
        } else if (DIMEConstants.URI_LAYOUT_OPEN.equals(layout)) {
            // Get all the attachments from the reader and set them on the internal SAAJ object.
            List list = new ArrayList();
            // With an open layout, the leftovers are kept. For example, with 3 attachments where
            // arguments consumed 1, the remaining 2 are stored for this direction.
            while (dimeReader.hasMoreAttachments()) {
                list.add(dimeReader.nextAttachment());
            }
            AttachmentPart[] parts = (AttachmentPart[])list.toArray(new AttachmentPart[list.size()]);
            setAttachments(isRequest, parts);
        }
    }
}
