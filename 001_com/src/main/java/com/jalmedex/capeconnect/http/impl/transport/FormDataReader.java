package com.jalmedex.capeconnect.http.impl.transport;

import com.jalmedex.capeconnect.attachments.mime.MIMEMultipartInputStream;
import com.jalmedex.capeconnect.http.metadata.HttpOperationInfo;
import com.jalmedex.capeconnect.http.transport.HttpArgumentReader;
import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageAttachment;
import com.jalmedex.capeconnect.message.CCMessageFactory;
import com.jalmedex.capeconnect.message.CCMessageHeaders;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.http.server.HttpRequestResponse;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.xml.utils.XmlUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.mail.internet.ContentDisposition;
import javax.mail.internet.ParseException;

/** Reads multipart/form-data arguments from an HTTP POST and turns them into
 * map of objects to be used by transport objects for parameters.
 */
public class FormDataReader implements HttpArgumentReader {

  /** This method returns a map with one entry for every HTTP parameter.
   * Each entry consists of a string representing the name of the parameter and an
   * object representing its value.
   */
  public Map readArguments(String httpMethod,
                           String httpQuery,
                           String contextPath,
                           HttpRequestResponse reqres,
                           HttpOperationInfo op) throws TransportException {
  
    // a non-global ccmsg is all we need for the mime input stream and part extraction
    CCMessage msg = CCMessageFactory.getInstance().createRequestMessage(null);
    // The multipart reader takes these message headers rather than the request itself, so every
    // request header is copied in before the stream is opened.
    CCMessageHeaders headers = msg.getHeaders();
    Enumeration headerNames = reqres.getHeaderNames();
    while(headerNames.hasMoreElements()) {
      String name = (String)headerNames.nextElement();
      headers.setHeader(name, reqres.getHeader(name));
    }
    
    // Parts with the same name overwrite each other in this map, so the last such part wins.
    Map result = new HashMap();
		try {
      MIMEMultipartInputStream partReader = new MIMEMultipartInputStream(reqres.getInputStream(), headers);
      Iterator parts = partReader.getParts();
      while(parts.hasNext()) {
        CCMessageAttachment attachment = (CCMessageAttachment)parts.next();
        processPart(attachment, result);
      }
      return result;
		} catch (IOException e) {
      // The cause is kept, and its message is appended to the transport error text.
      throw new TransportException("failed reading form-data. Reason: "+e.getMessage(), e);
		}
  }
  
  /**
   * Every part must carry a Content-Disposition header with a non-empty 'name' parameter.
   * Otherwise the whole request fails, even if earlier parts were already read.
   */
  private void processPart(CCMessageAttachment attach, Map map) throws TransportException {
    // Extract the 'name' portion of the 'Content-Disposition' mime-header, then form a
    // map entry out of it.
    
    String disposition = (String)attach.getHeaders().getHeader("content-disposition");
    if(StringUtils.isNullOrEmpty(disposition, true)) {
      throw new TransportException("missing content-disposition in form-data part");
    }
    ContentDisposition cd;
    try {
      cd = new ContentDisposition(disposition);
    } catch (ParseException e) {
      throw new TransportException("invalid content-disposition header: "+disposition+
                                    ". Reason: "+e.getMessage());
    }
    String name = cd.getParameter("name");
    if(StringUtils.isNullOrEmpty(name, true)) {
      throw new TransportException("missing 'name' in form-data content-disposition header");
    }
    // The value is the part's DataHandler, not a String, so processArguments passes it through
    // without trying to deserialize it.
    map.put(XmlUtils.xmlToJavaName(name, null), attach.getDataHandler());
  }
}
