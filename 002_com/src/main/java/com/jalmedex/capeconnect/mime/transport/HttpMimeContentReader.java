package com.jalmedex.capeconnect.mime.transport;

import com.jalmedex.activation.CCDataSource;
import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.api.message.CCMessage;
import com.jalmedex.capeconnect.api.message.CCMessageContext;
import com.jalmedex.capeconnect.api.message.CCMessagePart;
import com.jalmedex.capeconnect.api.message.transport.IIStreamProvider;
import com.jalmedex.capeconnect.ccmessage.CCMessagePartImpl;
import com.jalmedex.capeconnect.message.transport.http.HttpXmlContentReader;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.StringNameValue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;

import javax.activation.DataSource;
import javax.mail.Header;
import javax.mail.MessagingException;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeSpy;
import javax.mail.internet.ParseException;

/**
 * This class extends the {@link com.jalmedex.capeconnect.message.transport.http.HttpXmlContentReader} to
 * add the ability to process MIME content.
 *
 */
public class HttpMimeContentReader extends HttpXmlContentReader {

    /**
     * Module name shared by the logger and the debug flag, so both are switched by the same key.
     */
    private static final String MODULE = "capeconnect.mime.HttpMimeContentReader";
    private static final Logger logger = LogControl.getLogger(MODULE);
    private static final DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);
    /**
     * Each digit sits at the index equal to its value, so indexOf yields the nibble directly, e.g.
     * 'C' gives 12.
     */
    private static final String hexmap = "0123456789ABCDEF";

    /**
     * Construct an HttpMimeContentReader based on the input stream provider
     *
     * @param in input stream provider
     */
    public HttpMimeContentReader(IIStreamProvider in) {
        super(in);
    }

    /**
     * Read the content from the input stream and store it with the message. The
     * default content type indicates what was read from the message headers and
     * is used if no content type is explicitly stated for the content.
     *
     * If the content type is <code>Multipart/*</code> then the content is processed
     * as a multi-part message.
     *
     * @param message message to main content will be written to
     * @param contentType default content type
     * @exception CCException for any error which occurred while reading content or
     * invalid headers encountered while processing MIME parts.
     */
    public void readContent(CCMessage message, String contentType) throws CCException {

        CCMessageContext headers = message.getContext();
        // use content type from message headers if present..
        String fullContentType = (String) headers.get("content-type");
        // The explicit header wins; the argument is only a fallback when the context has no
        // content-type.
        if (fullContentType == null) {
            // ..but not always, ignore it if for some obscure reason it is missing
            fullContentType = contentType;
        }

        // A null result means the string could not be parsed as a MIME type.
        ContentType cType = convertContentType(fullContentType);

        if (cType == null) {

            // we don't know how to handle unknown content type
            throw new CCException(CCErrorCodeManager.ERROR_HEADER_FORMAT, "unknown or missing content type '"
                    + fullContentType);
        }

        // The wildcard subtype matches any multipart form, e.g. Multipart/Related or
        // multipart/mixed.
        if (cType.match("Multipart/*")) {
            // the parent class cannot handle multi-part content
            processMultipart(message, cType, fullContentType);
        } else {
            // read message content
            super.readContent(message, contentType);
        }
    }

    /**
     * Process the MIME content.
     * Reads the content synchronously as we need to process the MIME parts
     * in their entirety.
     *
     * Copies the data from the mime parts into a byte array of raw data to be later
     * parsed by a complex type parser.
     *
     * Used the JavaMail routines for MIME parsing.
     *
     * The basic processing is:
     *
     * <ol>
     * <li> Use JavaMail to process the raw MIME data
     * <li> Find and extract the start or root part from the message
     * <li> Extract the remaining parts into message attachments
     * </ol>
     *
     * @param message message to process
     * @param cType MIME content type
     * @param fullContentType full MIME content type (contains content bondary)
     * @exception CCException for any error which occurred while reading content or
     * invalid headers encountered while processing MIME parts.
     */
    protected void processMultipart(CCMessage message, ContentType cType, String fullContentType) throws CCException {

        if (DEBUG.getDebugLevel() > 4) {
            logger.debug("Got multipart message: " + cType);
        }

        try {

            // the content type is passed in explicitly as it may come from a
            // header rather than from a MIME header in the message.
            DataSource ds = new CCDataSource(getIStreamProvider().getInputStream(), fullContentType);

            MimeMultipart parts = new MimeMultipart(ds);
            // Root lookup uses the parsed type for its start parameter; a missing root aborts the
            // read.
            MimeBodyPart rootPart = getRootPart(parts, cType);

            if (rootPart == null) {
                // root part (required) cannot be found
                throw new CCException(CCErrorCodeManager.ERROR_INVALID_MESSAGE_FORMAT, "failed to find root part of message");
            }

            // extract root part content and content type
            CCDataSource rootDS = new CCDataSource(rootPart.getInputStream(), null);
            // The root's own type replaces the multipart type later, and its charset picks the
            // reader encoding.
            String contentType = rootPart.getContentType();

            // Set the message reader using an Input Stream reader with the correct character set
            // for the content.
            // note that the reader here must be capable of reading infinate bytes and stop at the
            // end of the data we are interested in. Thus an InputStreamReader must be used here
            // instead of a BufferedReader.
            String charset = getCharSet(contentType);
            // An unknown charset name makes InputStreamReader throw UnsupportedEncodingException,
            // which the catch below reports as ERROR_IO.
            message. setMessageReader(new InputStreamReader(rootDS.getInputStream(), charset), -1);

            // get message content headers and update for root part headers - in particular
            // the content type of the root part.
            CCMessageContext headers = message.getContext();
            // Later parsing must see the root part's type, not the Multipart/Related envelope
            // type.
            headers.set("content-type", contentType);

            // Attachments are added only after the root reader is set, so the root is excluded by
            // identity.
            addBodyParts(message, parts, rootPart);
        } catch (CCException ce) {
            // ensure we don't clobber any meaningful exceptions
            throw ce;
        } catch (Exception e) {
            // The trace is printed before wrapping, so the cause shows even if the caller drops
            // it.
            e.printStackTrace();
            // Any non-CCException, including MessagingException and parse failures, surfaces as
            // ERROR_IO.
            throw new CCException(CCErrorCodeManager.ERROR_IO, "failed to read message: " + e.getMessage(), e);
        }
    }

    /**
     * Convert a message content type string into a ContentType object usable
     * for MIME parsing.
     *
     * The main purpose of this method is to deal with those implmentations that
     * issue content types containing a double semi-colon, such as "Multipart/Related;;"
     *
     * On failure, which usually means that the string is not a valid MIME content type,
     * the methods returns <code>null</code>.
     *
     * @param contentType message content type to convert
     * @return converted content type, <code>null</code> if invalid.
     */
    private ContentType convertContentType(String contentType) {

        ContentType cType = null;
        if (contentType == null) {
            return null;
        }

        try {

            // remove bad trailing ; if it exists
            int pos = contentType.indexOf(";;");
            // Only the first ";;" is collapsed, e.g. "Multipart/Related;; boundary=x" becomes
            // "Multipart/Related; boundary=x".
            if (pos != -1) {
                contentType = contentType.substring(0, pos) + contentType.substring(pos+1);
            }

            cType = new ContentType(contentType);

        } catch (ParseException pe) {
        }

        // ParseException is swallowed above, so an unparseable type returns null instead of
        // throwing.
        return cType;
    }

    /**
     * Extract the root part.
     *
     * Searches for the part as identified by the start parameter on the
     * content type for the message. If this is not specified then the first part
     * of the MIME message is used.
     *
     * The start parameter is usually set to the content id of the message part.
     *
     * @param parts MIME multipart
     * @param cType content type of message
     * @return the root part, <code>null</code> if not found.
     * @exception MessagingException if there is any MIME parsing error
     */
    private MimeBodyPart getRootPart(MimeMultipart parts, ContentType cType) throws MessagingException {

        MimeBodyPart rootPart;
        // locate the root part parameter
        String startCid = cType.getParameter("start");

        // if the start parameter was specified then see if we can find that part..
        if (startCid != null) {

            // Example: start="<cid:root>" becomes "<root>"; the prefix is matched at positions 1
            // to 4, so one leading character such as '<' must precede it.
            String tmpCid = startCid;
            // allow any case for the 'cid:' part
            if ((tmpCid.length() > 5) && (tmpCid.charAt(4) == ':')
                && (tmpCid.substring(1, 5).equalsIgnoreCase("cid:"))) {
                tmpCid = '<' + tmpCid.substring(5);
            }

            // Lookup is by exact Content-ID string after %XX and '+' decoding; JavaMail returns
            // null when no part matches.
            rootPart = (MimeBodyPart) parts.getBodyPart(decode(tmpCid));
        } else {
            // start parameter not specified on message, just use first part of message
            rootPart = (MimeBodyPart) parts.getBodyPart(0);
        }

        return rootPart;
    }

    /**
     * Add the MimePart parts to the message.
     *
     * @param message message to add parts to
     * @param parts raw MIME multipart whose parts are to be added
     * @param rootPart root part (which should not be added)
     * @exception CCException if there is an error adding the parts to the
     * message
     * @exception MessagingException if there is an MIME parsing error
     */
    protected void addBodyParts(CCMessage message, MimeMultipart parts, MimeBodyPart rootPart)
        throws CCException, MessagingException {

        // process rest of parts, add to root message part
        int count = parts.getCount();
        // Every part except the root becomes an attachment, kept in multipart order.
        for (int i = 0; i < count; i++) {

            MimeBodyPart part = (MimeBodyPart) parts.getBodyPart(i);

            // only add parts that are not the root part
            if (part != rootPart) {
                CCMessagePart messagePart = createMessagePart(part);
                message.addMessagePart(messagePart);
            }
        }
    }

    /**
     * Creates a CCMessagePart based on the MimeBodyPart provided.
     *
     * Given a MIME body part creates a CCMessagePart from it by extracting
     * all the message content and headers from the MimeBodyPart.
     *
     * @param part MimeBodyPart to process
     * @return CCMessagePart created for the MimeBodyPart
     * @exception CCException if there is an error creating the message
     * part
     */
    protected CCMessagePart createMessagePart(MimeBodyPart part) throws CCException {

        CCMessagePart messagePart = new CCMessagePartImpl();
        try {
            String cid = part.getContentID();
            // Each attachment must carry a Content-ID; one part without it fails the whole
            // message.
            if ((cid == null) || (cid.length() == 0)) {
                throw new CCException(CCErrorCodeManager.ERROR_INVALID_MESSAGE_CONTENT, "MIME part without content id not allowed");
            }

            // The first and last characters are both dropped, e.g. "<a@b>" becomes "a@b".
            if (cid.charAt(0) == '<') { // RFC 2045 says cid should be surrounded, but...
                cid = cid.substring(1, cid.length() - 1);
            }

            messagePart.setId(cid);

            // get the content type (including the character encoding, say)
            String contentType = part.getContentType();
            messagePart.setContentType(contentType);

            byte[] content = null;

            // Try to take the content directly from the part to avoid
            // copying it through an output stream.
            InputStream inStream = part.getInputStream();

            // Only try to skip the output stream copy process if
            // we get an in-memory byte array stream.
            if (inStream instanceof ByteArrayInputStream) {
                // Any Throwable from the shortcut is ignored and content stays null, so the copy
                // path below runs instead.
                try {
                    content = MimeSpy.getContentOfBodyPart(part);
                } catch (Throwable t) {
                    // we'll manage without...
                }
            }

            if (content == null) {
                // revert to the old copy process to the output stream
                InputStream is = part.getInputStream();
                ByteArrayOutputStream os = new ByteArrayOutputStream();

                byte[] buf = new byte[4096];
                // The first pass writes zero bytes; the loop ends when read returns -1.
                for (int length = 0; length >= 0; length = is.read(buf)) {
                    os.write(buf, 0, length);
                }
                content = os.toByteArray();
            }

            if (DEBUG.getDebugLevel() > 20) {
                logger.debug("content = " + content);
            }

            messagePart.setContent(content);

            // disable transfer encoding - no other encodings are sensisble after the
            // data has been decoded, we may as well revert to a know, common encoding
            // and remove the content id so nothing else matches against it
            part.setHeader("Content-Transfer-Encoding", "8bit");
            // The id is already kept through setId, so only the remaining headers are copied
            // below.
            part.removeHeader("Content-Id");

            // Headers are copied after the edits above, so the stored set reflects them.
            Enumeration allHeaders = part.getAllHeaders();
            while (allHeaders.hasMoreElements()) {
                Header src = (Header) allHeaders.nextElement();
                StringNameValue header = new StringNameValue(src.getName(), src.getValue());
                messagePart.addHeader(header);
            }

        } catch (CCException ce) {
            // ensure we don't clobber any meaningful exceptions
            throw ce;
        } catch (Exception e) {
            // Failures other than CCException are all reported as ERROR_INVALID_MESSAGE_CONTENT.
            throw new CCException(CCErrorCodeManager.ERROR_INVALID_MESSAGE_CONTENT, "failed processing MIME content: "
                                  + e.getMessage(), e);
        }

        return messagePart;
    }

    /**
     * Get the content character set from the the content type.
     *
     * If the character set is not explicitly specified then a default of UTF-8 is
     * used.
     *
     * @param contentType content type string
     * @return character set to use
     * @exception CCException if the content type cannot be parsed.
     */
    protected String getCharSet(String contentType) throws CCException {

        String charset = null;

        try {
            // Unlike convertContentType, a parse failure here throws rather than returning null.
            ContentType cType = new ContentType(contentType);
            charset = cType.getParameter("charset");
        } catch (ParseException pe) {
            throw new CCException(CCErrorCodeManager.ERROR_HEADER_FORMAT, "invalid content type '" + contentType + "'");
        }

        if (charset == null) {
            // Without an explicit charset parameter the content is read as UTF-8.
            charset = "UTF-8";
        }

        return charset;
    }

    /**
     * Decode a URL segment (say).
     *
     * Converts plus to space and %XX escapes (upper case hex) to characters.
     */
    public static String decode(String s) {
        int n = s.length();
        // The output is never longer than the input, so n is a sufficient initial capacity.
        StringBuffer sb = new StringBuffer(n);
        for (int i = 0; i < n; i++) {
            char c = s.charAt(i);
            switch (c) {
                case '+' :
                    sb.append(' ');
                    break;
                case '%' :
                    // '%' consumes the next two characters, which must be upper-case hex, e.g.
                    // "%3C" gives (3<<4)+12 = 60, the '<' character.
                    sb.append((char)((hexmap.indexOf(s.charAt(++i)) << 4) + hexmap.indexOf(s.charAt(++i))));
                    break;
                default :
                    sb.append(c);
                    break;
            }
        }
        return sb.toString();
    }

}
