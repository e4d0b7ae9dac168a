package com.jalmedex.capeconnect.attachments.dime.transport;

import com.jalmedex.activation.CCDataSource;
import com.jalmedex.capeconnect.message.CCMessageAttachment;
import com.jalmedex.capeconnect.message.CCMessageHeaders;
import com.jalmedex.utils.io.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;

/**
 * 
 * Utility to write DIME records to an OutputStream without constructing
 * a DIMEMessage object in memory. Useful when outputting many DIME records
 * to a multipart MIME output stream.
 * <p/>
 * This doesn't do enough wrt validation of record data (e.g. no check for
 * null type/content-type, unchunked on lengths > maxunsignedint etc.)
 * Intended for use by correct clients :)
 *
 */
public class DIMERecordWriter {

    private static final int SUPPORTED_VERSION = 1;
    private static final int CHUNK_SIZE = 32 * 1024;

    private final OutputStream os;
    
    public DIMERecordWriter(OutputStream os) {
        this.os = os;
    }
    
    /**
     * Writes one attachment as a DIME record. The data is streamed from the DataHandler, so no
     * DIMEMessage is built. isFirst and isLast set the message begin and end flags.
     */
    public void writeFrom(CCMessageAttachment attachment, boolean isFirst, boolean isLast) throws IOException {
        
        CCMessageHeaders headers = attachment.getHeaders();
        String type = headers.getHeader("dime-uri-type");
        int typeT;
        if (type == null) {
            type = headers.getHeader("content-type");
            // With neither a DIME type nor a content type, the record is typed as generic binary
            // data.
            if (type == null)
                type = "application/octet-stream";
            // media type
            typeT = 1;
        } else {
            // absolute URI
            typeT = 2;
        }
        String id = headers.getHeader("content-id");
        
        // length is -1 when it can't be determined up front: the record is then written chunked
        DataHandler dh = attachment.getDataHandler();
        long length = -1;
        if (dh == null) {
            // With no DataHandler, an empty unchunked record is written. writeUnchunkedRecord
            // supplies an empty stream for it.
            length = 0l;
        } else {
            DataSource ds = dh.getDataSource();
            if (ds instanceof FileDataSource) {
                length = ((FileDataSource) ds).getFile().length();
            } else if (ds instanceof CCDataSource) {
                // Only file and CCDataSource sources have a length known up front. Any other
                // source leaves length at -1.
                length = ((CCDataSource) ds).toByteArray().length;
            }
        }

        if (length == -1) {
            writeChunkedRecord(dh, isFirst, isLast, typeT, type, id);
        } else {
            writeUnchunkedRecord(dh, isFirst, isLast, typeT, type, id, length);
        }
    }

    protected void writeChunkedRecord(DataHandler dh, boolean isFirst, boolean isLast, int typeT, String type,
            String id) throws IOException {
        // The header is reused for every chunk. Message end, chunk flag and data length are set
        // per chunk inside the loop.
        DIMEHeader header = new DIMEHeader(SUPPORTED_VERSION, isFirst, false, true,
                typeT, null, id, type, 0);

        InputStream is = dh.getInputStream();
        try {

        int chunkNum = 0;

        // filling CHUNK_SIZE'ed buffers until length < CHUNK_SIZE
        byte[] buf = new byte[CHUNK_SIZE];
        for (;;) {
            int length = fillBuf(is, buf);
            // A short read can only happen at end of stream. For 64 KB of data this writes two
            // full 32 KB chunks and then a final empty chunk with the chunk flag cleared.
            boolean lastChunk = length < buf.length;

            header.setDataLength(length);
            // Message end is set only on the last chunk of the last record.
            header.setMessageEnd(isLast && lastChunk);
            header.setChunkedFlag(!lastChunk);

            writeChunk(header, new ByteArrayInputStream(buf, 0, length));

            // clear type and begin flag on the next headers (type format "unchanged")
            if (chunkNum++ == 0) {
                header.setMessageBegin(false);
                header.setTypeT(0);
                header.setType(null);
            }
            
            // The loop stops after the first short or empty chunk.
            if (length != buf.length)
                break;
        }
        } finally {
            is.close();
        }
    }

    protected void writeUnchunkedRecord(DataHandler dh, boolean isFirst, boolean isLast, int typeT, String type, String id, long dataLength)
            throws IOException {
        DIMEHeader dimeHeader = new DIMEHeader(SUPPORTED_VERSION, isFirst, isLast, false,
                typeT, null, id, type, dataLength);
        InputStream is = dh == null ? new ByteArrayInputStream(new byte[0]) : dh.getInputStream();
        writeChunk(dimeHeader, is);
    }

    /**
     * The stream must yield exactly getDataLength() bytes. The padding is computed from the header
     * length, not from the bytes actually copied.
     */
    protected void writeChunk(DIMEHeader header, InputStream is) throws IOException {
        header.writeTo(os);
        long length = header.getDataLength();
        IOUtils.readWriteStreams(is, os, 4096);

        // write DIME record padding bytes (0x00)
        long paddedLength = header.getPaddedLength(length);
        for (long i=length; i < paddedLength; ++i) {
            os.write(0x00);
        }
    }

    /**
     * This loops because read may return fewer bytes than asked. The result is below b.length only
     * at end of stream.
     */
    private int fillBuf(InputStream is, byte[] b) throws IOException {
        int count = 0;
        while (count < b.length) {
            int bytes = is.read(b, count, b.length - count);
            if (bytes == -1)
                break;
            count += bytes;
        }
        return count;
    }

}
