package com.jalmedex.capeconnect.attachments.dime.serialization;

import com.jalmedex.activation.CCDataSource;
import com.jalmedex.capeconnect.attachments.dime.DIMEConstants;
import com.jalmedex.serialization.CCSerializer;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.impl.DelegatingSerializer;
import com.jalmedex.serialization.schema.SchemaComplexType;
import com.jalmedex.serialization.schema.SchemaComponent;
import com.jalmedex.serialization.xml.XmlWriter;
import com.jalmedex.serialization.xml.impl.DelegatingXmlWriter;
import com.jalmedex.utils.StringUtils;

import javax.activation.DataHandler;
import javax.xml.namespace.QName;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.SOAPMessage;

/**
 * Derivative of {@link DelegatingXmlWriter} that is capable of writing 
 * DIME attachments.
 */
public class DIMEXmlWriter extends DelegatingXmlWriter {
    static final QName QNAME_LITERAL_REF = DIMEConstants.QNAME_REF_LOCATION;
    static final QName QNAME_SOAPENC_REF = new QName("href");

    private final SOAPMessage soapMessage;

    public DIMEXmlWriter(XmlWriter delegate, SOAPMessage soapMessage) {
        super(delegate);

        this.soapMessage = soapMessage;
    }

    public void writeObject(Object object) throws SerializationException {
        writeObject(object, null);
    }

    public void writeObject(Object object, CCSerializer serializer)
    throws SerializationException {
        if (object == null) {
            super.writeObject(object, serializer);
        } else {
            // adjust serializer
            if (serializer == null || !serializer.canHandleClass(object.getClass())) {
                serializer = getDelegate().getSerializer(object.getClass(), null);
            }
            
            // Any class other than DIMEType is written by the delegate. The serializer is wrapped
            // together with this writer, and a null serializer stays null.
            if (!DIMEType.class.isAssignableFrom(object.getClass())) {
                // no DIME serialization, just delegate
                super.writeObject(object, serializer == null ? null : new DelegatingSerializer(serializer, this));
            } else {
                // "object" is of type DIMEType, serialize it:
                DIMEType dimeValue = (DIMEType) object;
    
                // remember the location of the attachment
                String location = dimeValue.getLocation();
                // The location is read out before clearing and stored back later as a bare id. If
                // the content is null, the method returns early and the location stays null.
                dimeValue.setLocation(null); // cleared while the attributes are serialized
    
                // serialize its attributes if it is a complex type
                if (serializer instanceof SchemaComplexType) {
                    SchemaComplexType ct = (SchemaComplexType) serializer;
                    ct.getAttributes().serialize(object, this);
                }
    
                // get its content
                DataHandler dh = dimeValue.getContent();
                // A DIMEType without content is written as nil: no reference attribute and no
                // attachment.
                if (dh == null) {
                    writeNil(null);
                    return;
                }
                if (location == null) {
                    // if the location wasn't defined as part of the object then 
                    // generate a Content-ID for the object
                    location = new CCDataSource().getExternalId();
                }
                // A "cid:" prefix is dropped so the attribute and the Content-ID carry the same
                // bare id, for example "cid:abc" becomes "abc".
                if (location.startsWith("cid:")) {
                    location = location.substring(4);
                }
                dimeValue.setLocation(location);
    
                // add the reference to the object's attribute
                QName refName = StringUtils.isNullOrEmpty(getEncoding(), false)
                                 ? QNAME_LITERAL_REF : QNAME_SOAPENC_REF;
                // With no encoding set, the literal reference attribute is used; otherwise the
                // SOAP-encoded "href" is used.
                addAttribute(refName, location);
    
                // add the object as an attachment
                AttachmentPart attachment = addAttachment(dh);
                attachment.setContentId(location);
    
                // set up the dime-uri-type from the appinfo annotation
                DIMEAppInfo[] validTypes = DIMESerializationHelper.getAppInfo((SchemaComponent) serializer);
                // Only the first DIMETypeAppInfo found sets dime-uri-type; any later ones are
                // ignored.
                for (int i = 0; i < validTypes.length; i++) {
                    if (validTypes[i] instanceof DIMETypeAppInfo) {
                        attachment.setMimeHeader("dime-uri-type", 
                                ((DIMETypeAppInfo) validTypes[i]).getType());
                        break;
                    }
                }
            }
        }
    }

    public void writeElement(QName elemName, Object object, CCSerializer serializer)
    throws SerializationException {
        if (object == null) {
            super.writeElement(elemName, object, serializer);
            return;
        }

        // Without an element name, the value is written bare with no wrapping element.
        if (elemName == null) {
            writeObject(object, serializer);
        } else {
            // adjust serializer
            if (serializer == null || !serializer.canHandleClass(object.getClass())) {
                serializer = getDelegate().getSerializer(object.getClass(), null);
            }

            // With no serializer for the class, the delegate writes the whole element itself.
            if (serializer == null) {
                super.writeElement(elemName, object, null);
                return;
            }

            // The element must be started first so the reference attribute added by writeObject
            // lands on this element.
            startElement(elemName);
            writeObject(object, serializer);
            endElement();
        }
    }

    public void writeElement(QName name, Object object) throws SerializationException {
        writeElement(name, object, null);
    }

    /**
     * Adds the specified attachment to this SOAP message.
     */
    public void addAttachment(AttachmentPart attachment) {
        soapMessage.addAttachmentPart(attachment);
    }

    /**
     * Adds the specified data to this SOAP message as an attachment.
     * The returned {@link AttachmentPart} should be configured as required before
     * writing this message.
     *
     * @return the created {@link AttachmentPart}
     * @see #addAttachment(AttachmentPart)
     */
    public AttachmentPart addAttachment(DataHandler handler) {
        AttachmentPart attachment = soapMessage.createAttachmentPart(handler);
        addAttachment(attachment);

        return attachment;
    }

}
