/*
 * Parses a multipart MIME body from the wrapped stream into a list of attachments. The constructor
 * checks the Content-Type header, skips blank lines to the first boundary line, matches it against
 * the declared boundary and opens a part stream just after it. The first call to getParts then
 * reads every remaining part in one pass: its headers, an optional Content-Length, and its content
 * copied into a FileBackedManagedData that is given the threshold and temp directory from app
 * config and registered for disposal with the current call context. The read methods return -1
 * every time, so content is reachable only through the parts.
 */
package com.jalmedex.capeconnect.attachments.mime;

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
     * Fallback threshold of 102400 bytes, passed to TypeUtils.getint as the default when
     * io.mime.file.threshold is not given.
     */
    public static final int DEFAULT_THRESHOLD = 100 * 1024;
    
    /**
     * Set when the opening boundary is already a close delimiter, or when no next part stream
     * exists; the readAllParts loop stops once it is true.
     */
    private boolean eof;
    /**
     * Stays null until the first getParts call; later calls return a new iterator over the same
     * list without reading the stream again.
     */
    private List parts;
    
    /**
     * Stream for the part being read, advanced with getNextInputStream after each part.
     */
    private PartInputStream currentPartIS;
    
    /**
     * Parsed lazily by getContentType and cached for later calls.
     */
    private ContentType contentType;

    /**
     * @param is
     * @param headers
     * @throws IOException
     */
    public MIMEMultipartInputStream(InputStream is, CCMessageHeaders headers) throws IOException {
        super(is, headers);
        // Must run after super(is, headers), because getContentType reads the headers through
        // getHeaders.
        init();
    }

    /**
     * Reads up to the first MIME boundary and sets up the stream for the first part.
     */
    private void init() throws IOException {
        try {
            // Throws IOException if the header is missing or cannot be parsed.
            ContentType contentType = getContentType();
            String boundaryStr = contentType.getParameter(MIMEConstants.PARAM_BOUNDARY);
            
            // in case we're reading a horrible, broken MIME document with arbitrary line breaks etc. 
            // prior to the boundary string, read lines until we get non-null and non-empty string.
            String readBoundaryStr; 
            while ((readBoundaryStr = new LineInputStream(in).readLine()) != null && "".equals(readBoundaryStr = readBoundaryStr.trim())) { }; //$NON-NLS-1$
            
            // For example, "--abc" passes, "--abc--" is a close delimiter and sets eof, and "abc"
            // or end of stream throws.
            if (readBoundaryStr == null || !readBoundaryStr.startsWith("--")) { //$NON-NLS-1$
                throw new IOException("EOF while reading to first MIME boundary");
            } else if (readBoundaryStr.endsWith("--")) { //$NON-NLS-1$
                // immediate end of attachments, bogus but no problems
                eof = true;
                return;
            } 

            // Strips the leading dashes, so "--abc" becomes "abc", the form compared with the
            // declared parameter.
            readBoundaryStr = readBoundaryStr.substring(2);
            
            // no declared boundary: use the one read from the stream
            if (boundaryStr == null) {
                boundaryStr = readBoundaryStr;
            } else {
                boundaryStr = boundaryStr.trim();
                // The declared boundary is trimmed first, so surrounding whitespace in the header
                // parameter does not cause a mismatch.
                if (!boundaryStr.equals(readBoundaryStr)) {
                    throw new IOException("mismatch between declared and read MIME boundary (declared='" + boundaryStr + "', read='" + readBoundaryStr + "'");
                }
            }
            
            // The part stream gets the boundary without its leading dashes.
            currentPartIS = new MIMEPartInputStream(in, boundaryStr);
            
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            // Any other exception is wrapped in an IOException that keeps only its message.
            throw new IOException("error initializing MIME input stream: " + e.getMessage());
        }
    }
    
    

    /* (non-Javadoc)
     * @see com.jalmedex.capeconnect.attachments.io.MultipartInputStream#getParts()
     */
    public Iterator getParts() throws IOException {
        // The first call reads all parts at once, so the whole body is consumed before any
        // attachment is returned.
        if (parts == null)
            readAllParts();
        return parts.iterator();
    }
    
    /**
     * Content is only available through {@link #getParts()}.
     * 
     * @see java.io.InputStream#read()
     */
    public int read() throws IOException {
        // Direct reads always report end of stream.
        return -1;
    }

    /**
     * @see java.io.InputStream#read(byte[])
     */
    public int read(byte[] b) throws IOException {
        return -1;
    }

    /**
     * @see java.io.InputStream#read(byte[], int, int)
     */
    public int read(byte[] b, int off, int len) throws IOException {
        return -1;
    }

    protected CCMessageHeaders readHeaders() throws IOException {
        // Reads header lines from the underlying stream, not from the current part stream.
        return MIMEHelper.readHeaders(in);
    }
    
    protected ContentType getContentType() throws IOException {
        if (contentType == null) {
            String contentTypeStr = getHeaders().getHeader(MIMEConstants.HEADER_CONTENT_TYPE);
            if (contentTypeStr == null) {
                throw new IOException("missing content-type header for MIME message");
            } else {
                try {
                    contentType = new ContentType(contentTypeStr);
                } catch (ParseException e) {
                    throw new IOException("invalid content-type: " + contentTypeStr);
                }
            }
        }
        return contentType;
    }

    /**
     * Reads every remaining part into managed data and stores it as an attachment.
     * 
     * @throws IOException
     */
    private void readAllParts() throws IOException {
        
        // Stopped in the finally block, so the time is recorded even when reading fails.
        final Timer t = TimerManager.start("MIMEMultipartInputStream.readAll");

        // temp dir for file-backed storage
        CallContext context = CallContextFactory.getCurrentContext();

        int threshold = TypeUtils.getint(context.getAppConfigProperty("io.mime.file.threshold"), DEFAULT_THRESHOLD);
        
        String tmpDirName = context.getAppConfigProperty("io.mime.tmp.dir");
        // When StringUtils.isNullOrEmpty reports the name as empty, tmpDir stays null.
        File tmpDir = StringUtils.isNullOrEmpty(tmpDirName, true) ? null : new File(tmpDirName);
        
        
        try {
            parts = new ArrayList();
            while (!eof) {
                final Timer timer = TimerManager.start("MIMEMultipartInputStream.readAll.part");
                try {
                    
                    // read the part headers before writing the content
                    currentPartIS.setReadingHeaders(true);
                    
                    // Header mode is switched on just before this call so the part stream yields
                    // the header block.
                    CCMessageHeaders headers = MIMEHelper.readHeaders(currentPartIS);
                    String contentType = headers.getHeader(MIMEConstants.HEADER_CONTENT_TYPE);
                    String location = headers.getHeader(MIMEConstants.HEADER_CONTENT_LOCATION);
                    String contentLenStr = headers.getHeader(MIMEConstants.HEADER_CONTENT_LENGTH);
                    int len = -1;
                    if (contentLenStr != null) {
                        // A value that does not parse, such as "12a", leaves len at -1, while
                        // "2048" gives 2048.
                        try { len = Integer.parseInt(contentLenStr); } catch (Exception e) { }
                    }
                    
                    ((MIMEPartInputStream) currentPartIS).setContentLength(len);
                    
                    // Each part gets its own storage, and it is registered for disposal before any
                    // content is written, so it is released even if the copy fails.
                    ManagedData data = new FileBackedManagedData(contentType, threshold, tmpDir, location);
                    CallContextFactory.getCurrentContext().addDisposable(data);
                    
                    // write part content to ManagedData/CCDataSource
                    OutputStream os = data.getOutputStream();
                    // Tells the finally block whether a close error should propagate or be
                    // swallowed behind the earlier copy failure.
                    boolean copied = false;
                    try {
                        currentPartIS.writeTo(os);
                        copied = true;
                    } finally {
                        // Close runs even if the copy fails, so the data leaves its writing state.
                        // Close errors are ignored only when the copy has already failed.
                        if (copied) {
                            os.close();
                        } else {
                            try { os.close(); } catch (Throwable x) {}
                        }
                    }
                    
                    CCMessageAttachment attachment = CCMessageFactory.getInstance().createAttachment();
                    attachment.setHeaders(headers);
                    // The attachment exposes the stored content through the managed data's
                    // DataSource rather than through the input stream.
                    DataHandler dh = new DataHandler(data.getDataSource());
                    attachment.setDataHandler(dh);
                    parts.add(attachment);
                    
                } catch (IOException e) {
                    throw e;
                } finally {
                    TimerManager.stop(timer);
                }

                // A null next stream means the closing boundary was reached and ends the loop.
                currentPartIS = currentPartIS.getNextInputStream();
                eof = currentPartIS == null;
                
            }
        } finally {
            TimerManager.stop(t);
        }
    }
}
