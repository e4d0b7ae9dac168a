package com.jalmedex.capeconnect.deployer.wsar;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Add files to and get files from wsar files. The types of file that can be
 * used are specified by the constants in this class.
 *
 * Use removeTempFiles() to remove all extracted files from the temporary
 * directories
 *
 */
public class WsarFile {

    private static final Logger logger = LogControl.getLogger(WsarFile.class);

    /**
     * WSDL files
     */
    public static final Integer WSDL = new Integer(0);

    /**
     * WSML files
     */
    public static final Integer WSML = new Integer(1);

    /**
     * Map files
     */
    public static final Integer MAP = new Integer(2);

    /**
     * EJB Files - actually these are just jar files, but we store them in
     * the EJB directory
     */
    public static final Integer EJB_FILE = new Integer(3);

    /**
     * JavaBeans Files - actually these are just jar files, but we store them in
     * the JAVABEANS directory
     */
    public static final Integer JAVABEANS_FILE = new Integer(4);

    /**
     * CORBA Files - actually these are just jar files, but we store them in
     * the CORBA directory
     */
    public static final Integer CORBA_FILE = new Integer(5);

    /**
     * JSP Files - actually these are just war files, but we store them in
     * the JSP directory
     */
    public static final Integer JSP_FILE = new Integer(6);

    /**
     * Webservices descriptor. Find it in the META-INF directory.
     */
    public static final Integer WEBSERVICES_XML = new Integer(7);

    /**
     * COBOL has a directory but no extension, so getFiles(COBOL) returns every entry under
     * "cobol/".
     */
    public static final Integer COBOL = new Integer(8);

    // Extension of the temporary wsar file
    private static final String TEMP_EXT = ".tmp";
    private static final String DIRECTORY_SUFFIX = "__dir";
    private static final String ROOT = "";

    /**
     * Each copy allocates one 10240-byte (10 KiB) buffer, which is reused for all entries in that
     * call.
     */
    private static final int BUFFER_SIZE = 10240;
    private static final char file_separator = '/';

    private static final Map paths;

    static {
        Map _pathstemp = new HashMap(10);
        _pathstemp.put(EJB_FILE, "ejb");
        _pathstemp.put(JAVABEANS_FILE, "javabeans");
        _pathstemp.put(CORBA_FILE, "corba");
        _pathstemp.put(JSP_FILE, "jsp");
        _pathstemp.put(WEBSERVICES_XML, "META-INF");
        _pathstemp.put(COBOL, "cobol");
        paths = Collections.unmodifiableMap(_pathstemp);
    }

    private static final Map extentions;

    static {
        Map _exttemp = new HashMap(10);
        _exttemp.put(WSDL, "wsdl");
        _exttemp.put(WSML, "wsml");
        _exttemp.put(MAP, "map");
        _exttemp.put(EJB_FILE, "jar");
        _exttemp.put(JAVABEANS_FILE, "jar");
        _exttemp.put(CORBA_FILE, "jar");
        _exttemp.put(JSP_FILE, "war");
        _exttemp.put(WEBSERVICES_XML, "webservices.xml");
        extentions = Collections.unmodifiableMap(_exttemp);
    }

    private String wsarfilename;
    private File wsarfile;
    private File tempwsarfile;
    private File tempdir;

  /**
   * Create a WsarFile for the wsar with the given name.
   *
   * @exception IOException if the temporary directory cannot be created
   */
    public WsarFile(String file) throws IOException {
        this(new File(file));
    }

  /**
   * Create a WsarFile for the given wsar file.
   *
   * @exception IOException if the temporary directory cannot be created
   */
    public WsarFile(File file) throws IOException {
        wsarfile = file;

        // Create a temp file to hold new zip file while it's being created
        String filename = file.getName();
        // File.createTempFile needs a prefix of at least three characters, so a wsar name shorter
        // than that throws IllegalArgumentException.
        tempwsarfile = File.createTempFile(filename, TEMP_EXT);

        // Create a temp dir where extracted files will go
        tempdir = new File(tempwsarfile.getParentFile(), tempwsarfile.getName()+DIRECTORY_SUFFIX);
        // mkdirs returns false if the directory already exists, as well as when it cannot be
        // created.
        if(! tempdir.mkdirs()) {
            throw new IOException("can't create temporary directory");
        }

        // Set the wsar name, strip of the extension if it's there
        int dot = filename.lastIndexOf('.');
        // Only the last extension is stripped: "a.b.wsar" gives "a.b", and "a" stays "a".
        wsarfilename = dot < 0 ? filename : filename.substring(0, dot);
    }

    /**
     * Remove temporary files created by this WsarFile. This method should always
     * be called if one of the getFile() methods is called, since the returned
     * file(s) will be added to the temporary directory files structure.
     */
    public void removeTempFiles() throws IOException {

        if(logger.isDebugEnabled()) {
            logger.debug(" + removeTempFiles()");
        }

        ZipFile zip = null;
        try {
            // Get an enumeration of the entries in the zip file
            zip = new ZipFile(wsarfile);
            Enumeration entries = zip.entries();

            // Remove all files - note that this doesn't get rid of dirs
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String name = entry.getName();
                File file = new File(tempdir + File.separator + name);
                // Entries whose names resolve outside the temp dir are skipped, so only files
                // inside it are deleted.
                if(isInTempDir(file)) {
                    removeFile(file);
                }
            }
        } finally {
            try {
                if(zip != null) {
                    zip.close();
                }
            } finally {
                // Now delete directories
                Iterator dirs = paths.values().iterator();
                while (dirs.hasNext()) {
                    String name = (String) dirs.next();
                    removeFile(new File(tempdir + File.separator + name));
                }

                removeFile(tempdir);
                // tempwsarfile is kept after each add and reused by the next one, so it is only deleted
                // here.
                removeFile(tempwsarfile);
            }
        }

        if(logger.isDebugEnabled()) {
            logger.debug(" - removeTempFiles()");
        }
    }

    /**
     * Check that the given file lies within the temporary directory
     */
    private boolean isInTempDir(File file) throws IOException {
        // The trailing separator stops a sibling such as "<temp>__dir2/x" from passing as inside
        // the temp dir. Canonical paths also resolve ".." in entry names, so "../../x" is caught
        // here.
        String base = tempdir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    private void removeFile(File file) {
        if(file != null && file.exists()) {
            if(logger.isDebugEnabled()) {
                logger.debug("removing file: "+file);
            }
            FileUtils.removeFile(file, true);
        }
    }

    /**
     * Return the wsar associated with this WsarFile
     */
    public File getWsarFile() {
        return wsarfile;
    }

    /**
     * Add a file to the WSAR which will be put into the specified directory
     */
    public void add(String filename, Integer type)
        throws FileNotFoundException, IOException {

        add(new File[] {new File(filename)}, new Integer[] {type});
    }

    /**
     * Add files to the WSAR which will be put into the specified directory
     */
    public void add(String[] filenames, Integer[] types)
        throws FileNotFoundException, IOException {

        File[] files = new File[filenames.length];
        for(int i=0; i<filenames.length; i++) {
            files[i] = new File(filenames[i]);
        }

        add(files, types);
    }

    /**
     * Add a file to the WSAR which will be put into the specified directory
     */
    public void add(File file, Integer type) throws FileNotFoundException, IOException {
        add(new File[] {file}, new Integer[] {type});
    }

    /**
     * Add files to the WSAR which will be put into the specified directory
     */
    public void add(File[] files, Integer[] types)
        throws FileNotFoundException, IOException {

        // Files and types are paired by index, so the arrays must be the same length.
        if(files.length != types.length) {
            throw new RuntimeException(
                "WsarFile.add(File[], Integer[]): files.length != types.length");

        }

        ZipEntry[] entries = new ZipEntry[files.length];
        InputStream[] ins = new InputStream[files.length];

        try {
            for(int i=0; i<files.length; i++) {
                entries[i] = getEntry(files[i], types[i]);
                ins[i] = new FileInputStream(files[i]);
            }
        } catch(IOException e) {
            closeQuietly(ins);
            throw e;
        }
        add(entries, ins);
    }

  /**
   * Add the given stream to the WSAR as an entry with the given name.
   *
   * @exception IOException if the wsar can't be written
   */
    public void add(String name, InputStream in)
        throws IOException {

        add(new ZipEntry[] {new ZipEntry(name)}, new InputStream[] {in});
    }

  /**
   * Add the given stream to the WSAR as the given entry.
   *
   * @exception IOException if the wsar can't be written
   */
    public void add(ZipEntry entry, InputStream in)
        throws IOException {

        add(new ZipEntry[] {entry}, new InputStream[] {in});
    }

  /**
   * Add streams to the WSAR.
   *
   * @exception IOException if the wsar can't be written
   */
    public void add(String[] names, InputStream[] ins)
        throws IOException {

        ZipEntry[] entries = new ZipEntry[names.length];
        for(int i=0; i<names.length; i++) {
            entries[i] = new ZipEntry(names[i]);
        }
        add(entries, ins);
    }

  /**
   * Add streams to the WSAR, replacing existing entries with the same names.
   *
   * @exception IOException if the wsar can't be written
   */
    public void add(ZipEntry[] entries, InputStream[] ins)
        throws IOException {

        // The whole archive is rebuilt into tempwsarfile and then copied over the wsar. If the
        // wsar does not exist yet, addExcept copies nothing and a new archive is created. Each
        // input stream is closed after its entry is written.
        ZipOutputStream out = null;
        try {
            out = new ZipOutputStream(new FileOutputStream(tempwsarfile));

            addExcept(out, entries);
            add(out, entries, ins);
        } catch(IOException e) {
            closeQuietly(ins);
            if(out != null) {
                try {
                    out.close();
                } catch(IOException ignored) {
                }
            }
            throw e;
        }

        out.close();

        setTempAsFile();
    }

    /**
     * Get the file corresponding to the specified type and put it into the
     * given file.
     *
     * A File instance for the given file is returned, or null if
     * the file doesn't exist in the wsar
     */
    public File getFile(String filename, Integer type) throws IOException {
        return getFile(new File(filename), type);
    }

    /**
     * Get the file corresponding to the specified type and put it into the
     * given file.
     *
     * A File instance for the given file is returned, or null if
     * the file doesn't exist in the wsar
     */
    public File getFile(File file, Integer type) throws IOException {
        return getFile(file, getEntry(file, type));
    }

    /**
     * Get the first file corresponding to the specified type.
     *
     * A File instance for the retrieved file is returned, or null if
     * the file doesn't exist in the wsar
     */
    public File getFile(Integer type) throws IOException {
        List files = getFiles(type, true);
        // Returns the first matching entry in archive order.
        return files.size() == 0 ? null : (File) files.get(0);
    }

    /**
     * Get all files corresponding to the given type.
     *
     * A File array for the retrieved files is returned.
     */
    public File[] getFiles(Integer type) throws IOException {

        // This seems ridiculous...
        List filelist = getFiles(type, false);
        int size = filelist.size();
        File[] files = new File[size];
        for(int i=0; i<size; i++) {
            files[i] = (File) filelist.get(i);
        }

        return files;
    }

    private File getFile(File file, ZipEntry entry) throws IOException {

        OutputStream out = null;
        InputStream in = null;
        ZipFile zip = null;
        try {
            zip = new ZipFile(wsarfile);

            // See if the entry exists in the file
            Enumeration entries = zip.entries();
            while(entries.hasMoreElements()) {
                ZipEntry zipentry = (ZipEntry) entries.nextElement();
                // Only the first entry with a matching name is extracted.
                if(zipentry.getName().equals(entry.getName())) {
                    in = zip.getInputStream(zipentry);
                    break;
                }
            }

            // With no matching entry, null is returned and the finally block still closes the zip.
            if(in == null) {
                return null;
            }

            // Create the file the entry will be written to
            if(file.exists()) {
                file.delete();
            }
            out = new FileOutputStream(file);

            // Copy the file to it's new home
            byte[] buf = new byte[BUFFER_SIZE];

            add(out, in, buf);
            return file;

        } finally {
            if(out != null) {
                out.close();
            }
            if(in != null) {
                in.close();
            }
            if(zip != null) {
                zip.close();
            }
        }
    }

    /**
     * Get all files of a given type
     * @param type the type of file to get
     * @param returnfirst true if we only want to extract the first
     * matching file - if it's false all matching files will be extracted
     */
    private List getFiles(Integer type, boolean returnfirst) throws IOException {

        // Unmapped types create nothing and return true, because their files are extracted
        // straight into tempdir.
        if(!createTempDir(type)) {
            return null;
        }

        // Get info about the type of file we want
        String path = getPath(type);
        String extention = getExtention(type);

        List files = new ArrayList();

        OutputStream out = null;
        InputStream in = null;
        ZipFile zip = null;
        File file = null;
        try {
            zip = new ZipFile(wsarfile);

            // See if the file is in the wsar - file names must begin with path
            Enumeration entries = zip.entries();
            while(entries.hasMoreElements()) {
                ZipEntry zipentry = (ZipEntry) entries.nextElement();
                String name = zipentry.getName();
                String nameExt = null;

                int namelength = name.length();
                // The extension test is a case-insensitive suffix match with no dot required. For
                // example, "jar" matches "ejb/Foo.JAR" and also "ejb/foojar". A null extension, as
                // for COBOL, matches every entry under the path.
                if (extention != null &&
                        namelength >= extention.length()) {
                    nameExt = name.substring(namelength-extention.length());
                }

                // If this is true we've got a file
                if(
                    (path == ROOT || name.startsWith(path)) &&
                    (extention == null || extention.equalsIgnoreCase(nameExt)))
                    {

                    // Make a file to put the extracted stuff in
                    file = new File(tempdir + File.separator + name);
                    // Entry names come from the archive, so a name that would land outside the
                    // temp dir aborts the whole extraction.
                    if(!isInTempDir(file)) {
                        throw new IOException("invalid entry name: " + name);
                    }

                    if(zipentry.isDirectory()) {
                        file.mkdirs();
                        continue;
                    }
                    file.getParentFile().mkdirs();

                    // Found the necessary entry
                    in = zip.getInputStream(zipentry);

                    if(file.exists()) {
                        file.delete();
                    }

                    // Copy the file to it's new home
                    out = new FileOutputStream(file);

                    byte[] buf = new byte[BUFFER_SIZE];
                    add(out, in, buf);

                    // Close the streams before moving on to the next entry
                    out.close();
                    out = null;
                    in.close();
                    in = null;

                    files.add(file);
                    // getFile(Integer) uses this to stop after the first match, in entry order.
                    if(returnfirst) {
                        break;
                    }
                }
            }
        } finally {
            if(out != null) {
                out.close();
            }
            if(in != null) {
                in.close();
            }
            if(zip != null) {
                zip.close();
            }
        }

        return files;
    }

    /**
     * Add all the entries from the wsar except those that will be overwritten
     * by the new files we're adding
     */
    private void addExcept(ZipOutputStream out, ZipEntry[] entries) throws IOException {

        ZipFile zip = null;
        try {
            byte[] buf = new byte[BUFFER_SIZE];

            int entriesfound = 0;
            if(wsarfile.exists()) {
                zip = new ZipFile(wsarfile);

                // Get each entry (file) in the zip archive
                Enumeration zipentries = zip.entries();
                // Every existing entry is copied except those whose names are being added. This
                // has to happen because ZipOutputStream rejects a second entry with the same name.
                // The retained entries are written first and the new ones after them.
                while (zipentries.hasMoreElements()) {
                    ZipEntry zipentry = (ZipEntry) zipentries.nextElement();

                    // If we've already found all the entries we're adding,
                    // we don't need to check them anymore
                    boolean addentry = entriesfound == entries.length;

                    if(!addentry) {
                        addentry = true;

                        // If the current zip entry name matches the name of the
                        // entry to be added, don't add the zipentry to the new wsar
                        for(int i=0; i<entries.length; i++) {
                            if(zipentry.getName().equals(entries[i].getName())) {
                                addentry = false;
                                entriesfound++;
                                break;
                            }
                        }
                    }

                    // Add the zipentry to the file
                    if(addentry) {
                        add(out, zipentry, zip.getInputStream(zipentry), buf);
                    }
                }
            }
        } finally {
            if(zip != null) {
                zip.close();
            }
        }
    }

    private void add(ZipOutputStream out, ZipEntry[] entries, InputStream[] ins) throws IOException {

        byte[] buf = new byte[BUFFER_SIZE];
        for(int i=0; i<entries.length; i++) {
            add(out, entries[i], ins[i], buf);
        }
    }

    private static void add(ZipOutputStream out, ZipEntry entry, InputStream in, byte[] buf)
                    throws IOException {
        try {
            // Write the input stream into the entry
            out.putNextEntry(entry);
            add(out, in, buf);
            out.closeEntry();

        } finally {
            if(in != null) {
                in.close();
            }
        }
    }

    /**
     * Write all the data from the input stream into the output stream.
     */
    private static void add(OutputStream out, InputStream in, byte[] buf)
            throws IOException {

        int len;
        int i = 0;
        // read returns -1 only at the end of the stream, so a zero-length read keeps the loop
        // going.
        while ((len = in.read(buf)) >= 0) {
            out.write(buf, 0, len);
            i++;
        }
    }

    private static void closeQuietly(InputStream[] ins) {
        for(int i=0; i<ins.length; i++) {
            if(ins[i] != null) {
                try {
                    ins[i].close();
                } catch(IOException ignored) {
                }
            }
        }
    }

    /**
     * The tempwsarfile contains the new wsar entries added to the original wsar -
     * we need to put the tempwsarfile into the position of the old wsarfile
     */
    private void setTempAsFile() throws IOException {

        // Replace the old file with a copy of the new file
        if(tempwsarfile.exists()) {
            wsarfile.delete();
            FileUtils.copyFile(tempwsarfile, wsarfile);
        }
    }

    /**
     * Return a zip entry for the given file and type of file
     */
    private static ZipEntry getEntry(File file, Integer type) {

        String name;
        // type is compared by identity, so it only matches when the WEBSERVICES_XML constant
        // itself is passed. This entry always has the fixed name "META-INF/webservices.xml". Other
        // types get path plus the file's own name, e.g. EJB_FILE with "/x/Foo.jar" gives
        // "ejb/Foo.jar".
        if(type == WEBSERVICES_XML) {
            name = getPath(type)+getExtention(WEBSERVICES_XML);
        }
        else {
            name = getPath(type)+file.getName();
        }

        return new ZipEntry(name);
    }

    /**
     * Get the path (directory) the given file will go in
     */
    private static String getPath(Integer type) {
        String path = (String) paths.get(type);
        // Zip entry names always use '/', whatever the platform. For example, EJB_FILE gives
        // "ejb/". Unmapped types such as WSDL, WSML and MAP give ROOT and sit at the archive root.
        return path == null ? ROOT : (path+file_separator);
    }

    /**
     * Get the extention of the given file
     */
    private static String getExtention(Integer type) {
        return (String) extentions.get(type);
    }

    /**
     * Create a temporary directory to put files extracted from the wsar
     */
    private boolean createTempDir(Integer type) {
        boolean created = true;
        // The directory is made under tempdir so that entry names with a path, e.g. "ejb/Foo.jar",
        // resolve to existing parents.
        String path = (String) paths.get(type);
        if(path != null) {
            File dir = new File(tempdir + File.separator + path);

            if(!dir.exists()) {
                created = dir.mkdirs();
            }
        }

        return created;
    }

    /**
     * Return the name of the wsar file associated with this WsarFile
     */
    public String getName() {
        return wsarfilename;
    }
}
