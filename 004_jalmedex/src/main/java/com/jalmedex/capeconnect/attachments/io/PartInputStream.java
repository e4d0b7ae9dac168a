package com.jalmedex.capeconnect.attachments.io;

import com.jalmedex.utils.io.IOUtils;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class PartInputStream extends FilterInputStream {

    private static final int BUFFER_SIZE = 4096;
    
    /** set while the headers of the part are being read */
    protected boolean readingHeaders = false;
    
    public PartInputStream(InputStream in) {
        super(in);
    }
    
    /**
     * Callers treat null as meaning that no further part follows.
     */
    abstract public PartInputStream getNextInputStream() throws IOException;

    public void setReadingHeaders(boolean isReadingHeaders) {
        readingHeaders = isReadingHeaders;
    }
    
    /**
     * Copies the remaining content of this part to the given stream.
     * 
     * @param os target stream
     * @throws IOException
     */
    public void writeTo(OutputStream os) throws IOException {
        // Copies until this stream reports end of input, i.e. the end of the current part.
        IOUtils.readWriteStreams(this, os, BUFFER_SIZE);
    }
    
}
