/*
 * Keeps the media type taken from a content mediaType appinfo element, but its header update does
 * nothing to the attachment.
 */
package com.jalmedex.capeconnect.attachments.dime.serialization;

import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.schema.SchemaComponent;

import javax.xml.soap.AttachmentPart;

public class DIMEMediaTypeAppInfo implements DIMEAppInfo
{
  /**
   * Filled from the element's type attribute by DIMESerializationHelper.createAppInfo.
   */
  private String mediaType;

  public DIMEMediaTypeAppInfo(String aMediaType)
  {
    mediaType = aMediaType;
  }

  public void updateHeaders(AttachmentPart aAtt, SchemaComponent aComp) throws SerializationException
  {
    // the media type is not written to the attachment headers
  }
}
