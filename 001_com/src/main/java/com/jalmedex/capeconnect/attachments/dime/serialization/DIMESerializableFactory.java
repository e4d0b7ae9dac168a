/*
 * Writes SOAP attachments as an XML attribute that references the attachment, and resolves such
 * references back into attachment parts during deserialization. The writer or reader passed in
 * must be the DIME variant, and its encoding picks the attribute: an empty encoding uses the
 * reference location QName, and any other value uses a plain href. Writing converts the value to
 * an AttachmentPart, gives it a new content ID, adds it to the writer and stores that ID in the
 * attribute. Reading takes attachments strictly in document order from the reader's iterator and
 * checks that the next part's content ID matches the attribute.
 */
package com.jalmedex.capeconnect.attachments.dime.serialization;

import com.jalmedex.activation.CCDataSource;
import com.jalmedex.capeconnect.CapeConnectException;
import com.jalmedex.capeconnect.attachments.dime.DIMEConstants;
import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.impl.DefaultSerializableFactory;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.utils.exception.TypeConversionException;

import javax.xml.namespace.QName;
import javax.xml.soap.AttachmentPart;

/**
 * A SerializableFactory capable of handling serialization of SOAP Attachments
 */
public class DIMESerializableFactory extends DefaultSerializableFactory
{
    private static final long serialVersionUID = 4581325409789757174L;

    /**
     * An unqualified href attribute, used whenever the encoding string is non-empty.
     */
    private static final QName QNAME_HREF = new QName("href");

    public void serialize(Object value, CCSerializerOutput writer)
        throws SerializationException
        {
            // Precondition: the output must be a DIMEXmlWriter, because the cast fails for any
            // other writer.
            DIMEXmlWriter dimeWriter = (DIMEXmlWriter)writer;
            String enc = dimeWriter.getEncoding();
            serialize(value, dimeWriter, getAttributeForEncoding(enc));
        }

        private QName getAttributeForEncoding(String enc)
        {
            // For example, an encoding of "" selects the location QName, and a SOAP encoding URI
            // selects href; serialize and deserialize share this choice, so both sides agree.
            return (enc.length() == 0) ? DIMEConstants.QNAME_REF_LOCATION : QNAME_HREF;
        }

        public Object deserialize(Object old, Class type, CCDeserializerInput input)
            throws SerializationException
            {
                if (type == null) 
                    {
                        // A null requested type falls back to the factory's own Java class.
                        type = getJavaClass();
                    }
                    DIMEXmlReader dimeReader = (DIMEXmlReader)input;
                    String enc = dimeReader.getEncoding();
                    return deserialize(old, type, dimeReader, getAttributeForEncoding(enc));
            }

            protected void serialize(Object value, DIMEXmlWriter dimeWriter,
                                     QName href)
                throws SerializationException
                {
                    try 
                        {
                            AttachmentPart part = (AttachmentPart)TypeUtils.convertValue(value, AttachmentPart.class);
                            CCDataSource cds = new CCDataSource();
                            // The new CCDataSource is used only to mint an external ID. That same
                            // ID becomes the part's Content-ID and the attribute value, which is
                            // what deserialize later compares.
                            String cid = cds.getExternalId();
                            part.setContentId(cid);
                            dimeWriter.addAttachment(part);
                            dimeWriter.addAttribute(href, cid);
                        } catch (TypeConversionException tce) 
                        {
                            // A value that cannot be converted is reported with its class name and
                            // the converter's message.
                            throw new SerializationException(CapeConnectException.BUNDLE, new ResourceKey("capeconnect.dime.toattachmentpart"), new Object[] { value.getClass().getName(), tce.getMessage() }, tce);
                        }
                }

                protected Object deserialize(Object old, Class type, DIMEXmlReader dimeReader,
                                             QName href)
                    throws SerializationException
                    {
                        String hrefValue = dimeReader.getAttributeValue(href);

                        // With no reference attribute, the element text decides. Text that
                        // StringUtils.isNullOrEmpty accepts with its flag set takes the next
                        // attachment without any ID check, and other text goes to
                        // deserializeInline.
                        if (hrefValue == null)
                            {
                                String content = dimeReader.readString();
                                Object result;
                                if (StringUtils.isNullOrEmpty(content, true))
                                    {
                                        result = dimeReader.nextAttachment();
                                    }
                                    else
                                        {
                                            result = deserializeInline(content, type, dimeReader);
                                        }
                                        return result;
                            }

                            // The next attachment is consumed before any check, so references must
                            // appear in the same order as the message's attachments.
                            AttachmentPart result = dimeReader.nextAttachment();
                            String id = (result == null) ? null : result.getContentId();
                            
                            if (result == null)
                                {
                                    throw new SerializationException(CapeConnectException.BUNDLE, new ResourceKey("capeconnect.dime.deser.missing"),
                                                                     new Object[] { hrefValue }, (Throwable) null);
                                }
                            else if (id == null)
                                {
                                    throw new SerializationException(CapeConnectException.BUNDLE, new ResourceKey("capeconnect.dime.deser.wrongref"),
                                                                     new Object[] { hrefValue }, (Throwable) null);
                                }
                            else if (!id.equals(hrefValue))
                                {
                                    // For example, href "cid:abc" matches Content-ID "abc" once
                                    // the four-character prefix is removed, whereas "cid:abc"
                                    // against "xyz" throws a mismatch that reports "abc" and
                                    // "xyz".
                                    if (hrefValue.startsWith("cid:"))
                                        hrefValue = hrefValue.substring(4);
                                    if (!id.equals(hrefValue))
                                        {
                                            throw new SerializationException(CapeConnectException.BUNDLE, new ResourceKey("capeconnect.dime.deser.mismatch"), new Object[] { hrefValue, id }, (Throwable) null);
                                        }
                                }

                                return result;
                    }

                    protected Object deserializeInline(String content, Class type,
                                                       DIMEXmlReader dimeReader)
                    {
                        // Inline text therefore deserializes to null unless a subclass overrides
                        // this method.
                        return null;
                    }

                    public boolean canHandleXmlType(QName xmlType)
                    {
                        // Every XML type is accepted, so a caller that checks this before
                        // delegating never rejects this factory on type grounds.
                        return true;
                    }

                    public boolean canHandleClass(Class clazz)
                    {
                            // Every Java class is accepted as well, including null-free checks on
                            // Object.
                            return true;
                    }
}
