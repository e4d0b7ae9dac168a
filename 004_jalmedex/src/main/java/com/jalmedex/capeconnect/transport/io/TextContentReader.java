/*
 * Reads a message body as text and stores it in the message's root part. The stream is decoded
 * with the given encoding and read by IOUtils.readText, bounded by the given length. The
 * message-level content-type header is then copied onto the root part.
 */
package com.jalmedex.capeconnect.transport.io;

import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.io.FastInputStreamReader;
import com.jalmedex.utils.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

public class TextContentReader implements MessageContentReader {

    private static final I18NHelper resources = I18NHelper.getInstance(TextContentReader.class);

    private InputStream inputStream;
    /**
     * Passed unchanged to IOUtils.readText as the read bound.
     */
    private int contentLength;
    private String encoding;


    public TextContentReader(InputStream aInputStream, int aContentLength, String anEncoding) {
        inputStream = aInputStream;
        contentLength = aContentLength;
        encoding = anEncoding;
    }

    public void readContentTo(CCMessage aMessage) throws TransportException {
        try {
            Reader reader = new FastInputStreamReader(inputStream, encoding);
            String text = IOUtils.readText(reader, contentLength);
            aMessage.setRootPartText(text);

            // set root part content type to current content type
            String contentType = aMessage.getHeaders().getHeader("content-type");
            // If the message has no content-type header, the value passed on here is whatever
            // getHeader returned.
            aMessage.getRootPart().getHeaders().setHeader("content-type", contentType);

        } catch (IOException e) {
            // Read failures are wrapped with a localized message carrying the cause's text, so
            // callers handle only TransportException.
            throw new TransportException(resources.msg("textcontentreader.error.read", e.getMessage()), e);
        }
    }


}
