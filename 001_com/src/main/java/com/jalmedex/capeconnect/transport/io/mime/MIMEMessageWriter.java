/*
 * Writes a CCMessage as one multipart/related MIME stream. writeFrom fills in the root part's
 * charset and Content-Id, sets the outer Content-Type and Mime-Version headers, and hands them to
 * the HeaderWriter. It then writes the root part and each attachment in index order, each after a
 * boundary line, and ends with the closing boundary. Part headers and boundaries go through a
 * LineOutputStream, while body bytes go through an encoder over a stream fetched again from the
 * OutputStreamProvider. The boundary strings are instance state, so setBoundary must be called
 * before writeFrom to take effect.
 */
package com.jalmedex.capeconnect.transport.io.mime;

import com.jalmedex.activation.CCDataSource;
import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageAttachment;
import com.jalmedex.capeconnect.message.CCMessageHeaders;
import com.jalmedex.capeconnect.message.CCMessageRootPart;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.http.OutputStreamProvider;
import com.jalmedex.capeconnect.transport.io.MessageWriter;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.io.IOUtils;
import com.sun.mail.util.LineOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeUtility;

/**
 * Streams a CCMessage out in MIME format. 
 * 
 * @see com.jalmedex.capeconnect.transport.http.OutputStreamProvider
 */
public class MIMEMessageWriter implements MessageWriter
{
    private static final I18NHelper resources = I18NHelper.getInstance(MIMEMessageWriter.class);
    /**
     * Lower-case names of part headers the loop in writeAttachmentPart skips; Content-Type is
     * written later from the part or its data source.
     */
    static final Set ignoreHeaders = new HashSet();

    static final String MIME_BOUNDARY = "CC_MIME_BOUNDARY";
    static final String FULL_MIME_BOUNDARY = "--" + MIME_BOUNDARY;
    static final String LAST_MIME_BOUNDARY = FULL_MIME_BOUNDARY + "--";

    // Part headers that are not copied through as-is
    static 
    {
        ignoreHeaders.add ("message-id");
        ignoreHeaders.add ("mime-version");
        ignoreHeaders.add ("content-type");
        ignoreHeaders.add ("content-length");
    }
    
	private final OutputStreamProvider osProvider;
	private final HeaderWriter headerWriter;
	/**
	 * These three boundary fields are kept consistent with each other; setBoundary rebuilds all
	 * three together.
	 */
	private String boundary = MIME_BOUNDARY;
	private String fullBoundary = FULL_MIME_BOUNDARY;
	private String lastBoundary = LAST_MIME_BOUNDARY;
	
  public MIMEMessageWriter(final OutputStreamProvider aOutputStreamProvider, final HeaderWriter aHeaderWriter)
  {
    this.headerWriter = aHeaderWriter;
    this.osProvider = aOutputStreamProvider;
  }

  public OutputStream getOutputStream()
    throws IOException
  {
    return this.osProvider.getOutputStream();
  }

  public void setBoundary(final String newBoundary)
  {
    // A null or empty value keeps whatever boundary was set before.
    if (StringUtils.isNullOrEmpty(newBoundary, true))
    {
      return; // Nothing to set.
    }
    this.boundary = newBoundary;
    this.fullBoundary = "--" + this.boundary;
    this.lastBoundary = this.fullBoundary + "--";
  }

  public void writeFrom(final CCMessage message)
    throws TransportException
  {
    try
    {
      final CCMessageHeaders headers = message.getHeaders();
      final CCMessageRootPart rootPart = message.getRootPart();
      CCMessageHeaders rootHeaders = rootPart.getHeaders();
      
      String rootContentTypeStr = rootHeaders.getHeader("content-type");
      // A missing or malformed root content type fails here and surfaces as a TransportException
      // from the outer catch.
      ContentType rootContentType = new ContentType(rootContentTypeStr);
      String rootBaseType = rootContentType.getBaseType();
      
      String charset = rootContentType.getParameter("charset");
      // For example, "text/xml" becomes "text/xml; charset=UTF-8", and this is stored back so the
      // root part's own header line carries it.
      if (charset == null) {
        // If no charset is given in the mime type, default to UTF-8
        rootContentType.setParameter("charset", "UTF-8");
        
        rootHeaders.setHeader("content-type", rootContentType.toString());
      }
      
      String rootContentId = rootHeaders.getHeader("Content-Id");
      if (rootContentId == null)
      {
        // Builds the id from the current time XORed with a fixed constant, giving "root-part-"
        // plus a signed decimal long.
        rootContentId = "root-part-" + ((System.currentTimeMillis() ^ 0xF59FF59FF59FF59FL));
        rootHeaders.setHeader("Content-Id", rootContentId);
      }
    
      // With the default boundary, root type text/xml and id root-part-42, this yields:
      // Multipart/Related; boundary=CC_MIME_BOUNDARY; type="text/xml"; start="root-part-42".
      headers.setHeader("Content-Type", new StringBuffer().append("Multipart/Related; boundary=").append(this.boundary).append("; type=\"").append(rootBaseType).append("\"; start=\"").append(rootContentId).append('"').toString());
      headers.setHeader("Mime-Version", "1.0");
    
      // The outer headers are written only after all changes above, so they carry the final
      // values.
      this.headerWriter.writeHeaders(headers);
    
      LineOutputStream lineOut = new LineOutputStream(getOutputStream());
    
      // The root part goes first, ahead of the attachments.
      writeAttachmentPart(rootPart, lineOut);
      for (int i = 0; i < message.getAttachmentCount(); ++i)
      {
        writeAttachmentPart(message.getAttachment(i), lineOut);
      }
    
      lineOut.writeln();
      lineOut.writeln(this.lastBoundary);
      lineOut.flush();
    }
    catch (TransportException e)
    {
      // Rethrown as is so it is not wrapped a second time by the catch below.
      throw e;
    }
    catch (Exception e)
    {
      throw new TransportException(resources.msg("mimemsgwriter.error.message_write", e.getMessage()), e);
    }
  }

  protected void writeAttachmentPart(CCMessageAttachment aCCMessageAttachment, LineOutputStream lineOut)
    throws TransportException
  {
    try
    {
      lineOut.writeln();
      // The blank line before each delimiter ends the previous part's content and separates the
      // boundary from it.
      lineOut.writeln(this.fullBoundary);
    
      CCMessageHeaders _headers = aCCMessageAttachment.getHeaders();
      
      String lcname;
      String contentType = _headers.getHeader("Content-Type");
    
      String encoding = _headers.getHeader("Content-Transfer-Encoding");
      if (encoding == null)
      {
        encoding = "binary";
        // The default is stored in the headers so the loop below writes it out like any other
        // header.
        _headers.setHeader("Content-Transfer-Encoding", encoding);
      }
      else
      {
        encoding = encoding.toLowerCase();
      }
    
      for (final Iterator iter = _headers.nameIterator(); iter.hasNext(); )
      {
        final String name = (String)iter.next();
        lcname = name.toLowerCase();
        // Matching is case-insensitive because names are lowered before the lookup.
        if (ignoreHeaders.contains(lcname))
        {
          continue;
        }
      
        String value = _headers.getHeader(name);
        lineOut.writeln(new StringBuffer().append(name).append(": ").append(value).toString());
      }
    
      // Headers are written; now stream the content
    
      DataHandler _dh = aCCMessageAttachment.getDataHandler();
      InputStream _is = null;
      long contentLen = -1L;
    
      if (_dh != null)
      {
        DataSource _ds = _dh.getDataSource();
        
        if (_ds instanceof FileDataSource)
        {
          // A length is known only for file and CCDataSource sources; any other source leaves it
          // at -1 and no Content-Length is written.
          contentLen = ((FileDataSource)_ds).getFile().length();
        }
        else if (_ds instanceof CCDataSource)
        {
          contentLen = ((CCDataSource)_ds).toByteArray().length;
        }
        
        _is = _dh.getInputStream();
        String _dsContentType = _ds.getContentType();
        if (_dsContentType != null)
        {
          // A non-null type from the data source overrides the part's header value.
          contentType = _dsContentType;
        }
      }
    
      // Streams directly from the input to the output stream.
      OutputStream _os = getOutputStream();
      OutputStream _encodedStream = MimeUtility.encode(_os, encoding);
      // Content-Length is written only when the encoder returned the raw stream unchanged, because
      // encodings that return a wrapping stream, such as base64, change the byte count.
      if (contentLen >= 0 && _os == _encodedStream)
      {
        lineOut.writeln(new StringBuffer().append("Content-Length: ").append(contentLen).toString());
      }
      lineOut.writeln(new StringBuffer().append("Content-Type: ").append(contentType).toString());
      lineOut.writeln();
    
      // Flushing here pushes the header lines out before body bytes go to the stream directly.
      lineOut.flush();
    
      if (_is != null)
      {
        try
        {
          // Copies in 16384-byte chunks.
          IOUtils.readWriteStreams(_is, _encodedStream, 0x4000);
          // Pushes any bytes still held by the encoder out to the stream.
          _encodedStream.flush();
        }
        finally
        {
          try
          {
            // Close failures are ignored.
            _is.close();
          }
          catch (Throwable t) { 
          }
        }
      }
    }
    catch (Exception e)
    {
      // Any failure in this part, including I/O errors, is wrapped in a TransportException
      // carrying the cause's message.
      throw new TransportException(resources.msg("mimemsgwriter.error.encodingmime", e.getMessage()), e);
    }
  }
  
}
