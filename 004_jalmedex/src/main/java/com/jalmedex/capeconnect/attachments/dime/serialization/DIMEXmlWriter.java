/*
 * Wraps an XML writer so that each DIMEType value is written as an element carrying a reference
 * attribute, and its content is added to the SOAP message as a new attachment part. Other values
 * pass to the wrapped writer with their serializer wrapped around this writer, so nested DIMEType
 * values are still caught. writeElement opens the element before writeObject runs, which lets the
 * reference attribute land on that element. Attachments are added in the order values are written,
 * the same order DIMEXmlReader consumes them.
 */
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

public class DIMEXmlWriter extends DelegatingXmlWriter
{
    static final QName QNAME_LITERAL_REF = DIMEConstants.QNAME_REF_LOCATION;
    /**
     * Unqualified href attribute used under SOAP encoding; DIMEXmlReader reads the same constant.
     */
    static final QName QNAME_SOAPENC_REF = new QName("href");

    private final SOAPMessage soapMessage;
    
    public DIMEXmlWriter(XmlWriter delegate, SOAPMessage soapMessage)
    {
        super(delegate);
        this.soapMessage = soapMessage;
    }
    
    public void writeObject(Object obj) throws SerializationException
    {
        writeObject(obj, (CCSerializer) null);
    }

    public void writeObject(Object obj, CCSerializer ccSerializer) throws SerializationException
    {
        if (obj == null)
        {
            super.writeObject(obj, ccSerializer);
            return;
        }

        CCSerializer unwrappedSerializer = ccSerializer;
        // The given serializer is used only when it accepts the runtime class; otherwise one is
        // looked up from the wrapped writer, and that lookup may yield null.
        if (unwrappedSerializer == null || !unwrappedSerializer.canHandleClass(obj.getClass()))
        {
            unwrappedSerializer = getDelegate().getSerializer(obj.getClass(), null);
        }
        
        if (!(dimeTypeClass == null?dimeTypeClass=loadClass("com.jalmedex.capeconnect.attachments.dime.serialization.DIMEType"):dimeTypeClass).isAssignableFrom(obj.getClass()))
        {
            // Wrapping the serializer around this writer routes its nested writes back here.
            super.writeObject(obj, unwrappedSerializer == null?null:new DelegatingSerializer(unwrappedSerializer, this));
            return;
        }
        
        DIMEType dimeValue = (DIMEType) obj;

        String extId = dimeValue.getLocation();
        // The location is null while the schema attributes below are serialized and is set again
        // only after content is found; when content is null the object is left with a null
        // location.
        dimeValue.setLocation(null);
        
        if (unwrappedSerializer instanceof SchemaComplexType)
        {
            SchemaComplexType cst = (SchemaComplexType)unwrappedSerializer;
            // Only complex schema types write attributes here; for a DIMEType this method writes
            // no element content of its own.
            cst.getAttributes().serialize(obj, this);
        }
        
        DataHandler dh = dimeValue.getContent();
        if (dh == null)
        {
            // No content means no attachment: the element is written as nil with no reference
            // attribute, which DIMEXmlReader reads back as null through isNil.
            writeNil(null);
            return;
        }
              
        if (extId == null)
        {
            // A fresh external id is generated when the value has none, and it is stored back on
            // the value below, so the caller can see which id was used.
            extId = new CCDataSource().getExternalId();
        }

        dimeValue.setLocation(extId);

        QName attQity = StringUtils.isNullOrEmpty(getEncoding(), false)? QNAME_LITERAL_REF: QNAME_SOAPENC_REF;
        // Goes on the element already opened by writeElement.
        addAttribute(attQity, extId);
        
        AttachmentPart ap = addAttachment(dh);

        // The content id is the external id with its first four characters removed.
        ap.setContentId(extId.substring(4));

        // The first DIMETypeAppInfo on the schema component, if any, becomes the attachment's
        // dime-uri-type MIME header; later ones are ignored.
        DIMEAppInfo[] dimeAppInfo = DIMESerializationHelper.getAppInfo((SchemaComponent)unwrappedSerializer);
        for (int i = 0; i < dimeAppInfo.length; i++)
        {
            if (dimeAppInfo[i] instanceof DIMETypeAppInfo)
            {
                ap.setMimeHeader("dime-uri-type",  ((DIMETypeAppInfo)dimeAppInfo[i]).getType());
                break;
            }
        }

    }

    public void writeElement(QName qName, Object val, CCSerializer ccSerializer) throws SerializationException
    {
        if (val == null)
        {
            super.writeElement(qName, val, ccSerializer);
            return;
        }

        if (qName == null)
        {
            // A null name writes the value with no wrapping element.
            writeObject(val, ccSerializer);
            return;
        }

        CCSerializer unwrappedSerializer = ccSerializer;
        if (unwrappedSerializer == null || !unwrappedSerializer.canHandleClass(val.getClass()))
        {
            unwrappedSerializer = getDelegate().getSerializer(val.getClass(), null);
        }

        if (unwrappedSerializer == null)
        {
            super.writeElement(qName, val, null);
            return;
        }

        // Opening the element first lets writeObject put the reference attribute on it before any
        // content.
        startElement(qName);
        writeObject(val, unwrappedSerializer);
        endElement();
    }

    public void writeElement(QName qName, Object val) throws SerializationException
    {
        writeElement(qName, val, null);
    }

    public void addAttachment(AttachmentPart ap)
    {
        soapMessage.addAttachmentPart(ap);
    }

    public AttachmentPart addAttachment(DataHandler dh)
    {
        // Creates the part from the handler and adds it to the message at once, so the caller gets
        // a part that is already registered.
        AttachmentPart ap = soapMessage.createAttachmentPart(dh);
        addAttachment(ap);
        return ap;
    }


    private static Class dimeTypeClass;

    static Class loadClass(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException ex)
        {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

}
