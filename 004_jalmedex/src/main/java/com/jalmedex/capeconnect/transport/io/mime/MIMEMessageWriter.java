package com.jalmedex.capeconnect.transport.io.mime;

import com.jalmedex.activation.CCDataSource;
import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageAttachment;
import com.jalmedex.capeconnect.message.CCMessageHeaders;
import com.jalmedex.capeconnect.message.CCMessageRootPart;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.http.OutputStreamProvider;
import com.jalmedex.capeconnect.transport.io.MessageWriter;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.io.IOUtils;
import com.sun.mail.util.LineOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.internet.MimeUtility;

/**
 * Writer to write out {@link com.jalmedex.capeconnect.message.CCMessage} objects to MIME messages.
 * <p>
 */
public class MIMEMessageWriter implements MessageWriter {

    /**
     * Resolved through mimeMessageWriterClass, which must keep no initializer, since that would
     * run after this line and reset it to null.
     */
    private static final I18NHelper resources = I18NHelper.getInstance(MIMEMessageWriter.mimeMessageWriterClass == null ? (MIMEMessageWriter.mimeMessageWriterClass = classForName("com.jalmedex.capeconnect.transport.io.mime.MIMEMessageWriter")) : MIMEMessageWriter.mimeMessageWriterClass);


    /**
     * The set of Headers that we will explicitly ignore. These should be treated as
     * Protocol Specific headers.
     */
    static final Set ignoreHeaders = new HashSet();

    static {
        // Entries must be lowercase, as header names are lowercased before lookup. These headers
        // are never copied into a part's header block.
        ignoreHeaders.add("message-id");
        ignoreHeaders.add("mime-version");
        ignoreHeaders.add("content-type");
        ignoreHeaders.add("content-length");
    }

    /**
     * The default Multipart Boundary for writing the MIME message.
     */
    static final String MIME_BOUNDARY = "CC_MIME_BOUNDARY";

    /**
     * The full version of the boundary (ie with the prepended dashes '--')
     */
    static final String FULL_MIME_BOUNDARY = "--" + MIME_BOUNDARY;

    /**
     * The ending boundary delimeter
     */
    static final String LAST_MIME_BOUNDARY = FULL_MIME_BOUNDARY + "--";

    private final OutputStreamProvider osProvider;
    private final MessageWriter.HeaderWriter headerWriter;

    /**
     * These three must change together. The header carries boundary, and the other two delimit
     * parts and end the body.
     */
    private String boundary = MIME_BOUNDARY;
    private String fullBoundary = FULL_MIME_BOUNDARY;
    private String lastBoundary = LAST_MIME_BOUNDARY;


    /**
     * Creates a new MIMEMessageWriter
     */
    public MIMEMessageWriter(OutputStreamProvider aOutputStreamProvider, MessageWriter.HeaderWriter aHeaderWriter) {
        headerWriter = aHeaderWriter;
        osProvider = aOutputStreamProvider;
    }

    /**
     * Gets the outputstream from the provider.
     *
     * @throws IOException if related problem getting OutputStream
     */
    public OutputStream getOutputStream() throws IOException {
        return osProvider.getOutputStream();
    }

    /**
     * Sets the Multipart boundary that is defined in the content-type to be used
     * to separate the MIME parts.
     *
     * @param newBoundary The boundary to use. null or empty meaning use default
     */
    public void setBoundary(String newBoundary) {

        // Null or blank leaves the current boundary in place, which is the default only if none
        // was set before.
        if (StringUtils.isNullOrEmpty(newBoundary, true)) {
            // treat null and empty the same, just use the default boundary
            return;
        }

        this.boundary = newBoundary;
        this.fullBoundary = "--" + newBoundary;
        this.lastBoundary = fullBoundary + "--";
    }

    /**
     * Writes the CCMessage back to the output stream
     *
     * @throws TransportException when there is an error writing the MIME message.
     */
    public void writeFrom(CCMessage message) throws TransportException {

        try {

            CCMessageHeaders headers = message.getHeaders();
            CCMessageRootPart rootPart = message.getRootPart();
            CCMessageHeaders rootHeaders = rootPart.getHeaders();

            javax.mail.internet.ContentType rootContentType;

            String rootContentTypeStr = rootHeaders.getHeader("content-type");
            rootContentType = new javax.mail.internet.ContentType(rootContentTypeStr);
            String rootBaseType = rootContentType.getBaseType();

            // Add charset in the content type if missing
            String charset = rootContentType.getParameter("charset");
            // The added charset is written back to the root part headers, so the root part is
            // emitted with it.
            if (charset == null) {
                rootContentType.setParameter("charset", "UTF-8");
                rootHeaders.setHeader("content-type", rootContentType.toString());
            }

            // Get the root part ContentId or add one
            String rootContentId = rootHeaders.getHeader("content-id");
            // The generated id is stored with the root part, so the start parameter below names an
            // id actually written with that part.
            if (rootContentId == null) {
                rootContentId = "root-part-" + (System.currentTimeMillis() ^ 0xf59ff59ff59ff59fL);
                rootHeaders.setHeader("content-id", rootContentId);
            }

            // Build the Message Content-Type - this is Multipart/Related always
            // ensure ends up in the Message Headers, and not the rootPart Headers
            //
            headers.setHeader("content-type", new StringBuffer("Multipart/Related")
                    .append("; boundary=").append(boundary)
                    .append("; type=\"").append(rootBaseType).append('\"')
                    .append("; start=\"").append(rootContentId).append('\"')
                    .toString());

            // These go only on the message headers; ignoreHeaders keeps them out of each part.
            headers.setHeader("mime-version", "1.0");

            // write out the headers
            headerWriter.writeHeaders(headers);

            // The message headers must be fully written through the header writer before any body
            // bytes.
            LineOutputStream lineOut = new LineOutputStream(getOutputStream());

            // write out each of the MIME parts
            //
            writeAttachmentPart(rootPart, lineOut);

            // The root part always goes first, then attachments in index order.
            for (int i = 0; i < message.getAttachmentCount(); i++) {
                writeAttachmentPart(message.getAttachment(i), lineOut);
            }

            // Now finish of the MIME message with the ending boundary
            //
            lineOut.writeln();
            // Part data ends without a line break, so CRLF precedes the closing delimiter, e.g.
            // "\r\n--CC_MIME_BOUNDARY--" with the default boundary.
            lineOut.writeln(lastBoundary);

            lineOut.flush();

        } catch (TransportException te) {

            // Rethrown unchanged; any other failure is wrapped once here.
            throw te;

        } catch (Exception e) {

            throw new TransportException("error writing message", e);
        }

    }


    /**
     * Write a single {@link CCMessageAttachment} as a MIME part. The attachment is written including the
     * Content-Type and Content-Transfer-Encoding headers. It is written with the correct encoding.
     * <p/>
     * The full boundary delimeter is written first to seperate this MIME part
     * from any other parts in the message.
     *
     * @param attachment The Attachment (or root part) to write.
     * @param lineOut    The Stream to write the part to.
     */
    protected void writeAttachmentPart(CCMessageAttachment attachment, LineOutputStream lineOut)
            throws TransportException {

        try {

            // Write the line break and boundary that separates
            // this MIME part from the last one (and the headers)
            //
            lineOut.writeln();
            // Every part, the root included, starts with CRLF then "--" plus the boundary.
            lineOut.writeln(fullBoundary);

            CCMessageHeaders headers = attachment.getHeaders();
            String contentType = headers.getHeader("content-type");
            String encoding = headers.getHeader("content-transfer-encoding");

            // If we already have an encoding then lowercase it otherwise
            // use binary encoding
            //
            if (encoding == null) {
                // The default is stored in the headers, so the loop below writes it as a part
                // header.
                encoding = "binary";
                headers.setHeader("content-transfer-encoding", encoding);
            } else {
                // Lowercased for MimeUtility.encode; the stored header keeps its own case.
                encoding = encoding.toLowerCase();
            }

            // Write the headers for this MIME part.
            // Write each of the headers except those specified in ignoreHeaders
            // which should be protocol level headers.
            //
            Iterator iter = headers.nameIterator();
            String name;
            String lcname;
            String value;
            while (iter.hasNext()) {
                name = (String) iter.next();
                lcname = name.toLowerCase();

                // Skipped names include content-type, which is written after this loop instead.
                if (ignoreHeaders.contains(lcname)) {
                    continue;
                }

                value = headers.getHeader(name);
                lineOut.writeln(name + ": " + value);
            }

            // Now stream the data part of the attachment
            // but encode it on the way out
            //
            DataHandler dataHandler = attachment.getDataHandler();
            InputStream input = null;
            DataSource dataSource;
            long contentLen = -1;

            if (dataHandler != null) {
                dataSource = dataHandler.getDataSource();

                if (dataSource instanceof FileDataSource) {
                    // Length is known only for file and CCDataSource sources. Otherwise it stays
                    // -1 and no length header is written.
                    contentLen = ((FileDataSource) dataSource).getFile().length();

                } else if (dataSource instanceof CCDataSource) {
                    contentLen = ((CCDataSource) dataSource).toByteArray().length;
                }

                input = dataHandler.getInputStream();

                String dataSourceContentType = dataSource.getContentType();

                if (dataSourceContentType != null) {
                    // A non-null data source type overrides the part's content-type header.
                    contentType = dataSourceContentType;
                }
            }

            //
            // Use the Mail package to encode the message using
            // the defined Encoding from the headers
            //
            OutputStream output = getOutputStream();
            // Data goes through this encoder rather than through lineOut.
            OutputStream encodedStream = MimeUtility.encode(output, encoding);

            // if we know the content-length then add it in (as long as we are not
            // encoding the data)
            //
            if (contentLen >= 0 && output == encodedStream) {
                // MimeUtility.encode returns the same stream for identity encodings such as
                // binary, 7bit and 8bit. Encoded output would not match the raw length.
                lineOut.writeln("content-length: " + contentLen);
            }

            // NOTE: we do this after writing the rest of the headers, in case we
            // are overriding a content-type header set on the message part. However
            // this does mean that the content-type header can not be modified
            lineOut.writeln("content-type: " + contentType);
            lineOut.writeln();

            // Headers must reach the underlying stream before data is written through the encoder.
            lineOut.flush();

            // Stream in the attachment data and pour it
            // out to the encoding stream
            //
            if (input != null) {
                // Copied in 16384-byte chunks. With no data handler the part has headers only.
                try {
                    IOUtils.readWriteStreams(input, encodedStream, 16384);
                } finally {
                    try {
                        // A close failure is ignored.
                        input.close();
                    } catch (Throwable t) {
                    }
                }
            }

            encodedStream.flush();

        } catch (Exception e) {
            // Every failure, TransportException included, is wrapped here.
            throw new TransportException(resources.msg("mimemsgwriter.error.encodingmime", e.getMessage()), e);
        }

    }


    /**
     * Keep this without an initializer; it is assigned while resources is initialised.
     */
    static Class mimeMessageWriterClass;

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
