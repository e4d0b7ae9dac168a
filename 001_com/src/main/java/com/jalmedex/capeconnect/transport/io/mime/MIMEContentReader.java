/*
 * Turns a multipart MIME stream into a CCMessage. The constructor uses the headers it is given, or
 * reads them from the front of the stream when none are passed. It then requires a multipart
 * Content-Type. readContentTo walks the parts of a MIMEMultipartInputStream over the same stream
 * and headers. The root part is the one named by the start parameter, or the first part when there
 * is none, and every other part, before or after it, becomes an attachment.
 */
package com.jalmedex.capeconnect.transport.io.mime;

import com.jalmedex.capeconnect.attachments.mime.MIMEHelper;
import com.jalmedex.capeconnect.attachments.mime.MIMEMultipartInputStream;
import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageAttachment;
import com.jalmedex.capeconnect.message.CCMessageHeaders;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.io.MessageContentReader;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.Iterator;

import javax.mail.internet.ContentType;
import javax.mail.internet.ParseException;

public class MIMEContentReader implements MessageContentReader
{
  private static final I18NHelper resources = I18NHelper.getInstance (MIMEContentReader.class);

  private InputStream inputStream;
  private CCMessageHeaders headers;
  private ContentType multipartContentType;

  public MIMEContentReader(InputStream aInputStream, CCMessageHeaders aHeaders) throws TransportException
  {
    this.inputStream = aInputStream;
    
    try {
      // When headers are read here, the stream is left past them, ready for the part reader.
      this.headers = ((aHeaders == null) ? MIMEHelper.readHeaders(aInputStream) : aHeaders);
    } catch (IOException e) {
      throw new TransportException(e.getMessage(), e);
    }
    
    this.multipartContentType = parseContentType(headers.getHeader("Content-Type"));
  }

  public InputStream getInputStream()
  {
    return this.inputStream;
  }

  public CCMessageHeaders getHeaders()
  {
    return this.headers;
  }

  public ContentType getMultipartContentType()
  {
    return this.multipartContentType;
  }

  public void readContentTo(CCMessage message) throws TransportException
  {
    try {
      // When normalizeToNull reduces the start parameter to null, the first part is taken as the
      // root.
      String startCID = StringUtils.normalizeToNull(this.multipartContentType.getParameter("start"), true);
      
      if (startCID != null)
      {
        // Rewrites "<cid:abc>" as "<abc>": its length exceeds 5, index 4 is ':', and characters 1
        // to 4 match "cid:" in any case, so '<' is joined to "abc>".
        if ((startCID.length() > 5) && (startCID.charAt(4) == ':') && (startCID.substring(1, 5).equalsIgnoreCase("cid:")))
        {
          startCID = '<' + startCID.substring(5);
        }
        // The one-argument decode turns %xx escapes and '+' into characters, so "<a%40b>" becomes
        // "<a@b>".
        startCID = URLDecoder.decode(startCID);
      }
      
      MIMEMultipartInputStream partReader = new MIMEMultipartInputStream(this.inputStream, this.headers);
	      
      Iterator iter = partReader.getParts();
	
      CCMessageAttachment rootPart = null;
	      
      while (iter.hasNext())
      {
        CCMessageAttachment _ma = (CCMessageAttachment) iter.next();
        
        // Once a root is chosen, no later part is checked against the start id.
        if (rootPart == null)
        {
          CCMessageHeaders _headers = _ma.getHeaders();
          // The id must equal the part's Content-Id or Content-Location exactly, with case
          // counting.
          if ((startCID == null) || (startCID.equals(_headers.getHeader("Content-Id"))) || (startCID.equals(_headers.getHeader("Content-Location"))))
          {
            // The part's headers and data handler are copied into the message's existing root part
            // object, not added as an attachment.
            rootPart = message.getRootPart();
            rootPart.setHeaders(_ma.getHeaders());
            rootPart.setDataHandler(_ma.getDataHandler());
            continue;
          }
	        }
	        
        message.addAttachment(_ma);
	      }
	      
      // No part matched the start id; any parts seen were already added as attachments before this
      // exception is thrown.
      if (rootPart == null)
      {
        throw new TransportException("failed to find root attachment in MIME message");
      }
    }
    catch (TransportException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new TransportException(e.getMessage(), e);
    }
  }

  protected ContentType parseContentType(String contentType)
    throws TransportException
  {
    try
    {
      ContentType cType = null;
      
      if (contentType == null)
      {
        throw new TransportException ("missing content-type header");
      }
    
      // Only the first ";;" loses one ';', so "multipart/related;;boundary=x" becomes
      // "multipart/related;boundary=x".
      int pos = contentType.indexOf(";;");
      if (pos != -1) contentType = (contentType.substring(0, pos) + contentType.substring(pos + 1));
    
      cType = new ContentType(contentType);
      if (cType == null)
      {
        throw new TransportException(resources.msg("mimecontentreader.error.contenttype", contentType));
      }
    
      // The '*' subtype makes any multipart subtype acceptable, for example related or mixed.
      if (!cType.match("Multipart/*"))
      {
        throw new TransportException(resources.msg("mimecontentreader.error.contenttype.notmultipart", contentType));
      }
    
      return cType;
    }
    catch (ParseException e)
    {
      throw new TransportException(resources.msg("mimecontentreader.error.contenttype.parse", contentType), e);
    }
  }
  }
