/*
 * Serializes values as swaRef attachments. Each non-null value is converted to a DataHandler and
 * added as an attachment part to the current SOAP message under a new Content-ID, and a "cid:"
 * reference to that ID is written as the value's text. Deserializing reads the reference, finds
 * the part by Content-ID through MIMEHelper.findAttachmentByRef, and converts it to the requested
 * class. Both directions require the current call context to be a SOAPMessageContext.
 */
package com.jalmedex.capeconnect.attachments.mime;

import com.jalmedex.capeconnect.CapeConnectException;
import com.jalmedex.capeconnect.application.CallContextFactory;
import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.impl.DefaultSerializableFactory;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.utils.exception.TypeConversionException;

import javax.activation.DataHandler;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.SOAPMessage;

public class SwaRefSerializationFactory extends DefaultSerializableFactory {
    private static final long serialVersionUID = 51001466099121939L;

    public void serialize(Object value, CCSerializerOutput output)
            throws SerializationException {
        // A null value writes nothing, so no reference string and no attachment part are produced.
        if (value == null) {
            return;
        }

        // see if we got a datahandler
        try {
            // If the value cannot be converted, the SerializationException names its class and
            // keeps the conversion error as its cause.
            value = TypeUtils.convertValue(value, DataHandler.class);
        } catch (TypeConversionException e) {
            throw new SerializationException(CapeConnectException.BUNDLE,
                    new ResourceKey("capeconnect.wsi.convert.failed"),
                    new Object[] { value.getClass().getName() }, e);
        }

        // create the attachment part and add to soap message
        SOAPMessage message = getCurrentSoapMessage();
        AttachmentPart part = message.createAttachmentPart((DataHandler) value);

        String contentId = createContentId();
        part.setContentId(new StringBuffer().append('<').append(contentId)
                .append('>').toString());
        message.addAttachmentPart(part);

        // create reference
        output.writeString(new StringBuffer().append("cid:").append(contentId)
                .toString());
    }

    public Object deserialize(Object value, Class cls,
            CCDeserializerInput input) throws SerializationException {

        String ref = input.readString();
        if (ref == null)
            return null;

        // A blank reference is treated as no attachment, the same as null.
        boolean noAttachment = StringUtils.isNullOrEmpty(ref, true);
        if (noAttachment)
            return null;

        // search for id
        AttachmentPart part = MIMEHelper.findAttachmentByRef(ref,
                getCurrentSoapMessage());
        // A non-blank reference with no matching Content-ID is an error, not a null result.
        if (part == null) {
            throw new SerializationException(CapeConnectException.BUNDLE,
                    new ResourceKey("capeconnect.wsi.missing.part"),
                    new Object[] { ref }, (Throwable) null);
        }

        // convert
        Class toClass = (cls == null) ? getJavaClass() : cls;
        // The target type is cls when given, otherwise the factory's own Java class; the
        // AttachmentPart itself is the value handed to conversion.
        try {
            return TypeUtils.convertValue(part, toClass);
        } catch (TypeConversionException e) {
            throw new SerializationException(CapeConnectException.BUNDLE,
                    new ResourceKey("capeconnect.wsi.convert"), new Object[] {
                            part.getClass().getName(), toClass.getName() }, (Throwable) null);
        }

    }

    /**
     * Every class is accepted, so type problems show up only as conversion failures in serialize
     * or deserialize.
     */
    public boolean canHandleClass(Class checkClass) {
        // any class is accepted
        return true;
    }

    private String createContentId() {
        return MIMEHelper.createRootID();
    }

    private SOAPMessage getCurrentSoapMessage() {
        // The cast throws ClassCastException if the current context is not a SOAPMessageContext.
        SOAPMessageContext context = (SOAPMessageContext) CallContextFactory
                .getCurrentContext();

        return context.getMessage();
    }
}
