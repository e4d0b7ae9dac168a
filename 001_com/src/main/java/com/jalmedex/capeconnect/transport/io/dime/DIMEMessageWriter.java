/*
 * Writes a message in DIME format. The headers are adjusted and passed to the header writer before
 * the provider is asked for the output stream. DIMEContentWriter then streams the body to that
 * stream.
 */
package com.jalmedex.capeconnect.transport.io.dime;

import com.jalmedex.capeconnect.attachments.dime.transport.DIMEContentWriter;
import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageHeaders;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.http.OutputStreamProvider;
import com.jalmedex.capeconnect.transport.io.MessageWriter;

import java.io.IOException;

/**
 * Streams a CCMessage out in DIME format. This class takes in an
 * OutputStreamProvider so that the OutputStream is only asked for after
 * the headers have been written.
 * 
 * @see com.jalmedex.capeconnect.transport.http.OutputStreamProvider
 */
public class DIMEMessageWriter implements MessageWriter
{
	private final OutputStreamProvider osProvider;
	private final HeaderWriter headerWriter;

  public DIMEMessageWriter (final OutputStreamProvider osProvider,
                            final HeaderWriter aHeaderWriter)
  {
    this.osProvider = osProvider;
    this.headerWriter = aHeaderWriter;
  }
  
public void writeFrom(CCMessage aMessage) throws TransportException
{    
    CCMessageHeaders headers = aMessage.getHeaders();
    // Any Content-Length from the source message is dropped, because the headers go out before the
    // DIME body whose size they would have to state.
    headers.setHeader("Content-Type", "application/dime");
    headers.removeHeader("Content-Length");
    headerWriter.writeHeaders(headers);
    
    try
    {
        // An IOException from getting the stream or from writing the body is rethrown as a
        // TransportException, with the cause kept.
        DIMEContentWriter _writer = new DIMEContentWriter(osProvider.getOutputStream());
        _writer.writeFrom(aMessage);
    }
    catch (IOException e)
    {
        throw new TransportException("failed to write message headers: "+e.getMessage(), e);
    }
}
}
