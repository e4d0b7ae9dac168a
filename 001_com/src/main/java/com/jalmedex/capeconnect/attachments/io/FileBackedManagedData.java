package com.jalmedex.capeconnect.attachments.io;

import com.jalmedex.activation.CCDataSource;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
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
 * Managed data that is backed by a TrackedFileDataSource once the written
 * content grows beyond a threshold, so that large attachments are kept
 * on disk instead of in memory.
 *
 * It maintains a simple byte[] buffer when the content is smaller than
 * the threshold (100kb by default) - this avoids creating lots of File
 * instances to back a TrackedFileDataSource at runtime.
 *
 */
public class FileBackedManagedData extends OutputStream implements ManagedData {

    private static final Logger logger = LogControl.getLogger(FileBackedManagedData.class);

    private File file;
    private String name;
    private OutputStream os;
    private boolean isOpen = true; //closed?
    private long size;
    /**
     * Built once, on the first getDataSource after close, and reused after that.
     */
    private DataSource dataSource;

    /**
     * debug - Not used.
     *
     */
    private static final boolean alwaysToFile = false;

    /**
     * Default directory to use to create and store files as
     * needed.
     */
    private static File DEFAULT_TMP_DIR;
    static {
        String dir = "__temp";
        try {
            // If reading the property throws, for example a SecurityException, the relative
            // "__temp" directory is used.
            dir = System.getProperty("java.io.tmpdir", dir);
        } catch (Throwable t) {
            // ignore and default to __temp
        }

        // ensure the directory exists
        DEFAULT_TMP_DIR = new File(dir);
        // Falls back to the working directory when the temp directory cannot be created or is not
        // a readable directory.
        if (!DEFAULT_TMP_DIR.exists()) {
            if (!DEFAULT_TMP_DIR.mkdirs()) {
                DEFAULT_TMP_DIR = new File(".");
            }
        } else if (!DEFAULT_TMP_DIR.canRead() || !DEFAULT_TMP_DIR.isDirectory()) {
            DEFAULT_TMP_DIR = new File(".");
        }
    }

    // 1K byte
    private static final int KB = 1024;

    /**
     * in memory buffer size
     */
    private static final int DEFAULT_BUFFER_SIZE = 8 * KB;

    /**
     * disk buffer size
     */
    private static final int FILE_BUFFER_SIZE = 16 * KB;

    /**
     * default threshold use 100K bytes
     */
    private static final int DEFAULT_THRESHOLD = 100 * KB;

    private static final byte[] EMPTY_BYTE_ARRAY = new byte[0];

    /**
     * Set by close only while the data is still in memory. It stays null when the data went to a
     * file, and dispose sets it back to null.
     */
    byte[] memory;
    String contentType = "application/octet-stream";
    private int threshold = DEFAULT_THRESHOLD;
    private File dir = DEFAULT_TMP_DIR;

    public FileBackedManagedData(String contentType) {
        this.contentType = contentType;
    }

    /**
     * Creates an instance that switches to a file once the given
     * threshold is reached, in the given directory.
     *
     * @param contentType the mime type of the backing stream
     * @param threshold byte threshold size that the file will
     *        switch to be used to back data.
     * @param workingDir the directory to locate the temporary
     *        file if needed.
     */
    public FileBackedManagedData(final String contentType, final int threshold, final File workingDir) {
        this(contentType, threshold, workingDir, null);
    }

    /**
     * Creates an instance with the default threshold and directory.
     *
     * @param contentType the mime type of the backing stream
     * @param name the name of the backing stream
     */
    public FileBackedManagedData(final String contentType, final String name) {
        this(contentType, DEFAULT_THRESHOLD, null, name);
    }

    /**
     * Creates an instance that switches to a file once the given
     * threshold is reached, in the given directory.
     *
     * @param contentType the mime type of the backing stream
     * @param threshold byte threshold size that the file will
     *        switch to be used to back data.
     * @param workingDir the directory to locate the temporary
     *        file if needed.
     * @param name the name of the backing stream
     */
    public FileBackedManagedData(final String contentType, final int threshold, final File workingDir, final String name) {
        this(contentType);
        // A negative threshold becomes 0. With 0, no memory buffer is created and the very first
        // write switches to a file.
        this.threshold = Math.max(0, threshold);
        this.dir = workingDir == null ? DEFAULT_TMP_DIR : workingDir;
        this.name = name;
    }

    /**
     * @return length of stream content
     */
    public long getLength() {
        return size;
    }

    /**
     * Closes any open writes first.
     *
     * @return InputStream for managed data that contains the full data object. Its stream can be read more than once.
     * @exception IOException
     */
    public InputStream getInputStream() throws IOException {
        // Reading ends the write phase, and any later write throws "closed".
        if (isOpen) close();

        final DataSource ds = getDataSource();
        return ds.getInputStream();
    }

    /**
     * @return OutputStream to write data to the file or memory if too large.
     * @exception IOException if already closed
     */
    public OutputStream getOutputStream() throws IOException {
        if (!isOpen) throw new IOException("closed");
        // Returns this instance. Only write(int) is overridden, so array writes go one byte at a
        // time through the threshold check.
        return this;
    }

    /**
     * @return the content type of the data object - such as image/gif. The actual data type of the data object will be determined by the reader - not this method.
     */
    public String getContentType() {
        return contentType;
    }

    /**
     * Set the content type of the data object - such as image/gif. The actual data type of the data object will be determined by the reader - not this method.
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * Closes any open writes first.
     *
     * @return DataSource for managed data that contains this full data object.
     * @exception IOException
     */
    public DataSource getDataSource() throws IOException {
        if (isOpen) close();

        if (dataSource == null) {
            if (file != null) {
                dataSource = new TypedFileDataSource(file, name, getContentType());
            } else {
                // memory can be null here only after dispose, and an empty source is used then.
                dataSource = new CCDataSource(memory == null ? new byte[0] : memory, getContentType(), name);
            }
        }
        return dataSource;
    }

    public void write(int b) throws IOException {
        if (!isOpen) throw new IOException("closed");
        if (file != null) {
            os.write(b);
        } else {
            if (os == null && threshold > 0) {
                // The buffer starts at no more than 8 KB and grows as needed. With the 100 KB
                // default, it starts at 8192 bytes.
                os = new ByteArrayOutputStream(Math.min(DEFAULT_BUFFER_SIZE, threshold));
            }

            // The switch happens on byte threshold+1. With 102400, bytes 0..102399 stay in memory.
            // After a failed switch the threshold is -1, which size never equals, so it is never
            // retried.
            if (size == threshold) switchToFile();
            os.write(b);
        }
        size++;
    }

    public void flush() throws IOException {
        if (os != null) os.flush();
    }

    /**
     * Closes any active output stream - and flushes writes to the
     * underlying systems.
     *
     * When the data is still held in memory, closing it keeps the
     * buffered bytes for later reads.
     */
    public void close() throws IOException {
        if (!isOpen) return;
        if (os != null) {
            // if its already writen to a file, we cannot keep
            // it in memory.
            if (file == null) {
                // The bytes are copied out before close so the in-memory data stays readable
                // afterwards.
                memory = ((ByteArrayOutputStream)os).toByteArray();
            }
            // Closing the file stream flushes the BufferedOutputStream, so the file holds every
            // byte before it is read.
            os.close();
        } else {
            // empty stream
            memory = EMPTY_BYTE_ARRAY;
        }

        isOpen = false;
    }

    /**
     * Closes the outputstream - and deletes any associated file resources.
     */
    public void dispose() {
        // Errors from close and from delete are ignored. deleteOnExit still removes the file when
        // the JVM exits.
        try {
            close();
        } catch (Exception ex) {
            // ignore
        }
            // release references to the buffered data
        this.memory = null;
        os = null;
        if (file != null) {
            try {
                file.delete();
            } catch (Throwable ignore) {
            }
        }
    }

    private File createTempFile(String namePrefix) throws IOException {

        if (dir == null) {
            dir = new File(".");
        } else if (!dir.exists()) {
            dir.mkdirs();
        }

        // File.createTempFile needs a prefix of at least three characters. A one-character prefix
        // "a" becomes "a__", and an empty one becomes "fbmd_".
        if (namePrefix == null || namePrefix.length() == 0) {
            namePrefix = "fbmd";
        } else {
            if (namePrefix.length() == 1) namePrefix = namePrefix + "_";
        }

        file = File.createTempFile(namePrefix + "_", ".tmp", dir);
        file.deleteOnExit();
        return file;
    }

    /**
     * Create a temporary file to keep the info - move any
     * buffered content over.
     */
    private void switchToFile() {
        try {
            // Produces files named like mio_<random>.tmp in dir.
            file = createTempFile("mio");
            OutputStream fileOS = new BufferedOutputStream(new FileOutputStream(file), FILE_BUFFER_SIZE);
            if (os != null && size > 0) {
                // Buffered bytes are copied first to keep their order. If the copy fails, os still
                // holds the memory buffer and writing continues there.
                try {
                    fileOS.write(((ByteArrayOutputStream)os).toByteArray());
                } catch (IOException writeEx) {
                    try {
                        fileOS.close();
                    } catch (IOException ignore) {
                    }
                    throw writeEx;
                }
                try {
                    os.close();
                } catch (Exception ex) {
                }
            }
            os = fileOS;
        } catch (IOException ex) {
            // forget file...
            if (file != null) file.delete();
            file = null;
            logger.warning("failed to create ManagedData file to store large DataSource to disk instead of memory at threshold " + threshold + " bytes. The most likely cause " +
                "is no write permission to the temporary directory " + dir + ". Data will be stored in memory instead.", ex);
            // os is null only when the threshold was 0 and no buffer exists yet.
            if (os == null) {
                // buffer is full and no os via a file
                os = new ByteArrayOutputStream(Math.min(DEFAULT_BUFFER_SIZE, threshold));
            }
            // Keeps all later data in memory with no size limit.
            threshold = -1; // force all to be fixed output stream
        }
    }

    /**
     * File data source that reports the given name and content type.
     */
    public static class TypedFileDataSource extends TrackedFileDataSource {

        private String contentName, contentType;

        /**
         * @param f File
         */
        public TypedFileDataSource(File f, String name, String contentType) {
            super(f);
            this.contentName = name;
            this.contentType = contentType;
        }

        public String getContentType() {
            return contentType;
        }

        public String getName() {
            return contentName;
        }
    }
}
