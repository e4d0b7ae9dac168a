package com.jalmedex.capeconnect.attachments.activation;

import com.jalmedex.capeconnect.attachments.activation.image.JafImageReaderWriter;
import com.jalmedex.capeconnect.attachments.activation.image.JafImageReaderWriterFactory;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.ActivationDataFlavor;
import javax.activation.DataContentHandler;
import javax.activation.DataSource;

public class ImageDataContentHandler implements DataContentHandler {
	private static final DataFlavor[] FLAVORS = {
			new ActivationDataFlavor(Image.class,
									 "image/jpeg",  "JPEG Image"),
			new ActivationDataFlavor(java.awt.image.BufferedImage.class,
									 "image/jpeg",  "JPEG Image"),
			new ActivationDataFlavor(Image.class,
									 "image/jpg",  "JPEG Image"),
			new ActivationDataFlavor(java.awt.image.BufferedImage.class,
									 "image/jpg",  "JPEG Image"),
			new ActivationDataFlavor(Image.class,
									 "image/gif",  "GIF Image"),
			new ActivationDataFlavor(java.awt.image.BufferedImage.class,
									 "image/gif",  "GIF Image")
	};

	/**
	 * Returns an array of ActivationDataFlavor objects indicating the flavors the data can be provided in.
	 * The ImageDataContentHandler uses an ActivationDataFlavor to provide the MIME type of the image, and
	 * java.awt.Image or java.awt.image.BufferedImage for the data class.
	 *
	 * @return	The data flavors for this data
	 */
	public DataFlavor[] getTransferDataFlavors() {
		// Returns the shared array itself, so callers must not modify it.
		return FLAVORS;
	}

	/**
	 * @param df The DataFlavor
	 * @param ds The DataSource corresponding to the data
	 * @return the image read from the data source, or null if the flavor is not supported
	 */
	public Object getTransferData(DataFlavor df, DataSource ds) throws UnsupportedFlavorException, IOException {
		DataFlavor[] flavors = getTransferDataFlavors();
		for (int i = 0; i < flavors.length; i++) {
			// Any of the six flavors selects the same image read. An unmatched flavor gives null
			// rather than UnsupportedFlavorException.
			if( flavors[i].equals(df) ) return getContent( ds );
		}
		return null;
	}

	public Object getContent( DataSource ds ) throws IOException
	{
		// No data source or no stream means no image, and null is returned instead of failing.
		if ( ds == null ) return null;

		InputStream is = ds.getInputStream();
		if ( is == null ) return null;

		JafImageReaderWriter rw = createReaderWriter();

		return rw.readImage( ds.getContentType(), is );
	}


	/**
	 * Converts the object to a byte stream of the specified MIME type (mimeType) and writes it to os.
	 *
	 * @param obj 		The object to be converted.
	 * @param mimeType	The requested MIME type of the resulting byte stream. Should be "image/jpeg" or "image/gif" or equivalent
	 * @param os		The output stream to write the byte stream to.
	 */
	public void writeTo( Object obj, String mimeType, OutputStream os ) throws IOException
	{
		// A null object or stream writes nothing and raises no error.
		if ( os == null || obj == null ) return;

		// BufferedImage is a subclass of Image, so both representation classes pass this check.
		if ( ! (obj instanceof Image) ) {
			throw new IOException("mime type '" + mimeType + "' cannot be of class "
								  + obj.getClass().getName());
		}

		JafImageReaderWriter rw = createReaderWriter();
		rw.writeImage( mimeType, (Image)obj, os );
	}

    /**
     * A new reader/writer is obtained on every read and write. A null from the factory becomes an
     * IOException, so callers see an I/O failure rather than a NullPointerException.
     */
    private JafImageReaderWriter createReaderWriter() throws IOException
    {
        JafImageReaderWriter result = null;
        result = JafImageReaderWriterFactory.createImageReaderWriter();
        if ( result == null ) {
            throw new IOException("no MIME image handling implementations available");
        }
        return result;
    }
}
