/*
 * Reads one logical DIME record per call, following chunk headers until the chunk flag is clear.
 * It copies the record's data into file-backed storage, which becomes the attachment's data
 * handler. The end-of-stream state carried between calls lets the caller loop until the
 * message-end record.
 */
package com.jalmedex.capeconnect.attachments.dime.transport;

import com.jalmedex.capeconnect.application.CallContextFactory;
import com.jalmedex.capeconnect.attachments.io.FileBackedManagedData;
import com.jalmedex.capeconnect.attachments.io.ManagedData;
import com.jalmedex.capeconnect.message.CCMessageAttachment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataHandler;
import javax.activation.DataSource;

public class DIMERecordReader
{
    private final InputStream is;
    /**
     * Set once a final chunk carries the message-end flag; after that, every further call throws.
     */
    private boolean eos;
    /**
     * Reused across calls; bounds each read to 4096 bytes.
     */
    private byte[] copyBuf = new byte[4096];

    public DIMERecordReader(InputStream is)
    {
        this.is = is;
    }
    
    public boolean readRecordTo(CCMessageAttachment ma) throws IOException
    {
        if (eos)
            throw new IOException("no more DIME records");

        DIMEHeader dh = new DIMEHeader(is);

        // Kept for TYPE_T values the switch does not name.
        String mediaType = "application/octet-stream";
        
        // TYPE_T: 0 = unchanged, 1 = media type, 2 = absolute URI, 4 = none
        switch (dh.getTypeT())
        {
            case 0:
            {
                throw new IOException("invalid TYPE_T value of UNCHANGED for first record chunk");
            }
            case 1:
            {
                mediaType = dh.getType();
                break;
            }
            case 2:
            {
                ma.getHeaders().setHeader("dime-uri-type", dh.getType());
                // With a URI type, the URI is kept as the dime-uri-type header and the data is
                // treated as UTF-8 XML.
                mediaType = "text/xml; charset=utf-8";
                break;
            }
            case 4:
            {
                if (dh.getTypeLength() > 0 || dh.getDataLength() > 0)
                    throw new IOException("cannot have TYPE_T=None and either TYPE_LENGTH or DATA_LENGTH greater than zero");
                break;
            }
        }

        
        ManagedData mngData = new FileBackedManagedData(mediaType);
        // The storage is handed to the current call context, which disposes of it.
        CallContextFactory.getCurrentContext().addDisposable(mngData);
        OutputStream os = mngData.getOutputStream();

        boolean done = !dh.isChunkedFlag();
        for (;;)
        {
            long dataLen = dh.getDataLength();
            // Data is padded to four bytes: 10 data bytes are followed by 2 pad bytes, which are
            // read and discarded.
            int padByteCount = (int)(dh.getPaddedLength(dataLen) - dataLen);

            final long maxRead = copyBuf.length;
            for (int ret; dataLen > 0; dataLen -= ret)
            {
                long toRead = Math.min(dataLen, maxRead);
                // A read may return fewer bytes than asked; the loop subtracts whatever arrived.
                ret = is.read(copyBuf, 0, (int)toRead);
                if (ret == -1)
                    throw new IOException("unexpected EOF reading DIME record");
                os.write(copyBuf, 0, ret);
            }

            for (int padByte = -1; --padByteCount >= 0; )
            {
                padByte = is.read();
                if (padByte == -1)
                    throw new IOException("unexpected EOF reading DIME record");
            }

            if (done)
            {
                // Message end is checked only on the chunk that ends the record.
                if (dh.isMessageEnd())
                    eos = true;
                break;
            }
            else
            {
                // A set chunk flag means more data follows in another record, whose header is read
                // here; its data is appended to the same output.
                dh = new DIMEHeader(is);
                done = !dh.isChunkedFlag();
            }
        }

        // The output is closed before the data source is taken from the managed data.
        os.close();
        
        DataSource ds = mngData.getDataSource();           
        ma.setDataHandler(new DataHandler(ds));

        // True while more records follow.
        return !eos;
    }

}
