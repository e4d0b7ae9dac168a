/*
 * Reads a text/xml body into a message. The length comes from the content-length header already in
 * the message context, and the charset comes from the content type. The stream provider's input is
 * wrapped in a FixedLengthInputStream with that length and decoded with that charset, and the
 * resulting reader and length are set on the message. Header or stream failures become
 * CCExceptions.
 */
package com.jalmedex.capeconnect.message.transport.http;

import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.api.message.CCMessage;
import com.jalmedex.capeconnect.api.message.CCMessageContext;
import com.jalmedex.capeconnect.api.message.transport.IIStreamProvider;
import com.jalmedex.capeconnect.api.message.transport.MessageContentReader;
import com.jalmedex.capeconnect.message.transport.FixedLengthInputStream;

import java.io.IOException;
import java.io.InputStreamReader;

public class HttpXmlContentReader implements MessageContentReader {

  // -------------------------------------------------------
  // Members
  // -------------------------------------------------------
  
  private final IIStreamProvider in;

  // -------------------------------------------------------
  // Construction 
  // -------------------------------------------------------

  public HttpXmlContentReader(IIStreamProvider in) {
    this.in = in;
  }
  
  // -------------------------------------------------------
  // Accessors
  // -------------------------------------------------------

  protected IIStreamProvider getIStreamProvider() {
    return in;
  }
  
  // -------------------------------------------------------
  // Interface Implementation
  // -------------------------------------------------------

  public void readContent(CCMessage message, String contentType) throws CCException {

    CCMessageContext headers = message.getContext();
    
    String strLength = (String)headers.get(HttpTransport.HEADER_CONTENTLENGTH);

    // -1 stands for no content-length header and is passed on unchanged to the stream wrapper and
    // to setMessageReader.
    int contentLength = -1;

    if (strLength != null) {
      try {
        // parseInt does not trim, so a value like " 12" fails and is reported as a header format
        // error.
        contentLength = Integer.parseInt(strLength);
      } catch (NumberFormatException e) {
        throw new CCException(CCErrorCodeManager.ERROR_HEADER_FORMAT,
            "Content-Length not an integer value");
      }
    }

    // Falls back to UTF-8 when the content type names no charset.
    String encoding = HttpTransport.getCharEncoding(contentType);

    try {
      // The stream is requested from the provider only now, after the header checks above have
      // passed.
      message.setMessageReader(
          new InputStreamReader(
              new FixedLengthInputStream(
                  getIStreamProvider().getInputStream(),
                  contentLength),
              encoding),
          contentLength);
    } catch (IOException e) {
      // An unknown charset name makes the InputStreamReader constructor throw
      // UnsupportedEncodingException, an IOException, so it is reported here as an I/O error.
      throw new CCException(CCErrorCodeManager.ERROR_IO, 
          "reading message content: " + e.getMessage(), e);
    } catch (Exception e) {
      // Any other runtime failure while building the reader is reported as invalid content.
      throw new CCException(CCErrorCodeManager.ERROR_INVALID_MESSAGE_CONTENT, 
          "unsupported content type", e);
    }
  }
  
}
