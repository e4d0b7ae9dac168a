/*
 * Exposes application/octet-stream data as a raw InputStream and writes such a stream back out by
 * copying it. getTransferData accepts only its single flavor and then delegates to getContent,
 * which hands back the data source's own stream unread; writeTo copies a given stream through
 * IOUtils.readWriteStreams.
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
     * An instance field, so each handler builds its own one-element array; its data class is
     * InputStream, looked up only while the static inputStreamClass is still null.
     */
    private DataFlavor[] FLAVORS =
            {
            new ActivationDataFlavor( inputStreamClass==null
                                      ? inputStreamClass=classForName("java.io.InputStream")
                                      : inputStreamClass,
                                      "application/octet-stream", "byte stream" )
            };
    static Class inputStreamClass;

    public Object getContent( javax.activation.DataSource datasource ) throws IOException
    {
        if ( datasource == null ) {
            return null;
        } else {
            // The stream is returned unread and unclosed, so reading and closing it is left to the
            // caller.
            return datasource.getInputStream();
        }
    }

    public Object getTransferData(DataFlavor dataflavor, DataSource datasource)
            throws UnsupportedFlavorException, IOException
    {
        // Any flavor other than the octet-stream one yields null rather than an
        // UnsupportedFlavorException.
        if ( FLAVORS[0].equals(dataflavor) ) {
            return getContent( datasource );
        } else {
            return null;
        }
    }

    public DataFlavor[] getTransferDataFlavors()
    {
        return FLAVORS;
    }

    public void writeTo( Object obj, String mimetype, OutputStream outputstream ) throws IOException
    {
        // obj must be an InputStream, since any other type fails the cast with a
        // ClassCastException.
        IOUtils.readWriteStreams( (InputStream)obj, outputstream, 2048 );
    }

	static Class classForName( String className )
	{
		try {
			return Class.forName( className );
		} catch ( ClassNotFoundException ex ) {
			// Wrapping the failure as an Error lets the field initializer call this without
			// handling a checked exception.
			throw new NoClassDefFoundError( ex.getMessage());
		}
	}
}
