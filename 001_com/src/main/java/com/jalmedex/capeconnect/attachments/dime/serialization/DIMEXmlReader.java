/*
 * Wraps another XmlReader and hands out the SOAP message's attachments one at a time while
 * elements are read. readObject returns null for nil elements, chooses a deserializer from
 * xsi:type, the requested type and the target class, and falls back to the wrapped reader when
 * none is found. When the deserializer's Java class is a DIMEType, the reader builds a new
 * instance and fills it with the reference attribute and the DataHandler of the next attachment.
 * Each nextAttachment call consumes one part from a single iterator shared by all reads, so the
 * reading order decides which element receives which attachment.
 */
package com.jalmedex.capeconnect.attachments.dime.serialization;

import com.jalmedex.capeconnect.CapeConnectException;
import com.jalmedex.capeconnect.attachments.dime.DIMEConstants;
import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.CCDeserializer;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.serialization.xml.impl.DelegatingXmlReader;
import com.jalmedex.utils.BasicLocation;
import com.jalmedex.utils.StringUtils;

import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.SOAPMessage;

/**
 * A decorator of the standard XMLReader to iterate through a set of Attachments
 * as they're deserialized
 */
public class DIMEXmlReader extends DelegatingXmlReader
{
    /**
     * Field attachments.
     */
    private final Iterator attachments;  // Iterator<AttachmentPart>

    /**
     * Constructor DIMEXmlReader.
     * @param reader
     */
    public DIMEXmlReader(XmlReader reader, SOAPMessage message)
    {
        super(reader);
        // The iterator is taken once here, and every later nextAttachment or hasMoreAttachments
        // call works against it.
        this.attachments = message.getAttachments();
    }

    /**
     * Method nextAttachment.
     * @return AttachmentPart
     */
    public AttachmentPart nextAttachment()
    {
        // Returns null once the attachments run out, instead of throwing NoSuchElementException.
        return (AttachmentPart)  (attachments.hasNext() ? attachments.next() : null);
    }
    /**
     * Method hasMoreAttachments.
     * @return boolean
     */
    public boolean hasMoreAttachments()
    {
        return attachments.hasNext();
    }

    public Object readObject(Object old, Class target, CCDeserializer deser)
        throws SerializationException
        {
            return readObject(old, null, target, deser);
        }

        public Object readObject(Object old, QName type, Class target)
            throws SerializationException
            {
                return readObject(old, type, target, null);
            }

            private Object readObject(Object old, QName type, Class target,
                                      CCDeserializer deser)
                throws SerializationException
                {
                    // The supplied type is not always the XML Schema type of the element
                    // (e.g. for child elements of xsd:any), so the xsi:type attribute is
                    // consulted first.

                    if (isNil()) {
                        // A nil element returns null without consuming an attachment.
                        return null;
                    }
                    
                    // If our target class is java.lang.Object, we treat this as though there
                    // was no real class; otherwise it may cause the deserialiser
                    // lookup to fail
                    if (target == Object.class)
                    {
                        target = null;
                    }
                    
                    QName xsiType = getXsiType();
                    if (xsiType == null) {
                        // For example, an element without xsi:type that is read with a requested
                        // xsd:base64Binary is treated as base64Binary.
                        xsiType = type;
                    }

                    // The supplied deserializer is kept only if it accepts both the effective XML
                    // type and the target class, wherever those are set; otherwise one is looked
                    // up from class and type.
                    if (deser == null ||
                            (xsiType != null && !deser.canHandleXmlType(xsiType)) ||
                            (target != null && !deser.canHandleClass(target))) {
                        deser = getDeserializer(target, xsiType);
                    }

                    if (deser == null) {
                        // When no deserializer is found, the wrapped reader does the whole read
                        // with a null deserializer.
                        return getDelegate().readObject(old, target, deser);
                    }

                    if (target == null || target == Object.class) {
                        // A missing target is filled in from the deserializer, so deserialize
                        // always receives a concrete class.
                        target = deser.getJavaClass();
                    }

                    if (DIMEType.class.isAssignableFrom(deser.getJavaClass())) {
                        return processDimeValue(old, deser);
                    } else {
                        return deser.deserialize(old, target, this);
                    }
                }

                private Object processDimeValue(Object old, CCDeserializer deser)
                    throws SerializationException
                    {
                        try {
                            /* DIME type. Deserialise an instance of the correct class using
                             * the attachment referenced using the "location" attribute as the
                             * content.
                             */
                            Class target = deser.getJavaClass();
                            
                            // The DIMEType class needs an accessible no-argument constructor;
                            // failures here are wrapped as capeconnect.dime.deser.failed below.
                            DIMEType val = (DIMEType)target.newInstance();
                            // A null or empty encoding reads the location attribute, and any other
                            // encoding reads the SOAP-encoding reference attribute defined on
                            // DIMEXmlWriter.
                            QName attrName = StringUtils.isNullOrEmpty(getEncoding(), false)
                                    ? DIMEConstants.QNAME_REF_LOCATION : DIMEXmlWriter.QNAME_SOAPENC_REF;
                            String location = getAttributeValue(attrName);
                            if (location == null) {
                                String content = readString();
                                if (!StringUtils.isNullOrEmpty(content, false)) {
                                    // With no attribute but non-empty text, the content is
                                    // deserialized inline with a null target and no attachment is
                                    // consumed.
                                    return deser.deserialize(old, null, this);
                                }
                            }
                            AttachmentPart part = nextAttachment();
                            if (part == null) {
                                if (location == null) {
                                    // With no attribute and no attachments left, the deserializer
                                    // is used as well; only a present attribute with no attachment
                                    // left is an error.
                                    return deser.deserialize(old, null, this);
                                }
                                throw new SerializationException(CapeConnectException.BUNDLE, new ResourceKey("capeconnect.dime.deser.missing"), new Object[] { location }, new BasicLocation(getLocation()));
                            }
                            // Without an attribute, a remaining attachment is still bound here and
                            // the location is set to null.
                            val.setLocation(location);
                            val.setContent(part.getDataHandler());
                            return val;
                        }
                        catch (SerializationException ex) {
                            // SerializationExceptions pass through unchanged, while every other
                            // Throwable, including cast and reflection failures, becomes
                            // capeconnect.dime.deser.failed.
                            throw ex;
                        }
                            catch(Throwable ex) {
                                throw new SerializationException(CapeConnectException.BUNDLE, new ResourceKey("capeconnect.dime.deser.failed"), null, ex);
                            }
                    }
}
