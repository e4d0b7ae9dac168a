package com.jalmedex.capeconnect.application.metadata;

import java.util.Iterator;

import javax.xml.soap.AttachmentPart;
import javax.xml.soap.SOAPMessage;

/**
 * Container that encapsulates the desired Attachment modifiers loaded from the WSDL, from a Java class or
 * from ServerInfo and ClientInfo. Used to help marshal and unmarshall SOAPAttachments.
 */
public interface AttachmentInfo 
{    
  /**
   * Adds a content type to the list that getContentTypes and getContentTypesCount read back.
   */
  public void addContentType(String content);

  public Iterator getContentTypes();

  public int getContentTypesCount();

  /** 
   * Return a new attachment ID. Must be unique within the message.
   */ 
  public String createID();

  /** 
   * reformat the given id so it can be inserted into a header
   */
  public String id2header(String id);

  /**
   * Search for a SOAPPart with the given ref according to WS-I
   */
  public AttachmentPart findAttachmentByRef(String ref, SOAPMessage message);
}
