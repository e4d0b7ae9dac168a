/*
 * Turns XML MIME content into a javax.xml.transform.Source and writes Sources or strings back out
 * as XML bytes, for the text/xml and application/xml flavors. Reading runs from getTransferData
 * into getContent, which wraps the data source's stream in a StreamSource, decoded through a
 * Reader when the content type names a charset. Writing in writeTo first wraps a DOM Node in a
 * DOMSource. It then copies the bytes or characters held by a stream, SAX or DOM source to the
 * output, and falls back to fetching the source's system ID as a URL. Anything that is not a
 * Source is cast to String and encoded in the MIME type's charset, which defaults to UTF-8.
 */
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
import org.xml.sax.XMLReader;

/**
 * Supports an input <code>java.lang.String</code>,
 * or a <code>javax.xml.transform.Source</code>.
 */
public class XMLDataContentHandler
    implements DataContentHandler
{
    /**
     * Both flavors deliver a Source and differ only in MIME type; getTransferData accepts exactly
     * these two entries.
     */
    private static final DataFlavor[] FLAVORS = new DataFlavor[] {
        new ActivationDataFlavor(
            Source.class,   // Data has type: javax.xml.transform.Source
            "text/xml",                  // MIME type
            "XML Text"),                 // MIME type description
        new ActivationDataFlavor(
            Source.class,   // Data has type: javax.xml.transform.Source
            "application/xml",           // MIME type
            "XML Text")                  // MIME type description
    };


    public DataFlavor[] getTransferDataFlavors()
    {
        // A copy is returned, so a caller that writes into the array cannot change the shared
        // static flavors.
        return FLAVORS.clone();
    }


    /**
     * Be nice and support the general goal of DataContentHandler.
     */
    public Object getTransferData(DataFlavor flavor,
                                  DataSource ds)
        throws UnsupportedFlavorException, IOException
    {
        // Any other flavor yields null instead of an UnsupportedFlavorException.
        if (FLAVORS[0].equals(flavor) || FLAVORS[1].equals(flavor))
            {
                return getContent(ds);
            }
            return null;
    }


    public Object getContent(DataSource ds)
        throws IOException
    {
        // A null data source or a null input stream gives null content rather than an exception.
        if (ds == null)
            {
                return null;
            }

            InputStream is = ds.getInputStream();
            if (is == null)
                {
                    return null;
                }

                    // Charset stays null when the content type has no charset parameter or fails
                    // to parse; the ParseException is swallowed, so a bad header still yields a
                    // byte-stream source.
                    String charset = null;
                    try
                        {
                            ContentType ct = new ContentType(ds.getContentType());
                            charset = ct.getParameter("charset");
                        }
                        catch (ParseException ex) { }

                        if (charset == null)
                            {
                                // Without a charset the raw bytes are handed over, and the XML
                                // consumer works out the encoding itself, for example from the XML
                                // declaration.
                                return new StreamSource(is);
                            }

                                Reader r;
                                try
                                    {
                                        // An unknown charset name makes this constructor throw
                                        // UnsupportedEncodingException, an IOException, so the
                                        // stream is closed before rethrowing because no Source
                                        // will own it.
                                        r = new InputStreamReader(is, charset);
                                    }
                                    catch (IOException ex)
                                        {
                                            is.close();
                                            throw ex;
                                        }
                                // The caller now owns this reader and the stream beneath it and
                                // must close them.
                                return new StreamSource(r);
    }


    public void writeTo(Object o, String mimeType, OutputStream os)
        throws IOException
    {
        // Wrapping the Node routes a bare DOM node through the DOMSource branch below.
        if (o instanceof Node)
            {
                o = new DOMSource((Node)o);
            }

                ContentType ct;
                try
                    {
                        // The mimeType must parse; a failure becomes an IOException that quotes
                        // the bad value.
                        ct = new ContentType(mimeType);
                    }
                    catch (ParseException ex)
                        {
                            throw new NestingIOException("invalid mimeType '" + mimeType + "'", ex);
                        }

                        String charset = ct.getParameter("charset");
                        if (charset == null)
                            {
                                // For example, "text/xml" gives utf-8, while "text/xml;
                                // charset=iso-8859-1" gives iso-8859-1; the charset is used only
                                // where characters are encoded.
                                charset = "utf-8";
                            }

                                if (o instanceof Source)
                                    {
                                        InputStream is = null;
                                        Source source = (Source)o;
                                        if (source instanceof StreamSource)
                                            {
                                                StreamSource stream = (StreamSource)source;
                                                is = stream.getInputStream();
                                                if (is != null)
                                                    {
                                                        // An input stream already holds encoded bytes, so
                                                        // they are copied as they are and the charset is
                                                        // ignored.
                                                        IOUtils.readWriteStreams(is, os, 4096);
                                                        return;
                                                    }
                                                    Reader rdr = stream.getReader();
                                                    if (rdr != null)
                                                        {
                                                            // Reader characters are encoded with the MIME type's
                                                            // charset while they are copied.
                                                            Writer wtr = new OutputStreamWriter(os, charset);
                                                            IOUtils.readWrite(rdr, wtr, 2048);
                                                            return;
                                                        }
                                            }
                                        else if (source instanceof SAXSource)
                                            {
                                                SAXSource saxSource = (SAXSource)source;
                                                // Only the InputSource's byte stream is copied; when
                                                // it has none, control falls through to the
                                                // system-ID fallback.
                                                InputSource inputSource = saxSource.getInputSource();
                                                if (inputSource != null)
                                                    {
                                                        is = inputSource.getByteStream();
                                                        if (is != null)
                                                            {
                                                                IOUtils.readWriteStreams(is, os, 4096);
                                                                return;
                                                            }
                                                    }
                                                    else
                                                        {
                                                            XMLReader reader = ((SAXSource)source).getXMLReader();
                                                            if (reader != null)
                                                                {
                                                                    // A SAXSource that has an XMLReader but no
                                                                    // InputSource is rejected; with neither, control
                                                                    // falls through to the system ID.
                                                                    throw new IOException("writing " + mimeType + " from XMLReader not yet supported");
                                                                }
                                                        }
                                            }
                                            else
                                                {
                                                    // Any Source that is neither a StreamSource nor a
                                                    // SAXSource is handled as a DOMSource here.
                                                    DOMSource domSource = (DOMSource)source;
                                                    Node node = domSource.getNode();
                                                    if (node != null)
                                                        {
                                                            DOMWriter writer = new DOMWriter(charset);
                                                            // The writer and the output encoding share one
                                                            // charset, so the XML declaration the DOMWriter
                                                            // prints matches the bytes. The flush pushes the
                                                            // buffered characters into os before returning, and
                                                            // os itself is left open.
                                                            PrintWriter pwtr = new PrintWriter(new OutputStreamWriter(os, charset));
                                                            writer.print(node, pwtr);
                                                            pwtr.flush();
                                                            return;
                                                        }
                                                }

                                            // Reached when the chosen source held no stream,
                                            // reader, byte stream or node. Its system ID is opened
                                            // as a URL, the bytes are copied, and the URL stream
                                            // is closed in finally even if the copy fails.
                                            String sid = source.getSystemId();
                                            if (sid != null)
                                                {
                                                    URL url = new URL(sid);
                                                    is = url.openStream();
                                                    try
                                                        {
                                                            IOUtils.readWriteStreams(is, os, 4096);
                                                        }
                                                        finally
                                                            {
                                                                is.close();
                                                            }
                                                    return;
                                                }
                                                // A Source with nothing readable and no system ID
                                                // writes nothing and does not report an error.
                                                return;
                                            }

                                                // must be a string, convert it to bytes and write that out
                                                try
                                                    {
                                                        // A value that is neither a Source nor a String
                                                        // fails this cast, and the ClassCastException is
                                                        // wrapped by the generic catch below.
                                                        byte[] msgBytes = ((String)o).toString().getBytes(charset);
                                                        os.write(msgBytes);
                                                        return;
                                                    }
                                                    catch (IOException ex)
                                                        {
                                                            // IOExceptions, including
                                                            // UnsupportedEncodingException from getBytes, are
                                                            // rethrown unwrapped so they are not nested twice.
                                                            throw ex;
                                                        }
                                                        catch (Exception ex)
                                                            {
                                                                throw new NestingIOException("failed writing String to OutputStream", ex);
                                                            }
    }
}
