/*
 * Wraps an XML reader so that values whose deserializer targets a DIMEType subclass are filled
 * from the SOAP message's attachments instead of from element content. Every other value is
 * deserialized through this reader, so nested values get the same treatment. readObject picks a
 * deserializer and sends DIME-typed values to processDimeValue. processDimeValue reads the
 * reference attribute and takes the next attachment from an iterator opened once at construction.
 * Attachments are therefore consumed strictly in document order, not looked up by their id.
 */
package com.jalmedex.capeconnect.attachments.dime.serialization;

import com.jalmedex.capeconnect.attachments.dime.DIMEConstants;
import com.jalmedex.serialization.CCDeserializer;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.serialization.xml.impl.DelegatingXmlReader;
import com.jalmedex.utils.StringUtils;

import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.SOAPMessage;

public class DIMEXmlReader extends DelegatingXmlReader
{
    /**
     * Single cursor over the message's attachments, taken once in the constructor and advanced
     * only by nextAttachment.
     */
    private final Iterator attachments;

    public DIMEXmlReader(XmlReader delegate, SOAPMessage soapMessage)
    {
        super(delegate);
        this.attachments = soapMessage.getAttachments();
    }
    
    public AttachmentPart nextAttachment()
    {
        // Returns null rather than throwing once every attachment has been handed out;
        // processDimeValue relies on that null.
        return (AttachmentPart)(attachments.hasNext()?attachments.next():null);
    }

    public boolean hasMoreAttachments()
    {
        return attachments.hasNext();
    }

    public Object readObject(Object obj, Class javaClass, CCDeserializer ccDeserializer) throws SerializationException
    {
        if (isNil())
        {
            return null;
        }

        // A requested class of Object carries no type information, so it is cleared and the
        // deserializer is chosen from the xsi:type alone.
        if (javaClass == (objectClass == null?objectClass=loadClass("java.lang.Object"):objectClass))
        {
            javaClass = null;
        }

        QName xsiType = getXsiType();
        CCDeserializer unwrappedDeserializer = ccDeserializer;
        // The caller's deserializer is kept only if it accepts both the element's xsi:type and the
        // requested class; otherwise one is looked up from the pair.
        if (unwrappedDeserializer == null || xsiType != null && !unwrappedDeserializer.canHandleXmlType(xsiType)
                || javaClass != null && !unwrappedDeserializer.canHandleClass(javaClass))
        {
            unwrappedDeserializer = getDeserializer(javaClass, xsiType);
        }

        if (unwrappedDeserializer == null)
        {
            // With no deserializer found, the wrapped reader handles the value itself.
            return getDelegate().readObject(obj, javaClass, unwrappedDeserializer);
        }

        if (javaClass == null || javaClass == (objectClass==null?objectClass=loadClass("java.lang.Object"):objectClass))
        {
            javaClass = unwrappedDeserializer.getJavaClass();
        }

        // The test is on the deserializer's class, not the requested one, so a value requested as
        // Object still gets attachment handling when its xsi:type maps to a DIMEType.
        if ((dimeTypeClass == null?dimeTypeClass=loadClass("com.jalmedex.capeconnect.attachments.dime.serialization.DIMEType"):dimeTypeClass).isAssignableFrom(unwrappedDeserializer.getJavaClass()))
        {
            return processDimeValue(obj, unwrappedDeserializer);
        }

        // Passing this reader, not the wrapped one, keeps attachment handling active for values
        // nested inside this one.
        return unwrappedDeserializer.deserialize(obj, javaClass, this);
    }
    
    private Object processDimeValue(Object obj, CCDeserializer unwrappedDeserializer) throws SerializationException
    {
        try
        {
            Class javaClass = unwrappedDeserializer.getJavaClass();

            // The DIMEType subclass needs an accessible no-argument constructor; any failure here
            // is wrapped in the SerializationException below.
            DIMEType dimeValue = (DIMEType) javaClass.newInstance();

            // Literal encoding (empty encoding) uses the ref:location attribute and SOAP encoding
            // uses href, the same choice DIMEXmlWriter makes when writing.
            QName attQity = StringUtils.isNullOrEmpty(getEncoding(), false)? DIMEConstants.QNAME_REF_LOCATION: DIMEXmlWriter.QNAME_SOAPENC_REF;
            String extId = getAttributeValue(attQity);
            
            if (extId == null)
            {
                // Without a reference attribute the element text is read; non-empty text means the
                // value is inline, so the normal deserializer is used and no attachment is
                // consumed.
                String nilVal = this.readString();
                if (!StringUtils.isNullOrEmpty(nilVal, false))
                {
                    return unwrappedDeserializer.deserialize(obj, null, this);
                }
            }

            // The next attachment in order is paired with this element, whatever its content id
            // is.
            AttachmentPart ap = nextAttachment();
            if (ap == null)
            {
                // A missing attachment is an error only when the element referenced one.
                if (extId == null)
                {
                    return unwrappedDeserializer.deserialize(obj, null, this);
                }
                else
                {
                    throw new SerializationException("missing DIME attachment for " + extId + " with ref:location=" + extId);
                }
            }

            dimeValue.setLocation(extId);
            dimeValue.setContent(ap.getDataHandler());
            
            return dimeValue;
        }
        catch (SerializationException ex)
        {
            // Rethrown unchanged so it is not wrapped a second time by the catch below.
            throw ex;
        }
        catch (Throwable ex)
        {
            throw new SerializationException("failed deserializing DIME attachment", ex);
        }
    }

    private static Class dimeTypeClass;
    private static Class objectClass;

    /**
     * Turns a missing class into NoClassDefFoundError, an Error, so callers need not declare the
     * checked exception; results are cached in the static fields above.
     */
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
