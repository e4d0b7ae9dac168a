/*
 * Contract for bytes that are written once through an output stream, then read back any number of
 * times as a stream or data source, and released by dispose.
 */
package com.jalmedex.capeconnect.attachments.io;

import com.jalmedex.utils.api.IDisposable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

public interface ManagedData extends IDisposable {

    public OutputStream getOutputStream() throws IOException;

    public InputStream getInputStream() throws IOException;

    /**
     * @return the number of bytes of data
     */
    public long getLength();

    public DataSource getDataSource() throws IOException;
    
    public String getContentType();
    
    public void setContentType(String contentType);
    
}
