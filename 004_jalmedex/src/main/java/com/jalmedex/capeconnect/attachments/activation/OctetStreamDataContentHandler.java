/*
 * Serves application/octet-stream content as a raw InputStream: getTransferData matches the one
 * flavor and defers to getContent, which returns the data source's own stream unread, while
 * writeTo copies a caller's stream to the output.
 */
package com.jalmedex.capeconnect.attachments.activation;

import com.jalmedex.utils.io.IOUtils;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.ActivationDataFlavor;
import javax.activation.DataContentHandler;
import javax.activation.DataSource;

public class OctetStreamDataContentHandler implements DataContentHandler
{
    /**
     * Unlike the other handlers this array is per instance.
     */
    private DataFlavor[] FLAVORS =
            {
            new ActivationDataFlavor( InputStream.class,
                                      "application/octet-stream", "byte stream" )
            };

    public Object getContent( javax.activation.DataSource datasource ) throws IOException
    {
        if ( datasource == null ) {
            return null;
        } else {
            return datasource.getInputStream();
        }
    }

    public Object getTransferData(DataFlavor dataflavor, DataSource datasource)
            throws UnsupportedFlavorException, IOException
    {
        // Only the single octet-stream flavor is accepted; any other flavor gives null instead of
        // an UnsupportedFlavorException.
        if ( FLAVORS[0].equals(dataflavor) ) {
            return getContent( datasource );
        } else {
            return null;
        }
    }

    public DataFlavor[] getTransferDataFlavors()
    {
        // Returns the field array itself, not a copy.
        return FLAVORS;
    }

    public void writeTo( Object obj, String mimetype, OutputStream outputstream ) throws IOException
    {
        // obj is cast to InputStream, so any other type fails with ClassCastException; data is
        // copied in 2048-byte chunks.
        IOUtils.readWriteStreams( (InputStream)obj, outputstream, 2048 );
    }
}
