/*
 * Parses a multipart MIME body into a message. The constructor takes the top-level headers,
 * reading them from the stream when none are given, and parses their content-type, which must be
 * Multipart. readContentTo then walks the parts, putting one into the message's root part and the
 * rest into its attachments. The root is chosen by the content-type's start parameter, or is the
 * first part when start is absent. Any failure surfaces as a TransportException.
 */
package com.jalmedex.capeconnect.transport.io.mime;

import com.jalmedex.capeconnect.attachments.mime.MIMEHelper;
import com.jalmedex.capeconnect.attachments.mime.MIMEMultipartInputStream;
import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageAttachment;
import com.jalmedex.capeconnect.message.CCMessageHeaders;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.io.MessageContentReader;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.Iterator;

public class MIMEContentReader implements MessageContentReader {

    private static final I18NHelper resources = I18NHelper.getInstance(MIMEContentReader.mimeContentReaderClass == null ? (MIMEContentReader.mimeContentReaderClass = classForName("com.jalmedex.capeconnect.transport.io.mime.MIMEContentReader")) : MIMEContentReader.mimeContentReaderClass);


    private InputStream inputStream;
    private CCMessageHeaders headers;

    /**
     * Parsed once in the constructor from the content-type header; readContentTo reads its start
     * parameter.
     */
    private javax.mail.internet.ContentType multipartContentType;

    public MIMEContentReader(InputStream aInputStream, CCMessageHeaders aHeaders) throws TransportException {
        inputStream = aInputStream;

        try {
            // With null headers, the headers are read off the front of the stream, so the parts
            // are later read from where those headers end.
            headers = aHeaders != null ? aHeaders : MIMEHelper.readHeaders(inputStream);
        } catch (IOException e) {
            throw new TransportException(e.getMessage(), e);
        }

        // Throws if the header is missing or is not Multipart, so no reader is constructed without
        // a usable content type.
        multipartContentType = parseContentType(headers.getHeader("content-type"));

    }


    public InputStream getInputStream() {
        return inputStream;
    }

    public CCMessageHeaders getHeaders() {
        return headers;
    }


    public javax.mail.internet.ContentType getMultipartContentType() {
        return multipartContentType;
    }

    /**
     * Read the MIME content into a message.
     */
    public void readContentTo(CCMessage aMessage) throws TransportException {

        try {

            // An absent start, or one normalized to null, means the first part becomes the root.
            String startCID = StringUtils.normalizeToNull(multipartContentType.getParameter("start"), true);

            if (startCID != null) {

                // turn a "<cid:...>" start reference into a plain "<...>" content-id
                if (startCID.length() > 5 && startCID.charAt(4) == ':'
                        && startCID.substring(1, 5).equalsIgnoreCase("cid:")) {
                    // For example "<cid:abc>" passes the checks (length 9, ':' at index 4) and
                    // becomes "<abc>", which then matches a Content-ID written as "<abc>".
                    startCID = '<' + startCID.substring(5);
                }

                // The reference is URL-decoded before comparing, so an escape such as %40 matches
                // its literal '@' in the part headers.
                startCID = URLDecoder.decode(startCID);
            }

            MIMEMultipartInputStream partReader = new MIMEMultipartInputStream(inputStream, headers);
            Iterator iter = partReader.getParts();

            // Stays null until a part is taken as the root; after that, every remaining part goes
            // straight to the attachments.
            CCMessageAttachment rootPart = null;

            while (iter.hasNext()) {

                // get next part from the parser (both root and attachments
                // parts come through like this).
                CCMessageAttachment attachment = (CCMessageAttachment) iter.next();

                // work out if we are the root part or an attachment
                if (rootPart == null) {

                    // This local shadows the field; it holds the part's headers, not the
                    // message's.
                    CCMessageHeaders headers = attachment.getHeaders();

                    // The start reference is compared exactly and case-sensitively against the
                    // part's Content-ID or Content-Location. Parts that come before the match
                    // become attachments.
                    if (startCID == null ||
                            startCID.equals(headers.getHeader("content-id")) ||
                            startCID.equals(headers.getHeader("content-location"))) {

                        rootPart = aMessage.getRootPart();

                        // The parsed part's headers and data are moved onto the message's existing
                        // root part rather than replacing the root object.
                        rootPart.setHeaders(attachment.getHeaders());
                        rootPart.setDataHandler(attachment.getDataHandler());

                        continue;
                    }
                }

                aMessage.addAttachment(attachment);
            }

            if (rootPart == null) {

                // Reached when a start value named no part, or when the stream held no parts.
                throw new TransportException("failed to find root attachment in MIME message");
            }

        } catch (TransportException e) {
            // Rethrown as is so these are not wrapped a second time by the generic handler below.
            throw e;

        } catch (Exception e) {
            throw new TransportException(e.getMessage(), e);
        }
    }


    /**
     * Helper to parse the content-type header
     */
    protected javax.mail.internet.ContentType parseContentType(String contentType) throws TransportException {

        javax.mail.internet.ContentType cType = null;

        try {

            if (contentType == null) {

                throw new TransportException("missing content-type header");
            }

            // Only the first doubled semicolon is collapsed: "multipart/related;; boundary=x"
            // becomes "multipart/related; boundary=x" before parsing.
            int pos = contentType.indexOf(";;");

            if (pos != -1) {
                contentType = contentType.substring(0, pos) + contentType.substring(pos + 1);
            }


            cType = new javax.mail.internet.ContentType(contentType);

            if (cType == null) {

                throw new TransportException(resources.msg("mimecontentreader.error.contenttype", contentType));
            }

            // Any subtype passes, so multipart/related and multipart/mixed are both accepted.
            if (!cType.match("Multipart/*")) {

                throw new TransportException(resources.msg("mimecontentreader.error.contenttype.notmultipart", contentType));
            }

        } catch (javax.mail.internet.ParseException e) {
            throw new TransportException(resources.msg("mimecontentreader.error.contenttype.parse", contentType), e);
        }

        return cType;
    }


    static Class mimeContentReaderClass;

    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked error, so the static field
     * initializer above can call it.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
