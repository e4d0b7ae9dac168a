package com.jalmedex.capeconnect.attachments.io;

import com.jalmedex.activation.CCDataSource;
import com.jalmedex.utils.io.TrackedFileDataSource;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

/**
 * 
 * OutputStream-like access to managed data:
 * <ul>
 * <li>writing to memory up to a fixed threshold, or file if larger than that
 * threshold</li>
 * <li>record the number of bytes (size)</li>
 * <li>get a DataSource object that can be read any number of times</li>
 * <li>automatic cleanup (including removing the temporary file, if used) on
 * disposal</li>
 * </ul>
 * 
 * Note that changing how we store the data does not affect the behaviour
 * contract of this class: write and close stream, read a number of times,
 * dispose. However, the semantics of any get{Data|Input}Stream methods may
 * change since some streams may get closed during access due to underlying
 * implementation changes (e.g. memory -> file SWAP)
 */
public class FileBackedManagedData extends OutputStream implements ManagedData {

    /**
     * When true, the first write goes straight to a temp file.
     */
    private static final boolean alwaysToFile = false;
    
    private static File DEFAULT_TMP_DIR;
    private static final int KB = 1024;
    private static final int DEFAULT_BUFFER_SIZE = 8 * KB;
    private static final int FILE_BUFFER_SIZE = 16 * KB;
    private static final int DEFAULT_THRESHOLD = 100 * KB;

    static {
        String dir = "__temp";
        try {
            dir = System.getProperty("java.io.tmpdir", dir);
        } catch (Throwable t) {}
        DEFAULT_TMP_DIR = new File(dir);
        if (!DEFAULT_TMP_DIR.exists()) {
            if (!DEFAULT_TMP_DIR.mkdirs())
                DEFAULT_TMP_DIR = new File(".");
        } else if (!DEFAULT_TMP_DIR.canRead() || !DEFAULT_TMP_DIR.isDirectory())
            DEFAULT_TMP_DIR = new File(".");
        
    }

    private boolean isOpen = true;

    // default constructor settings
    private File dir = DEFAULT_TMP_DIR;
    private int threshold = DEFAULT_THRESHOLD;

    // data objects
    private File file;
    private String name;
    private OutputStream os;
    private long size;
    private DataSource dataSource;

    /**
     * Filled by close() only when the data stayed in memory.
     */
    byte[] memory;

    String contentType = "application/octet-stream";


    /**
     * @param contentType assumed content-type of data
     */
    public FileBackedManagedData(String contentType) {
        this.contentType = contentType;
    }

    /**
     * @param contentType assumed content-type of data
     * @param threshold tipping point for memory/disk storage
     */
    public FileBackedManagedData(String contentType, int threshold, File dir) {
        this(contentType, threshold, dir, null);
    }

    /**
     * @param contentType assumed content-type of data
     * @param threshold tipping point for memory/disk storage
     * @param dir directory for temp files if needed
     * @param name name reported by the data source
     */
    public FileBackedManagedData(String contentType, int threshold, File dir, String name) {
        this(contentType);
        // A negative threshold becomes 0. With 0, the first write switches to a file, so nothing
        // is kept in memory.
        this.threshold = Math.max(0, threshold);
        this.dir = dir == null ? DEFAULT_TMP_DIR : dir; 
        this.name = name;
    }

    /**
     * @see com.jalmedex.capeconnect.attachments.io.ManagedData#getLength()
     */
    public long getLength() {
        return size;
    }

    /**
     * @see com.jalmedex.capeconnect.attachments.io.ManagedData#getInputStream()
     */
    public InputStream getInputStream() throws IOException {
        // Reading closes the writing side first. Any later write throws "closed".
        if (isOpen) {
            close();
        }
        return getDataSource().getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        if (!isOpen)
            throw new IOException("closed");
        return this;
    }

    /**
     * @return Returns the contentType.
     */
    public String getContentType() {
        return contentType;
    }

    /**
     * @param contentType The contentType to set.
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * Closes the output and builds the data source once; later calls return the same object. It is
     * file-backed if the threshold was crossed, otherwise it wraps the memory bytes (an empty
     * array if nothing was written).
     */
    public DataSource getDataSource() throws IOException {
        if (isOpen)
            close();
        if (dataSource == null) {
            if (file != null) {
                dataSource = new TypedFileDataSource(file, name, getContentType());
            } else {
                dataSource = new CCDataSource(memory == null ? new byte[0] : memory, getContentType(), name);
            }
        }
        return dataSource;
    }

    /**
     * Overrides OutputStream.write()
     * 
     * @throws IOException
     */
    public void write(int b) throws IOException {
        if (!isOpen)
            throw new IOException("closed");

        if (file != null) { // stream already switched to file
            os.write(b);
        } else { // stream backed by byte[]
            
            // Initial capacity is min(8 KB, threshold), so small thresholds don't allocate a full
            // 8 KB.
            if (os == null && threshold > 0)
                os = new ByteArrayOutputStream(Math.min(DEFAULT_BUFFER_SIZE, threshold));

            // size counts the bytes already written. The switch therefore happens on the byte that
            // would exceed the threshold. With 100 KB, bytes 1 to 102400 stay in memory and byte
            // 102401 triggers the file.
            if (size == threshold || alwaysToFile)
                switchToFile();
            os.write(b);
        }
        size++;
    }

    public void flush() throws IOException {
        if (os != null)
            os.flush();
    }

    /**
     * Idempotent. The memory bytes must be captured before isOpen is cleared, since getDataSource
     * reads them afterwards.
     */
    public void close() throws IOException {
        if (!isOpen)
            return;

        if (os != null) {
            if (file == null)
                memory = ((ByteArrayOutputStream) os).toByteArray();
            os.close();
        } else {
            // edge case where 0 bytes written
            memory = new byte[0];
        }
        isOpen = false;
    }
    
    /* (non-Javadoc)
     * @see com.jalmedex.utils.api.IDisposable#dispose()
     */
    public void dispose() {
        // Failures are ignored so that dispose always releases the memory and attempts the file
        // delete.
        try {
            close();
        } catch (Exception e) {
            // closing, don't care
        }
        memory = null;
        os = null;
        if (file != null) {
            try {
                file.delete();
            } catch (Throwable t) {
            }
        }
    }

    /**
     * A null dir means the current directory, and a missing dir is created. deleteOnExit removes
     * the file at JVM exit even if dispose is never called.
     */
    private File createTempFile(String prefix) throws IOException {
        if (dir == null) {
            dir = new File(".");
        } else if (!dir.exists()) {
            dir.mkdirs();
        }
        
        file = File.createTempFile(new StringBuffer().append(prefix).append("_").toString(), ".tmp", dir);
        file.deleteOnExit();
        return file;
    }

    /**
     * Must run before the crossing byte is written. The bytes already buffered are copied first,
     * so the file holds the full data in order.
     */
    private void switchToFile() throws IOException {

        file = createTempFile("mio");
        OutputStream fileOS = new BufferedOutputStream(new FileOutputStream(file), FILE_BUFFER_SIZE);
        
        // copy what was buffered in memory so far into the file
        if (os != null && size > 0) {
            fileOS.write(((ByteArrayOutputStream) os).toByteArray());
            try { os.close(); } catch (Exception e) { }
        }
        
        os = fileOS;
    }

    /**
     * Reports the content type and name given to the constructor.
     */
    public static class TypedFileDataSource extends TrackedFileDataSource {

        private String contentName;
        private String contentType;
        
        public TypedFileDataSource(File file, String contentName, String contentType) {
            super(file);
            this.contentName = contentName;
            this.contentType = contentType;
        }
        
        public String getContentType() {
            return this.contentType;
        }
        
        public String getName() {
            return this.contentName;
        }
        
    }
    
}
