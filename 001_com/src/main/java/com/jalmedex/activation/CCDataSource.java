package com.jalmedex.activation;

import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.io.SerializableInputStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URL;

import javax.activation.DataSource;
import javax.activation.FileTypeMap;
import javax.activation.URLDataSource;
import javax.mail.internet.ContentType;
import javax.mail.internet.ParseException;

/**
 * A CCDataSource instance encapsulates the byte array
 * that comprises the input for an {@link javax.activation.DataHandler}. This 
 * implementation is <em>serializable</em>
 * 
 */
public class CCDataSource implements DataSource, Serializable {
    private static final long serialVersionUID = -8684078962916639813L;
    
    /**
     * Resource bundle for message localization
     */
    private static final I18NHelper resources
            = I18NHelper.getInstance (CCDataSource.class);

    /**
     * The data for this data source.
     */
    private byte[] data;
    
    /**
     * The data type.
     */
    private String type;

    /**
     * The name of this data source. This is the name
     * given to the file backing this DataSource. It
     * can be null, if this CCDataSource is created
     * from some other DataSource.
     */
    private String name;
    
    /**
     * The uniqueId is used for attachment <code>contentId</code>s.
     */
    private String uniqueId;

    /**
     * Create an unitialized instance
     */
    public CCDataSource() {
        // nothing
    }

    /**
     * Create an instance from the bytes stored behind
     * a URL
     * @param url   The URL to read.
     * @throws java.io.IOException Somthing went wrong reading the resource.
     */
    public CCDataSource(URL url) throws IOException {
        // Delegating to the no-argument constructor leaves name, type and data null until the
        // steps below assign them.
        this();
        
        // read the data
        URLDataSource urlds = new URLDataSource(url);
        // The content type comes from the URL connection and may be null if the resource reports
        // none.
        this.type = urlds.getContentType();
        // URL.getFile returns the path plus any query string, so the name can include a "?..."
        // part.
        this.name = url.getFile();
        InputStream is = urlds.getInputStream();
        try {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Reads in 4 KB chunks until end of stream. The total size is limited only by memory.
        byte [] buf = new byte [4 * 1024];
        int len;
        while (true) {
            len = is.read (buf);
            // A negative count means end of stream. A zero count is written as nothing and the
            // loop reads again.
            if (len < 0) {
                break;
            }
            baos.write (buf, 0, len);
        }
        this.data = baos.toByteArray ();
        } finally {
            is.close ();
        }
    }
    
    /**
     * Create an instance from the bytes stored in a <code>File</code>.
     * @param file  The <code>File</code> with the data.
     * @param type  The content type for this data.
     * @throws java.io.IOException Somthing went wrong reading the resource.
     */
    public CCDataSource(File file, String type) throws IOException {
        // The delegate reads the whole file and closes the stream. A missing file surfaces as
        // FileNotFoundException, which is an IOException.
        this(new FileInputStream(file), type);
        // Only a null caller-supplied type is replaced. That type is guessed from the file name by
        // the default FileTypeMap.
        if (this.type ==  null) {
            this.type = FileTypeMap.getDefaultFileTypeMap().getContentType (file);
        }
        // Set after delegation, replacing the null name the delegate stored.
        name = file.getName ();
    }
    
    /**
     * Create an instance from the data accessed through an
     * <code>InputStream</code>. 
     * @param is    The <code>InputStream</code>with the data.
     * @param type  The data type for this data source.
     * @throws java.io.IOException Somthing went wrong reading the resource.
     */
    public CCDataSource(InputStream is, String type) throws IOException {
        // With no name, getName reports an empty string.
        this(is, type, null);
    }
    
    /**
     * Create an instance from the data accessed through an
     * <code>InputStream</code>. 
     * @param is    The <code>InputStream</code>with the data.
     * @param type  The data type for this data source.
     * @param name  The name for this data source (null, if not known).
     * @throws java.io.IOException Somthing went wrong reading the resource.
     */
    public CCDataSource(InputStream is, String type, String name) throws IOException {
        this();
        this.type = type;
        this.name = name;
        
        // Consumes the stream to its end and closes it, so the caller must not reuse it.
        setInputStream(is);
    }
    
    /**
     * Read from the supplied stream to initialize the
     * data array for this DataSource and close the stream.
     * @param is The InputStream to read.
     * @throws IOException
     */
    protected void setInputStream (InputStream is) throws IOException {
        // read the data
        ByteArrayOutputStream baos 
                = new ByteArrayOutputStream (4 * 1024);
        // The 4 KB read buffer matches the initial capacity of the output buffer, which grows as
        // needed.
        byte [] buf = new byte [4 * 1024];
        int len;
        while (true) {
            len = is.read (buf);
            if (len < 0) {
                break;
            }
            baos.write (buf, 0, len);
        }
        // An empty stream yields a zero-length array, not null, so getInputStream still succeeds.
        this.data = baos.toByteArray ();
        
        try {
            // Closing a ByteArrayOutputStream has no effect; the bytes are already copied out.
            baos.close ();
        } catch (IOException e) {
            // never happens!
        }
        
        try {
            // A failure to close is ignored because the data has already been read in full.
            is.close ();
        } catch (IOException e) {
            // ignore
        }
    }
    
    /**
     * Create an instance from the supplied byte array.
     * @param data  The data from this instance.
     * @param type  The data type for this data source.
     */
    public CCDataSource(byte[] data, String type) {
        this(data, type, null);
    }

    /**
     * Create an instance from the supplied byte array.
     * @param data  The data from this instance.
     * @param type  The data type for this data source.
     * @param name  The data name for this data source (can be null).
     */
    public CCDataSource(byte[] data, String type, String name) {
        // The array is stored as given, not copied. Later changes by the caller show through this
        // data source.
        this.name = name;
        this.type = type;
        this.data = data;
    }

    /**
     * Create an instance from another data source
     * @param ds    The DataSource containing the data to copy
     * for this instance.
     * @throws java.io.IOException
     */
    public CCDataSource(DataSource ds) throws IOException {
        // The name is not taken from ds, so getName returns an empty string for this instance.
        this.type = ds.getContentType();
        if (ds instanceof CCDataSource) {
            // no need for an InputStream/OutputStream pair here.
            this.data = ((CCDataSource) ds).data;
        } else {
            // Any other DataSource is read in full and its stream closed here.
            setInputStream(ds.getInputStream());
        }
    }

    
    /**
     * @see DataSource#getInputStream()
     */
    public InputStream getInputStream() throws IOException {
        // Only an instance made with the no-argument constructor, or from a CCDataSource without
        // data, reaches this.
        if (data == null) {
            throw new IOException (resources.msg ("activation.no.data"));
        }

        // A new stream on each call, so every reader starts at the first byte.
        return new SerializableInputStream(data);
    }

    /**
     * Disallowed!
     *
     * @see DataSource#getOutputStream()
     */
    public OutputStream getOutputStream()
        throws IOException {
            // The data source is read-only; its bytes can only be set through a constructor.
            throw new IOException (resources.msg ("activation.os.notsupported"));
        }

    /**
     * @see DataSource#getContentType()
     */
    public String getContentType() {
        return type;
    }
    
    /**
     * Override the data type
     * @param type
     */
    public void setContentType(String type) {
        this.type = type;
    }

    /**
     * @see DataSource#getName()
     */
    public String getName() {
        // Never returns null; a missing name is reported as an empty string.
        return name == null ? "" : name;
    }

    /**
     * Write the data for this CCDataSource to the supplied
     * <code>OutputStream</code>.
     * @param os    The OutputStream to write to.
     * @throws java.io.IOException
     */
    public void writeToOutputStream(OutputStream os) throws IOException {
        // Writes the stored bytes in one call. On an instance with no data, OutputStream.write
        // throws NullPointerException.
        os.write(data);
    }

    /**
     * Return this object as a byte array
     * @return this object as a byte array
     */
    public byte[] toByteArray() {
        // Returns the internal array itself, so changes to it alter this data source. It is null
        // when no data was set.
        return data;
    }

    /**
     * Return the external Id of this DataHandler.
     * @return the external Id of this DataHandler.
     */
    public String getExternalId() {
        // Generated once and then reused. Setting null through setExternalId makes the next call
        // generate a new id.
        if (uniqueId == null) {
            // The form is "cid:<hash>.<millis>.<user>@<host>.capeconnect". Math.abs of
            // Integer.MIN_VALUE stays negative, and a null user name appends "null".
            uniqueId = new StringBuffer()
                    .append("cid:")
                    .append(Math.abs (hashCode()))
                    .append(".")
                    .append(System.currentTimeMillis())
                    .append(".")
                    .append(getUserName())
                    .append("@")
                    .append(getHostName())
                    .append(".capeconnect")
                    .toString();
        }
        return uniqueId;
    }
    
    /**
     * Set the External Id for this DataHandler instance.
     */
    public void setExternalId (String id) {
        this.uniqueId = id;
    }

    /**
     * Return the name of the host running this process
     * @return The name of the host running this process
     */
    protected String getHostName() {
        try {
            // Any lookup failure falls back to "localhost", so id generation never fails here.
            return InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            return "localhost";
        }
    }

    /**
     * Return the user name of the user running this process
     * @return the user name of the user running this process
     */
    protected String getUserName() {
        // Returns null if the property is unset.
        return System.getProperty("user.name");
    }

    /**
     * Return a String-representation of this data source.
     * @return a String-representation of this data source.
     */
    public String toString() {
        // Returns null, not an empty string, when there is no data.
        String s = null;
        if (data != null) {
            // first we need to getch the charset, if it's
            // available (MIME rules this!)
            String charset = null;
            if (type != null) {
                try {
                    // An unparsable content type is ignored and the platform default charset is
                    // used.
                    charset = new ContentType(type).getParameter("charset");
                } catch (ParseException pe) {
                    // ignore
                }
            }
            try {
                s = (null == charset) ? new String(data) 
                                      : new String(data, charset);
            } catch (UnsupportedEncodingException e) {
                // Rethrown unchecked because toString cannot declare IOException.
                throw new IllegalArgumentException(
                    resources.msg("activation.unsupported.charset", charset));
            }
        }
        return s;
    }
}
