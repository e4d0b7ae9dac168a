/*
 * Declares the callback through which a schema component's appinfo sets MIME headers on an
 * attachment part.
 */
package com.jalmedex.capeconnect.attachments.dime.serialization;

import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.schema.SchemaComponent;

import javax.xml.soap.AttachmentPart;

public interface DIMEAppInfo
{
  public void updateHeaders(AttachmentPart aAtt, SchemaComponent aComp) throws SerializationException;
}
