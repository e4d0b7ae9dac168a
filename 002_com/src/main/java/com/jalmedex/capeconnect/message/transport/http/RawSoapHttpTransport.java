package com.jalmedex.capeconnect.message.transport.http;

import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.api.message.CCMessage;
import com.jalmedex.capeconnect.api.message.transport.IIStreamProvider;
import com.jalmedex.capeconnect.api.message.transport.IOStreamProvider;
import com.jalmedex.capeconnect.api.message.transport.MessageContentReader;
import com.jalmedex.capeconnect.api.message.transport.MessageContentWriter;

/**
 * This does the same thing as the {@link SoapHttpTransport} except that it always
 * reads and writes the message content as plain XML text, using
 * {@link HttpXmlContentReader} and {@link HttpXmlContentWriter}.
 *
 */
public class RawSoapHttpTransport extends SoapHttpTransport
{
    /**
     * The content type is ignored, so every request is read as plain XML text.
     */
    protected MessageContentReader getContentReader(String contentType, IIStreamProvider in)
        throws CCException {
    	return new HttpXmlContentReader(in);
    }

    protected MessageContentWriter getContentWriter(String contentType, IOStreamProvider out, CCMessage message)
        throws CCException {
    	// The content type and message are ignored, so every response is written as plain XML
    	// text.
    	return new HttpXmlContentWriter(out);
    }
}
