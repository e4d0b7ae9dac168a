package com.jalmedex.capeconnect.transport.http;

import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageHeaders;
import com.jalmedex.capeconnect.message.CCMessageRootPart;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.io.MessageWriter;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.collections.CollectionsFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

/**
 * A class that writes a given message to an {@link OutputStream} 
 * over HTTP protocol.
 */
public class TextMessageWriter implements MessageWriter {

    private static final I18NHelper resources = I18NHelper.getInstance(TextMessageWriter.class);
    /**
     * This maps an encoding to its content-type value, for example "UTF-8" to "text/xml;
     * charset=UTF-8". It is static, so all writers share it.
     */
    private static final Map encodingContentTypeCache = CollectionsFactory.createMap(11);

    private static final String CONTENTTYPE_XML_AND_CHARSET = "text/xml; charset=";

    private String defaultCharEncoding;

    /**
     * Supplies the stream of raw bytes.
     */
    private OutputStreamProvider osProvider;
    private MessageWriter.HeaderWriter headerWriter;

    public TextMessageWriter(OutputStreamProvider aOutputStreamProvider, String aDefaultCharEncoding, MessageWriter.HeaderWriter aHeaderWriter) {
        defaultCharEncoding = aDefaultCharEncoding;
        osProvider = aOutputStreamProvider;
        headerWriter = aHeaderWriter;
    }

    /**
     * Writes the headers and then the text of the message root part
     * to the output stream. If no content type is set, the message
     * is assumed to be XML.
     */
    public void writeFrom(CCMessage aMessage) throws TransportException {

        try {
            // get the xml representation
            String _msgTxt = aMessage.getRootPartText();
            // Empty text is rejected before any header is written.
            if (_msgTxt == null || _msgTxt.length() == 0) {
                throw new TransportException(resources.msg("textmsgwriter.error.emptymsg"));
            }
            // all headers should be in messages object
            CCMessageHeaders _headers = aMessage.getHeaders();

            /**
             * Get the content type. XML messages only have one part, the root part.
             * If the root part does not have the content type, check the _headers.
             */
            CCMessageRootPart rootPart = aMessage.getRootPart();
            CCMessageHeaders rootHeaders = rootPart.getHeaders();
            String contentType =
                rootHeaders.getHeader(HttpConstants.HEADER_CONTENTTYPE);
            // The content type comes first from the root part, then the message headers, then
            // text/xml. It is always copied into the message headers so getContentEncoding reads
            // it there.
            if (contentType == null) {
                contentType = _headers.getHeader(HttpConstants.HEADER_CONTENTTYPE);
                if (contentType == null) {
                    contentType = HttpConstants.CONTENTTYPE_XML;
                    _headers.setHeader(HttpConstants.HEADER_CONTENTTYPE, CONTENTTYPE_XML_AND_CHARSET + defaultCharEncoding);
                }
            } else {
                _headers.setHeader(HttpConstants.HEADER_CONTENTTYPE, contentType);
            }

            // get the content encoding type
            String _encoding = getContentEncoding(_headers);

            // encode the message text
            byte _msgBuf[] = _msgTxt.getBytes(_encoding);
            // The content length counts encoded bytes, not characters. For example, "é" in UTF-8
            // counts 2.
            int _msgBufSize = _msgBuf.length;

            // set content length header
            _headers.setHeader(HttpConstants.HEADER_CONTENTLENGTH,
                String.valueOf(_msgBufSize));

            // write out the headers and the raw message bytes
            headerWriter.writeHeaders(_headers);
            // Headers must go out before the body. The stream is fetched only at this point.
            getOutputStream().write(_msgBuf);
        } catch (IOException ioExc) {
            // An unknown encoding name makes getBytes throw UnsupportedEncodingException, which is
            // an IOException and is wrapped here too.
            throw new TransportException(resources.msg("textmsgwriter.error.writing", ioExc.getMessage()), ioExc);
        }
    }

    /**
     * Retrieve and return the character encoding from the 
     * content type header; if not present, use the default
     * encoding and set a matching content type header.
     */
    protected String getContentEncoding(CCMessageHeaders aHeaders) {

        String _encoding;
        String _contentType = aHeaders.getHeader(HttpConstants.HEADER_CONTENTTYPE);
        // This branch also writes a content-type header, so the encoding used and the header sent
        // match.
        if (_contentType == null) {
            // no content type, use the default encoding
            _encoding = defaultCharEncoding;

            // lookup the cached content type for the given encoding
            Object encodingHeader = encodingContentTypeCache.get(_encoding);
            // The cached string avoids building the same header value for every message.
            if (encodingHeader == null) {
                encodingHeader = CONTENTTYPE_XML_AND_CHARSET + _encoding;
                encodingContentTypeCache.put(_encoding, encodingHeader);
            }

            // populate the content type header in the headers container
            aHeaders.setHeader(HttpConstants.HEADER_CONTENTTYPE, (String) encodingHeader);
        } else {
            // take the encoding from the content type
            _encoding = HttpUtils.getContentTypeCharEncoding(_contentType, defaultCharEncoding);
        }

        return _encoding;
    }

    /**
     * Returns the output stream.
     */
    protected OutputStream getOutputStream() throws IOException {

        return osProvider.getOutputStream();
    }
}
