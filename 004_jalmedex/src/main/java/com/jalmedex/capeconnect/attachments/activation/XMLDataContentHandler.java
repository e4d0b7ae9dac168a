package com.jalmedex.capeconnect.attachments.activation;

import com.jalmedex.utils.exception.NestingIOException;
import com.jalmedex.utils.io.IOUtils;
import com.jalmedex.xml.writer.DOMWriter;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;

import javax.activation.ActivationDataFlavor;
import javax.activation.DataContentHandler;
import javax.activation.DataSource;
import javax.mail.internet.ContentType;
import javax.mail.internet.ParseException;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * <p/>
 * XMLDataContentHandler is a javax.activation.DataContentHandler implementation for text/xml and application/xml MIME types.
 * For both it returns an instance of javax.xml.transform.stream.StreamSource, decoded with the charset
 * parameter of the content type if one is given.
 */
public class XMLDataContentHandler implements DataContentHandler
{
    /**
     * FLAVORS is initialised before sourceClass, which has no initialiser and so keeps the value
     * set here. The second flavor reuses the class loaded by the first.
     */
    private static final DataFlavor[] FLAVORS =
            {
                    new ActivationDataFlavor( XMLDataContentHandler.sourceClass==null
                                              ? XMLDataContentHandler.sourceClass=classForName("javax.xml.transform.Source")
                                              : XMLDataContentHandler.sourceClass,
                                              "text/xml", "XML Text" ),
                    new ActivationDataFlavor( XMLDataContentHandler.sourceClass==null
                                              ? XMLDataContentHandler.sourceClass=classForName("javax.xml.transform.Source")
                                              : XMLDataContentHandler.sourceClass,
                                              "application/xml", "XML Text")
            };
    static Class sourceClass;


    /**
     * Returns an array of ActivationDataFlavor objects indicating the
     * flavors the data can be provided in. The XMLDataContentHandler
     * uses ActivationDataFlavors to provide the MIME types
     * "text/xml" and "application/xml". In both cases it uses a data
     * class of javax.xml.transform.Source.
     */
    public DataFlavor[] getTransferDataFlavors()
    {
        // The clone keeps callers from replacing entries in the shared array; the flavor objects
        // themselves are still shared.
        return (DataFlavor[]) FLAVORS.clone();
    }


    /**
     * Returns the Transfer Data of type DataFlavor from InputStream.
     * The supported flavors are the text/xml and application/xml ones; for any other null is returned.
     */
    public Object getTransferData( DataFlavor df, DataSource ds )
            throws UnsupportedFlavorException, IOException
    {
        if ( ! FLAVORS[0].equals(df)
                && ! FLAVORS[1].equals(df ) )
        {
            return null;
        }

        return getContent(ds);
    }


    /**
     * Return the Data as an object. This method returns a StreamSource over the
     * data's InputStream, or over a Reader if a charset parameter is given.
     */
    public Object getContent( DataSource ds ) throws IOException
    {
        if ( ds == null ) return null;

        InputStream is = ds.getInputStream();
        if ( is == null ) return null;

        String charset = null;
        try {
            ContentType ct = new ContentType(ds.getContentType());
            charset = ct.getParameter("charset");
        } catch (ParseException e)
        { /** invalid content type, charset will be null */ }
        // With no charset the raw bytes are handed on, so the XML parser works out the encoding
        // from the document itself.
        if (charset == null)
            return new StreamSource(is);

        // An unknown charset name throws UnsupportedEncodingException, which is an IOException.
        Reader reader = new InputStreamReader(is, charset);
        return new StreamSource( reader );
    }


    /**
     * If the charset parameter is not set in mimeType then utf-8 is used.
     * obj may be a Node, a Source or a String; objects of other types are not written.
     */
    public void writeTo( Object obj, String mimeType, OutputStream os ) throws IOException            
    {
        // Wrapping the Node sends it down the DOMSource branch below.
        if (obj instanceof Node)
            obj = new DOMSource((Node)obj);

        ContentType ct;
        try {
            // The type is parsed before obj is examined, so a malformed type fails even when the
            // charset would go unused.
            ct = new ContentType(mimeType);
        } catch (ParseException e) {
            throw new NestingIOException( "invalid mimeType '"+mimeType+"'", e);
        }
        String charset = ct.getParameter("charset");
        if (charset == null) charset = "utf-8";

        if ( obj instanceof Source )
        {
            InputStream is = null;

            final Source source = (Source) obj;
            if ( source instanceof StreamSource )
            {
                is = ((StreamSource)source).getInputStream();
                if ( is != null ) {
                    // Bytes are copied unchanged and the charset is ignored, so the output keeps
                    // the source's own encoding.
                    IOUtils.readWriteStreams( is, os, 4096 );
                    return;
                }

                Reader reader = ((StreamSource)source).getReader();
                if ( reader != null )
                {
                    // Characters are encoded with the charset from mimeType, which defaults to
                    // utf-8.
                    Writer writer = new OutputStreamWriter( os, charset );
                    IOUtils.readWrite( reader, writer, 2048 );
                    return;
                }
            }
            else if ( source instanceof SAXSource )
            {
            	// Only the InputSource byte stream is used; a character stream on it is ignored,
            	// and the system id is tried next.
            	SAXSource saxSource = (SAXSource)source;
            	InputSource isource = saxSource.getInputSource();
            	if ( isource != null )
            		is = isource.getByteStream();
            	else if (((SAXSource)source).getXMLReader() != null) {
					throw new IOException( "writing "+mimeType+" from XMLReader not yet supported" );
				}
            	if ( is != null ) {
            		IOUtils.readWriteStreams( is, os, 4096 );
            		return;
            	}
            }
            else
            {
            	// Any Source that is not a StreamSource or SAXSource must be a DOMSource; other
            	// types fail at this cast.
            	DOMSource domSource = (DOMSource)source;
            	Node node = domSource.getNode();
            	if (node != null) {
					DOMWriter domWriter = new DOMWriter(charset);
					PrintWriter pWriter = new PrintWriter(new OutputStreamWriter(os, charset));
					domWriter.print(node, pWriter);
					// The flush pushes encoded characters out to os. os itself is left open.
					pWriter.flush();
					return;
				}
            }

            /** look up the resource by system id */
            String systemId = source.getSystemId();
            // Used when the source gave no stream, reader or node. The id must be an absolute URL,
            // otherwise MalformedURLException (an IOException) is thrown. Without an id nothing is
            // written.
            if ( systemId != null )
            {
                URL url = new URL( systemId );
                is = url.openStream();
                try {
                    IOUtils.readWriteStreams( is, os, 4096 );
                } finally {
                    is.close();
                }
                return;
            }
        } else if ( obj instanceof String ) {
            try {
                // An unknown charset raises UnsupportedEncodingException here.
                os.write(((String)obj).getBytes(charset));
            } catch (IOException e) {
                // Rethrown unchanged so that I/O errors keep their type; only other exceptions are
                // wrapped.
                throw e;
            } catch (Exception e) {
                throw new NestingIOException("failed writing String to OutputStream", e);
            }
        }

    }

    static Class classForName( String className )
    {
        try {
            return Class.forName( className );
        } catch ( ClassNotFoundException ex ) {
            throw new NoClassDefFoundError( ex.getMessage());
        }
    }

}
