/*
 * Parses one DATA section. The headers go into a message context, and the remaining lines, up to a
 * lone "." line or end of stream, are collected as body text; the getters expose both after
 * readFrom has run.
 */
package com.jalmedex.capeconnect.message.transport.smtp;

import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.api.message.CCMessageContext;
import com.jalmedex.capeconnect.ccmessage.CCMessageFactory;
import com.jalmedex.capeconnect.message.transport.Header;
import com.jalmedex.capeconnect.message.transport.ReadLineBufferedInputStream;
import com.jalmedex.logger.Logger;

import java.io.IOException;
import java.io.InputStream;

public class SimpleSMTPDataHandler implements SMTPProtocol.IDataHandler {
  private Logger logger;
  CCMessageContext context = CCMessageFactory.createDefaultContext();
  StringBuffer bodyBuffer = new StringBuffer(1000);

  public SimpleSMTPDataHandler() { this(null); }
  public SimpleSMTPDataHandler(Logger aLogger) { logger = aLogger; }
  public void readFrom(InputStream aStream) throws IOException, CCException {
    ReadLineBufferedInputStream _lineStream = ReadLineBufferedInputStream.getNocloseInstance(aStream);
    Header.readHeaders(_lineStream, context, logger);
    String _line;
    // Each line has one leading dot stripped and is joined with CRLF, and the last CRLF is then
    // trimmed. So the body lines "a", "..b", "." become "a\r\n.b".
    while ((_line = _lineStream.readLine()) != null && !(".".equals(_line))) {
      if (_line.startsWith("."))
        _line = _line.substring(1); // undo dot-stuffing of lines starting with '.'
      bodyBuffer.append(_line).append("\r\n");
    }
    if (bodyBuffer.length() > 2)
      bodyBuffer.setLength(bodyBuffer.length() - 2); // remove trailing eol
  }

  public CCMessageContext getHeadersContext() { return context; }
  public String getBodyText() { return bodyBuffer.toString(); }
}
