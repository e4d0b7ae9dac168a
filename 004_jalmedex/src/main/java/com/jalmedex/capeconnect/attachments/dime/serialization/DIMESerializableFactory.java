/*
 * Serializes a value as a DIME attachment and reads it back. serialize converts the value to an
 * AttachmentPart, gives it a content ID, adds it to the DIMEXmlWriter and writes that ID as a
 * reference attribute. deserialize reads the same attribute and checks it against the next unread
 * attachment in the DIMEXmlReader. Both public entry points cast their argument to these DIME
 * writer and reader types, so any other output or input throws ClassCastException.
 */
package com.jalmedex.capeconnect.attachments.dime.serialization;

import com.jalmedex.activation.CCDataSource;
import com.jalmedex.capeconnect.attachments.dime.DIMEConstants;
import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.impl.DefaultSerializableFactory;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.TypeUtils;

import javax.xml.namespace.QName;
import javax.xml.soap.AttachmentPart;

public class DIMESerializableFactory extends DefaultSerializableFactory
{
  private static final QName QNAME_HREF = new QName("href");

  public void serialize(Object aValue, CCSerializerOutput aOut) throws SerializationException
  {
    DIMEXmlWriter dio = (DIMEXmlWriter) aOut;

    String enc = dio.getEncoding();
    serialize(aValue, dio, getAttributeForEncoding(enc));
  }

  private QName getAttributeForEncoding(String aEnc)
  {
    // An empty encoding selects the location attribute in the reference namespace. Any non-empty
    // encoding selects an unqualified href.
    if (aEnc.length() == 0) return DIMEConstants.QNAME_REF_LOCATION;

    return QNAME_HREF;
  }

  public Object deserialize(Object aValue, Class aClazz, CCDeserializerInput aIn) throws SerializationException
  {
    // A null target class falls back to getJavaClass().
    if (aClazz == null) aClazz = getJavaClass();

    DIMEXmlReader din = (DIMEXmlReader) aIn;

    String enc = din.getEncoding();
    return deserialize(aValue, aClazz, din, getAttributeForEncoding(enc));
  }

  protected void serialize(Object aValue, DIMEXmlWriter aDest, QName aEncodingAtt) throws SerializationException
  {
    AttachmentPart attach = (AttachmentPart) TypeUtils.convertValue(aValue, AttachmentPart.class);

    // The ID from a new CCDataSource becomes both the part's Content-ID and the attribute value
    // that points to it.
    CCDataSource dsinfo = new CCDataSource();
    String cid = dsinfo.getExternalId();
    attach.setContentId(cid);

    aDest.addAttachment(attach);
    aDest.addAttribute(aEncodingAtt, cid);
  }

  protected Object deserialize(Object aValue, Class aClazz, DIMEXmlReader aSource, QName aEncodingAtt)
      throws SerializationException
  {
    String href = aSource.getAttributeValue(aEncodingAtt);

    // With no reference attribute the element text is read. Null or blank text means the value is
    // the next attachment. Any other text goes to deserializeInline.
    if (href == null)
    {
      // no attribute - can be 'regular' content or part content.
      String str = aSource.readString();

      if (StringUtils.isNullOrEmpty(str, true))
      {
        // no content - assume part content.
        return TypeUtils.convertValue(aSource.nextAttachment(), aClazz);
      }

      return deserializeInline(str, aClazz, aSource);
    }

    // Matching is positional: the reference must name the very next unread attachment, not just
    // any attachment on the message.
    AttachmentPart nextAtt = aSource.nextAttachment();

    if (nextAtt == null)
      throw new SerializationException(new StringBuffer().append("missing DIME attachment with id '").append(href).append(
          "' referenced from content but ").append("not found on message").toString());

    String msgID = nextAtt.getContentId();

    if (msgID == null)
      throw new SerializationException(new StringBuffer().append("content contains reference to attachment with ID '")
          .append(href).append("' but next ").append("attachment found has no ID").toString());

    // Example: href "cid:abc" against Content-ID "abc" loses its four-character prefix and then
    // matches. href "abc" against "abc" matches as is. href "cid:abc" against "xyz" still fails
    // below.
    if (!msgID.equals(href) && href.startsWith("cid:"))
      href = href.substring(4);

    if (!msgID.equals(href))
      throw new SerializationException(new StringBuffer().append("ID mismatch between content (ID='").append(href).append(
          "') and next available ").append("attachment (ID='").append(msgID).append("')").toString());

    return TypeUtils.convertValue(nextAtt, aClazz);
  }

  protected Object deserializeInline(String aSource, Class aClazz, DIMEXmlReader aReader)
  {
    return null;
  }
  
  public boolean canHandleXmlType(QName aName) {
	    return true;
	}
  
	public boolean canHandleClass(Class aClazz) {
		return true;
	}

}
