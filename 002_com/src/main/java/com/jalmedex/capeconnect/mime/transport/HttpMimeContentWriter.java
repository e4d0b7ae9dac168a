package com.jalmedex.capeconnect.mime.transport;

import com.jalmedex.activation.CCDataSource;
import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.api.message.CCMessage;
import com.jalmedex.capeconnect.api.message.CCMessageContext;
import com.jalmedex.capeconnect.api.message.CCMessagePart;
import com.jalmedex.capeconnect.api.message.transport.HeaderReaderWriter;
import com.jalmedex.capeconnect.api.message.transport.IOStreamProvider;
import com.jalmedex.capeconnect.message.transport.http.HttpXmlContentWriter;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.StringNameValue;
import com.sun.mail.util.LineOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.mail.MessagingException;
import javax.mail.internet.MimeUtility;

public class HttpMimeContentWriter extends HttpXmlContentWriter {

    private static final String MODULE = HttpMimeContentWriter.class.getName();
    private static final Logger logger = LogControl.getLogger(MODULE);

    /**
     * Names are compared in lower case. These headers are written by this class itself, so copies
     * on a part are dropped to avoid duplicates.
     */
    final static Set ignoreHeaders = new HashSet();
    /**
     * The same boundary value appears in the Content-Type boundary parameter and in every part
     * delimiter.
     */
    final static String MIME_BOUNDARY = "CC_MIME_BOUNDARY";
    final static String FULL_MIME_BOUNDARY = "--" + MIME_BOUNDARY;
    final static String LAST_MIME_BOUNDARY = FULL_MIME_BOUNDARY + "--";
    final static byte[] LAST_MIME_BOUNDARY_BYTES;


    static {
        ignoreHeaders.add("message-id");
        ignoreHeaders.add("mime-version");
        ignoreHeaders.add("content-type");
        ignoreHeaders.add("content-length");
        ignoreHeaders.add("content-id");
    }

    static {
        // Every Java platform must support US-ASCII, so the null branch is not expected to run.
        byte[] bytes;
        try {
            bytes = LAST_MIME_BOUNDARY.getBytes("us-ascii");
        } catch (UnsupportedEncodingException e ) {
            bytes = null;
        }
        LAST_MIME_BOUNDARY_BYTES = bytes;
    }


    // --------------------------------------------------------------------------
    // Constructor

    /**
     * Construct an HttpMimeContentWriter based on the output stream provider
     *
     * @param out Output stream provider
     */
    public HttpMimeContentWriter(IOStreamProvider out) {
        super(out);
    }


    // --------------------------------------------------------------------------
    // Public, published methods

    /**
     * Write out the message headers and content along with any message attachments
     * as a multipart MIME message.
     *
     * @param message message to write content and attachment for
     * @param contentType message content type
     * @param headerRW header reader/writer
     * @exception CCException for any error writing out the content and attachments.
     */
    public void write(CCMessage message, String contentType, HeaderReaderWriter headerRW)
        throws CCException {

        try {

            // Slot 0 holds the message body; attachments fill slots 1 to numParts-1.
            int numParts = message.getPartCount() + 1; // +1 to include message body
            PartInfo partInfo[] = new PartInfo[numParts];

            // generate new content id for message body
            String rootContentId = fixContentId(new CCDataSource().getExternalId());

            // One buffer is reused and reset per part; toByteArray returns a copy, so earlier
            // PartInfo entries stay intact.
            ByteArrayOutputStream headerStream = new ByteArrayOutputStream(1024);
            partInfo[0] = getRootPartInfo(message, headerStream, rootContentId);

            // i indexes partInfo and j indexes the message's attachments, one behind.
            for (int i = 1, j= 0; i < numParts; i++, j++) {
                headerStream.reset();
                partInfo[i] = getPartInfo(message.getMessagePart(j), headerStream);
            }

            writeMessage(message, partInfo, rootContentId, headerRW);

        } catch( CCException ce ) {
            // don't clobber meaningful exceptions
            throw ce;
        } catch (ConnectException ce) {
            // ConnectException is caught before Exception so connection failures map to ERROR_IO.
            throw new CCException(CCErrorCodeManager.ERROR_IO, "error connecting: " + ce.getMessage(), ce);
        } catch (Exception e) {
            throw new CCException(CCErrorCodeManager.ERROR_INVALID_MESSAGE_CONTENT, "failed writing message attachments", e);
        }
    }


    // --------------------------------------------------------------------------
    // Protected methods

    protected PartInfo getRootPartInfo(CCMessage message, ByteArrayOutputStream headerStream, String rootContentId)
        throws IOException, MessagingException, CCException {

        // The same name is declared in the header and used for getBytes, so the two must stay
        // identical.
        String rootEnc = "utf-8";
        LineOutputStream lineOut = new LineOutputStream(headerStream);
        lineOut.writeln(FULL_MIME_BOUNDARY);
        lineOut.writeln("Content-Type: text/xml; charset=" + rootEnc);
        lineOut.writeln("Content-Transfer-Encoding: 8bit");
        lineOut.writeln("Content-Id: " + rootContentId);
        if (logger.isDebugEnabled()) {
            logger.debug("==== WROTE MESSAGE: " + message.getMessageText());
        }
        byte[] byteContent = message.getMessageText().getBytes(rootEnc);
        // The length counts encoded bytes, not characters.
        lineOut.writeln("Content-Length: " + byteContent.length);
        lineOut.writeln();
        lineOut.flush();
        return new PartInfo(headerStream.toByteArray(), byteContent);
    }

    protected PartInfo getPartInfo(CCMessagePart part, ByteArrayOutputStream headerStream)
    throws CCException {
        try {
            String contentType = part.getContentType();
            LineOutputStream lineOut = new LineOutputStream(headerStream);

            // The blank line ends the previous part's content before this boundary. The root part
            // starts the body, so it has no such line.
            lineOut.writeln();
            lineOut.writeln(FULL_MIME_BOUNDARY);
            String encoding = null;

            // gather all headers in case we find duplicates, and cache them for later output.
            Map store = new HashMap();

            Iterator iter = part.getHeaders();
            while (iter.hasNext()) {
                StringNameValue header = (StringNameValue) iter.next();
                String name = header.getName().toLowerCase();
                if (ignoreHeaders.contains(name)) continue;

                String value = (String) store.get(name);
                if (value == null) {
                    value = header.getValue();
                }
                else {
                    // Append multiple values for multiple headers with same name.
                    value = value + "; " + header.getValue();
                }
                store.put(name, value);

                if (name.equalsIgnoreCase("Content-Transfer-Encoding")) {
                    encoding = value;
                }
            }

            // write out the headers to the stream.

            iter = store.keySet().iterator();
            while (iter.hasNext()) {
                String name = (String) iter.next();
                String value = (String) store.get(name);
                lineOut.writeln(name + ": " + value);
            }

            byte[] byteContent = part.getContent();

            // Without a transfer-encoding header, exactly one 8bit header is added and the content
            // is sent as is.
            if (encoding == null) {
                // set a default if it is not already set
                lineOut.writeln("Content-Transfer-Encoding: 8bit"); // one header only
                encoding = "8bit"; // fix for lowercase test below
            }
            else {
                encoding = encoding.toLowerCase();
            }

            if ( "binary".equals(encoding) || "7bit".equals(encoding) || "8bit".equals(encoding) ) {
                // there is nothing to encode in this case
            } else {
                ByteArrayOutputStream bos = new ByteArrayOutputStream(
                    byteContent.length * 3/2 + 1);
                // MimeUtility returns the same stream for identity encodings and throws
                // MessagingException for unknown ones.
                OutputStream os = MimeUtility.encode(bos, encoding);

                if (bos != os) {
                    // if it was encoded (base64, quoted-printable) then use the new encoded array,
                    // otherwise it is unencoded, so stick with the original
                    os.write( byteContent ); // encode into new stream
                    // Closing flushes the encoder's tail, which must happen before toByteArray.
                    os.close(); // write out any data still buffered by the encoder
                    byteContent = bos.toByteArray(); // replace content with encoded
                }
            }
            // The length is taken after encoding, so it matches the bytes actually written.
            lineOut.writeln("Content-Length: " + byteContent.length);
            lineOut.writeln("Content-Type: " + contentType);
            lineOut.writeln("Content-Id: " + fixContentId(part.getId()));

            lineOut.writeln();
            lineOut.flush();
            return new PartInfo(headerStream.toByteArray(), byteContent);
        } catch (Exception mex) {
            throw new CCException(CCErrorCodeManager.ERROR_INVALID_MESSAGE_CONTENT, "failed to encode mime parts", mex);
        }
    }

    protected void writeMessage(
        CCMessage message, PartInfo[] partInfo, String rootContentId, HeaderReaderWriter headerRW)
        throws CCException, IOException, MessagingException {

        // The headers are set just before they are written to the stream, as they
        // need the total length of all the MIME parts, which is only known once
        // all the parts have been prepared.

        int length = 0;
        for (int i = 0; i < partInfo.length; i++) {
            PartInfo pi = partInfo[i];
            length += pi.headerBytes.length;
            length += pi.contentBytes.length;
        }
        // Adds the final boundary plus a CRLF before and after it, e.g. 20 + 4 = 24 bytes.
        length += LAST_MIME_BOUNDARY_BYTES.length + 4; // extra crlf line.

        CCMessageContext headers = message.getContext();

        // start must equal the root part's Content-Id for a reader to find the root.
        headers.set("content-type", "Multipart/Related; boundary=" + MIME_BOUNDARY
                + "; type=\"text/xml\"; start=\"" + rootContentId + '"');
        headers.set("content-length", String.valueOf(length));
        headers.set("mime-version", "1.0");

        // Headers go out before any body byte, so the length above must already be final.
        headerRW.writeHeaders(headers);

        OutputStream out = getOstreamProvider().getOutputStream();

        for (int i = 0; i < partInfo.length; i++) {
            PartInfo pi = partInfo[i];
            out.write(pi.headerBytes);
            out.write(pi.contentBytes);
        }

        // always write out final boundary
        LineOutputStream lineOut = new LineOutputStream(out);
        lineOut.writeln(); // has proved problematic without preceding blank line
        // The closing boundary is written once, after all parts.
        lineOut.write(LAST_MIME_BOUNDARY_BYTES); // just once after last part
        lineOut.writeln();
        lineOut.flush();
    }

    private String normalizeURI(String uri, String baseUri) {
        // Assumes if it has a colon in it then it is an absolute scheme,

        int colonPos = uri.indexOf(':');
        if (colonPos >= 0) {
            String scheme = uri.substring(0,colonPos);
            // if the part before the colon has no / ? or # then it is taken
            // to be a scheme and the uri is returned unchanged
            if (scheme.indexOf('/') == -1 && scheme.indexOf('?') == -1 && scheme.indexOf('#') == -1) {
                return uri;
            }
        }
        // Plain concatenation, so no separator is added between baseUri and uri.
        return baseUri + uri;
    }

/**
 * Removes a leading "cid:" prefix, in any case, from the given content id.
 *
 * @return the content id without the "cid:" prefix.
 */
protected String removeCid(String id) {
    // Example: "CID:abc" gives "abc". A bare "cid:" is returned unchanged because the length must
    // exceed 4.
    if ( id.length() > 4 && id.charAt(3) == ':' && "cid:".equals(id.substring(0,4).toLowerCase())) {
        return id.substring(4);
    } else {
        return id;
    }
}

    /**
     * Wraps the content id in angle brackets after removing any "cid:" prefix.
     */
    protected String fixContentId(String id) {
        String result = removeCid(id);
        // Example: "cid:abc" becomes "<abc>".
        return  new StringBuffer().append('<').append(result).append('>').toString();
    }


    // --------------------------------------------------------------------------
    // Internal classes

    private static class PartInfo {
        /**
         * Header bytes include the leading blank line, the boundary and the terminating empty
         * line, and writeMessage counts them in the total length.
         */
        byte[] headerBytes;
        byte[] contentBytes;

        PartInfo(byte[] header, byte[] content) {
            headerBytes = header;
            contentBytes = content;
        }
    }
}
