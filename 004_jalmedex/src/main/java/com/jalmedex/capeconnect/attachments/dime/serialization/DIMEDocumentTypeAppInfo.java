/*
 * Holds a documentType QName read from schema appinfo and, when asked to update an attachment,
 * copies that QName's namespace URI into the dime-uri-type MIME header.
 */
package com.jalmedex.capeconnect.attachments.dime.serialization;

import com.jalmedex.capeconnect.attachments.dime.DIMEConstants;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.schema.SchemaComponent;

import javax.xml.namespace.QName;
import javax.xml.soap.AttachmentPart;

public class DIMEDocumentTypeAppInfo implements DIMEAppInfo
{
  private final QName documentType;

  public DIMEDocumentTypeAppInfo(QName aDocumentType)
  {
    documentType = aDocumentType;
  }

  public void updateHeaders(AttachmentPart aAtt, SchemaComponent aComp) throws SerializationException
  {
    if (documentType == null) return;

    String ns = documentType.getNamespaceURI();
    // An empty namespace leaves the header untouched, and the QName's local part is never used.
    if (ns.length() > 0) aAtt.setMimeHeader(DIMEConstants.URI_TYPE, ns);
  }
}
