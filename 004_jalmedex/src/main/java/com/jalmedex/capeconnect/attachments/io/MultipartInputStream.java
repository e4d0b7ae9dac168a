package com.jalmedex.capeconnect.attachments.io;

import com.jalmedex.capeconnect.message.CCMessageHeaders;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

/**
 * Multipart stream whose headers are either supplied or read from the head of the stream.
 */
public abstract class MultipartInputStream extends FilterInputStream {

    private CCMessageHeaders headers;
    
    public MultipartInputStream(InputStream in) throws IOException {
        this(in, null);
    }
    
    /**
     * @param is underlying stream
     * @param headers message headers; read from the stream if null
     * @throws IOException
     */
    public MultipartInputStream(InputStream is, CCMessageHeaders headers) throws IOException {
        super(is);
        // readHeaders runs inside the constructor, before subclass field initializers.
        // Implementations must rely only on the wrapped stream.
        this.headers = headers == null ? readHeaders() : headers;
    }

    public abstract Iterator getParts() throws IOException ;

    protected abstract CCMessageHeaders readHeaders() throws IOException;
    
    
    /**
     * @return Returns the headers.
     */
    public CCMessageHeaders getHeaders() {
        return headers;
    }
  
    
}
