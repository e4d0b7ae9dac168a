/*
 * Carries the value attribute of a content type appinfo element and writes it verbatim into an
 * attachment's dime-uri-type MIME header.
 */
package com.jalmedex.capeconnect.attachments.dime.serialization;

import com.jalmedex.capeconnect.attachments.dime.DIMEConstants;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.schema.SchemaComponent;

import javax.xml.soap.AttachmentPart;

public class DIMETypeAppInfo implements DIMEAppInfo
{
  private final String type;

  public DIMETypeAppInfo(String aType)
  {
    type = aType;
  }

  public void updateHeaders(AttachmentPart aAtt, SchemaComponent aComp) throws SerializationException
  {
    // A null type leaves the headers alone, but an empty string is still written.
    if (type == null) return;

    String ns = type;
    aAtt.setMimeHeader(DIMEConstants.URI_TYPE, ns);
  }

  public String getType()
  {
    return type;
  }
}
