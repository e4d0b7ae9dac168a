package com.jalmedex.capeconnect.http.impl.transport;

import com.jalmedex.capeconnect.http.metadata.HttpOperationInfo;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.http.server.HttpRequestResponse;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.io.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.util.Map;

import javax.mail.internet.ContentType;
import javax.mail.internet.ParseException;

/**
 * This class is responsible for reading arguments from the
 * handler's servlet request if its a POST with urlencoded in content-type.
 * The arguments are made available to the handler once this class is
 * finished with it.
 */
public class FormUrlEncodedReader extends UrlEncodedReader {
	private static final I18NHelper resources = I18NHelper.getInstance(FormUrlEncodedReader.class);

  /**
   * The POST body takes the place of the query string: the parent parses the body as if it were
   * the URL query, and the incoming httpQuery is not passed on.
   */
  public Map readArguments(String httpMethod,
                           String httpQuery,
                           String contextPath,
                           HttpRequestResponse reqres,
                           HttpOperationInfo op) throws TransportException {
    String formQuery = getArgStringForPost(reqres);
    return super.readArguments(httpMethod, formQuery, contextPath, reqres, op);
  }
	
  /**
   * A missing Content-Type header fails the request. Content-Length decides how much is read:
   * absent means read to end of stream, 0 gives an empty string, and a positive value reads at
   * most that many bytes.
   */
  private String getArgStringForPost(HttpRequestResponse requestResponse) throws TransportException {
		String ctString = requestResponse.getHeader("content-type");
		if(ctString == null) {
      throw new TransportException(resources.msg("httphandler.missing.content.type"));
		}
		
		try {
			ContentType contentType = new ContentType(ctString);
			String charset = contentType.getParameter("charset");
			boolean charsetDeclared = charset != null;
			if(charset == null) {
				// Need to find the default character set for this !!
				charset = "USASCII";
			}
			
			// Need to check for chunked data !!
			int contentLength = -1;
			String clString = requestResponse.getHeader("content-length");
			if(clString != null) {
				contentLength = Integer.parseInt(clString);
			}
			
			InputStream in = requestResponse.getInputStream();
			Reader reader = charsetDeclared ? new InputStreamReader(in, charset) : new InputStreamReader(in);
			StringWriter writer = new StringWriter(256);
			
			// JUST READ THE DATA FROM THE STREAM AND RETURN IT AS A STRING !!
			if(contentLength == -1) {
				// No content-length given, read until the end of the stream
				IOUtils.readWrite(reader, writer, 512);					
			} else if(contentLength > 0) {
				byte[] buf = new byte[128];
				ByteArrayOutputStream bytes = new ByteArrayOutputStream(256);
				int len;
				// Reads in chunks of up to 128 bytes. For example, a length of 300 reads 128, 128
				// and then 44. An early end of stream stops the loop and returns whatever was
				// read.
				while(contentLength > 0) {
					len = in.read(buf, 0, Math.min(contentLength, buf.length));
					if(len < 0) {
						break;
					}
					// A read of 0 writes nothing and the loop tries again.
					if(len > 0) {
						bytes.write(buf, 0, len);
					}
					contentLength -= len;
				}
				writer.write(charsetDeclared ? bytes.toString(charset) : bytes.toString());
			} // else just return the blank string !
			
			return writer.toString();
		} catch (ParseException e) {
      throw new TransportException(resources.msg("httphandler.invalid.content.type", ctString, e.getMessage()));
		} catch (IOException e) {
      throw new TransportException(resources.msg("httphandler.io.read.error", e.getMessage()));
		}		
	}
}
