/*
 * Parses a multipart MIME stream into a list of attachments. The constructor passes the stream and
 * its already-read headers to the superclass, and init then checks the first boundary line against
 * the boundary in the Content-Type and opens a stream for the first part. The first getParts call
 * reads every part in turn, copies each body into managed data registered with the current call
 * context, and caches the list. The read methods return -1, so the stream itself yields no bytes
 * and data is reached only through the parts. The eof and currentPartIS fields only move forward
 * and are never rewound.
 */
package com.jalmedex.capeconnect.attachments.mime;

import com.jalmedex.activation.DataHandlerFactory;
import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.application.CallContextFactory;
import com.jalmedex.capeconnect.attachments.io.FileBackedManagedData;
import com.jalmedex.capeconnect.attachments.io.ManagedData;
import com.jalmedex.capeconnect.attachments.io.MultipartInputStream;
import com.jalmedex.capeconnect.attachments.io.PartInputStream;
import com.jalmedex.capeconnect.message.CCMessageAttachment;
import com.jalmedex.capeconnect.message.CCMessageFactory;
import com.jalmedex.capeconnect.message.CCMessageHeaders;
import com.jalmedex.perf.timers.Timer;
import com.jalmedex.perf.timers.TimerManager;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.TypeUtils;
import com.sun.mail.util.LineInputStream;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.activation.DataHandler;
import javax.mail.internet.ContentType;
import javax.mail.internet.ParseException;

public class MIMEMultipartInputStream extends MultipartInputStream {
    /**
     * Threshold in bytes (100 * 1024 = 102400) passed to FileBackedManagedData when the
     * io.mime.file.threshold property yields no value.
     */
    public static final int DEFAULT_THRESHOLD = 100 * 1024;

    /**
     * Stays null until readAllParts runs; getParts treats null as "not read yet", so the parts are
     * read at most once.
     */
    private List parts;

    /**
     * Stream over the part now being read; it is replaced by getNextInputStream after each part
     * and stays null if init found no parts.
     */
    private PartInputStream currentPartIS;

    /**
     * Set by init when the closing boundary comes first, or by readAllParts when no next part
     * stream exists; it ends the read loop.
     */
    private boolean eof;

    /* when we need the contenttype after init */
    private ContentType contentType;

    public MIMEMultipartInputStream(InputStream is, CCMessageHeaders headers)
            throws IOException {
        super(is, headers);
        // Runs after super so that getHeaders already returns the message headers that
        // getContentType needs.
        init();
    }

    private void init() throws IOException {
        try {
            // Throws IOException when the Content-Type header is missing or cannot be parsed, and
            // init passes that exception on unchanged.
            ContentType contentType = getContentType();
            String boundaryStr = contentType.getParameter(MIMEConstants.PARAM_BOUNDARY);

            // Consume first MIME boundary line
            String readBoundaryStr;
            // Skips blank lines before the first boundary; the loop stops at the first non-blank
            // trimmed line or at end of stream (null).
            while ((readBoundaryStr = new LineInputStream(in).readLine()) != null
                    && "".equals(readBoundaryStr = readBoundaryStr.trim()))
                ;

            // A boundary line must begin with "--", which is stripped so it can be compared with
            // the bare boundary parameter; for example "--abc" becomes "abc".
            if (readBoundaryStr == null || !readBoundaryStr.startsWith("--")) {
                throw new IOException("EOF while reading to first MIME boundary");
            } else {
                readBoundaryStr = readBoundaryStr.substring(2);
            }

            // When Content-Type declares no boundary, the first line read is taken as the
            // boundary.
            if (boundaryStr == null) {
                boundaryStr = readBoundaryStr;
            } else {
                boundaryStr = boundaryStr.trim();
                if (!boundaryStr.equals(readBoundaryStr)) {
                    // Example: declared "abc" and read "abc--" is the closing delimiter, so the
                    // message has zero parts; eof is set, currentPartIS stays null, and
                    // readAllParts returns an empty list.
                    if (readBoundaryStr.equals(new StringBuffer().append(
                            boundaryStr).append("--").toString())) {
                        // closing boundary straight away: no parts
                        eof = true;
                        return;
                    } else {
                        throw new IOException(new StringBuffer().append(
                                "mismatch between declared and read MIME "
                                        + "boundary (declared='").append(
                                boundaryStr).append("', read='")
                                .append(readBoundaryStr).append("'").toString());
                    }
                }
            }

            // The boundary passed here is the bare value, without the leading "--".
            currentPartIS = new MIMEPartInputStream(in, boundaryStr);

        } catch (IOException e) {
            // IOExceptions pass through unchanged; any other exception is wrapped in an
            // IOException that keeps only its message.
            throw e; // rethrow
        } catch (Exception e) {
            throw new IOException(new StringBuffer().append(
                    "error initializing MIME input stream: ").append(
                    e.getMessage()).toString());
        }
    }

    /**
     * Return an iterator over all CCMessageAttachment parts, reading them on
     * first call.
     * 
     * @see com.jalmedex.capeconnect.attachments.io.MultipartInputStream#getParts()
     */
    public Iterator getParts() throws IOException {
        // Every later call iterates over the same cached list.
        if (parts == null)
            readAllParts();
        return parts.iterator();
    }

    /**
     * Override:
     * 
     * @see java.io.InputStream#read()
     * @see java.io.FilterInputStream#read()
     */
    public int read() throws IOException {
        // We won't use this message root as a source of data
        return -1;
    }

    /**
     * Override:
     * 
     * @see java.io.InputStream#read(byte[])
     * @see java.io.FilterInputStream#read(byte[])
     */
    public int read(byte[] b) throws IOException {
        // We won't use this message root as a source of data
        return -1;
    }

    /**
     * Override:
     * 
     * @see java.io.InputStream#read(byte[], int, int)
     * @see java.io.FilterInputStream#read(byte[], int, int)
     */
    public int read(byte[] b, int off, int len) throws IOException {
        // We won't use this message root as a source of data
        return -1;
    }

    /**
     * Reads MIME-message-style headers from input stream 'in', ONLY the headers
     * are read leaving the stream ready to read the rest of the SOAP message or
     * attachment.
     */
    protected CCMessageHeaders readHeaders() throws IOException {
        // MIMEHelper.readHeaders turns a MessagingException into an IOException, which keeps the
        // declared exception type.
        return MIMEHelper.readHeaders(in);
    }

    protected ContentType getContentType() throws IOException {
        // A successful parse is cached; a failure is not, so a later call parses the header again.
        if (contentType != null)
            return contentType;

        String contentTypeStr = getHeaders().getHeader(
                MIMEConstants.HEADER_CONTENT_TYPE);
        if (contentTypeStr == null) {
            throw new IOException(
                    "missing content-type header for MIME message");
        } else {
            try {
                contentType = new ContentType(contentTypeStr);
            } catch (ParseException pe) {
                throw new IOException(new StringBuffer().append(
                        "invalid content-type: ").append(contentTypeStr)
                        .toString());
            }
        }

        return contentType;
    }

    /*
     * Extract all parts in the InputStream. Called lazily from getParts().
     */
    private void readAllParts() throws IOException {

        // Both timers are stopped in finally blocks, so they end even when reading a part fails.
        Timer allTimer = TimerManager
                .start("MIMEMultipartInputStream.readAll");

        // The current call context supplies the threshold and temp directory and also takes
        // ownership of each part's data for disposal.
        CallContext context = CallContextFactory.getCurrentContext();

        // configurable threshold and tmpDir for attachments
        int threshold = TypeUtils.getint(context
                .getAppConfigProperty("io.mime.file.threshold"),
                DEFAULT_THRESHOLD);
        String tmpDirName = context.getAppConfigProperty("io.mime.tmp.dir");
        // A null or empty property gives a null directory, which is passed to
        // FileBackedManagedData as is.
        File tmpDir = StringUtils.isNullOrEmpty(tmpDirName, true) ? null
                : new File(tmpDirName);

        try {
            // Assigned before the loop, so if a part fails the list holds only the parts read
            // before it, and a later getParts returns that list without reading again.
            parts = new ArrayList<CCMessageAttachment>();

            while (!eof) {
                Timer partTimer = TimerManager
                        .start("MIMEMultipartInputStream.readAll.part");
                try {
                    // 1. Read headers
                    currentPartIS.setReadingHeaders(true);

                    CCMessageHeaders headers = MIMEHelper
                            .readHeaders(currentPartIS);

                    // 2. Fabricate CCMessageAttachment

                    // 2a. Metadata - Content-Type, defaulting to text/plain
                    String contentType = headers
                            .getHeader(MIMEConstants.HEADER_CONTENT_TYPE);
                    // The text/plain default is also written back into the headers, so the
                    // attachment's headers match the content type given to the managed data.
                    if (contentType == null) {
                        contentType = "text/plain";
                        headers.setHeader(MIMEConstants.HEADER_CONTENT_TYPE,
                                "text/plain");
                    }

                    String location = headers
                            .getHeader(MIMEConstants.HEADER_CONTENT_LOCATION);

                    // content-length. bit fiddly to get into the input stream
                    String contentLenStr = headers
                            .getHeader(MIMEConstants.HEADER_CONTENT_LENGTH);
                    // -1 means the length is unknown: a missing header and a non-numeric value
                    // such as "12x" both leave it at -1.
                    int len = -1;
                    if (contentLenStr != null) {
                        try {
                            len = Integer.parseInt(contentLenStr);
                        } catch (Exception e) {
                            // ignore invalid length
                        }
                    }
                    ((MIMEPartInputStream) currentPartIS).setContentLength(len);

                    // Registered with the call context right after creation, so the data is
                    // disposed with the call even if the copy below fails.
                    ManagedData data = new FileBackedManagedData(contentType,
                            threshold, tmpDir, location);

                    // disposed along with the call context
                    CallContextFactory.getCurrentContext().addDisposable(data);

                    OutputStream os = data.getOutputStream();
                    // Records whether writeTo finished, which decides below whether a close
                    // failure may propagate.
                    boolean copied = false;
                    try {
                        this.currentPartIS.writeTo(os);
                        copied = true;
                    } finally {
                        // Close failures are ignored only when writeTo has failed, so that its
                        // exception is the one that propagates.
                        if (copied) {
                            os.close();
                        } else {
                            try {
                                os.close();
                            } catch (Throwable t) {
                                // ignore
                            }
                        }
                    }

                    // Each attachment pairs the part's headers with a DataHandler built over the
                    // managed data's DataSource.
                    CCMessageAttachment attachment = CCMessageFactory
                            .getInstance().createAttachment();
                    attachment.setHeaders(headers);
                    DataHandler dh = DataHandlerFactory.createDataHandler(data
                            .getDataSource());
                    attachment.setDataHandler(dh);
                    parts.add(attachment);

                } catch (IOException e) {
                    // Rethrown unchanged; the finally block still stops the part timer.
                    throw e;
                } finally {
                    TimerManager.stop(partTimer);
                }

                // Done with current part, prepare for next part
                currentPartIS = currentPartIS.getNextInputStream();
                // A null next stream marks the end of the parts and ends the loop.
                eof = (currentPartIS == null);
            }
        } finally {
            TimerManager.stop(allTimer);
        }
    }
}
